/*
 * Stores one list item as an insertion-ordered string map with selection, type and height fields.
 * The EON constructor converts each value to a string and passes any value longer than 50000
 * characters to Mg.saveTmp.
 */
package cn.obsavan.extend.studio.mk

import cn.obsavan.apps.luyou.Mg
import cn.nr19.jian.`object`.EON
import c5.a_2
import java.io.Serializable

class QmDataItem() : a_2,
    Serializable {

    var datas: LinkedHashMap<String,String> = LinkedHashMap()

    var sel = false

    var type = 0

    var itemHeight = 0

    constructor(obj: EON): this() {
        obj.forEach {
            // very long values are packed before they are stored
            datas[it.key] = it.value.toString().let { s ->
                if(s.length > 50000) {
                    Mg.saveTmp(s)
                }else {
                    s
                }
            }
        }
    }

    /**
     * Returns null if the key is absent. Otherwise the stored value goes through
     * Mg.resolveTmpSign, a step that getStringMap and toEon skip.
     */
    fun gStr(key: String): String? {
        return datas[key]?.let { Mg.resolveTmpSign(it) }
    }

    override val itemType: Int get() = type

    fun getStringMap(): LinkedHashMap<String, String> {
        return datas
    }

    fun toEon(): EON {
        val eon = EON()
        eon.putAll(datas)
        return eon
    }

}
