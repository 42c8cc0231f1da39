/*
 * List-adapter row that holds an EONObject's entries as strings in insertion order, with its view
 * type taken from type.
 */
package cn.obsavan.apps.extend.mk

import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONObject
import cn.obsavan.apps.luyou.Mg
import com.chad.library.adapter.base.entity.MultiItemEntity
import java.io.Serializable

class QmDataItem(): MultiItemEntity, Serializable {

    var sel = false

    var itemHeight = 0

    var type = 0

    var datas = LinkedHashMap<String, String>()

    val stringMap: LinkedHashMap<String, String>
        get() = datas

    override val itemType: Int
        get() = type

    constructor(obj: EONObject): this() {
        obj.getDatas().forEach {
            var s = it.value.toString()
            // Values over 50000 characters are stored as what Mg.saveTmp returns instead, and gStr
            // passes stored values through Mg.resolveTmpSign.
            if(s.length > 50000)
                s = Mg.saveTmp(s)
            datas[it.key] = s
        }
    }

    fun gStr(key: String): String? {
        val s = datas[key]
        return s?.let { Mg.resolveTmpSign(it) }
    }

    fun toEon(): EONObject {
        val res = EONObject()
        // Copies the stored strings as they are, without going through gStr.
        res.getDatas().putAll(datas)
        return res
    }
}
