/*
 * Serializable page entry with an integer id and an EONObject of data, read from and written to
 * EON text under the keys id and data.
 */
package cn.obsavan.apps.extend.e3.ev

import cn.obsavan.apps.App
import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONObject
import java.io.Serializable

class EVPageDataItem : Serializable {
    var id = 0
    var data: EONObject = EONObject();


    constructor(){}

    constructor(str: String) {
        try {
            val obj = EONObject(str)
            // A missing id becomes 0.
            id = obj.getInt("id") ?: 0
            obj.getEONObj("data")?.run {
                // The parsed entries are copied into the existing data object, so a missing data
                // key leaves it empty.
                data.datas.putAll(datas)
            }

        } catch (e: Exception) {
            // On failure fields keep whatever was set before the error, and a message is shown.
            e.printStackTrace()
            App.Companion.showMessage("解析失败")
        }
    }

    /**
     * Looks only in the data object; the id cannot be read through this method.
     */
    fun get(k: String): Any? {
        return data.get(k)
    }

    override fun toString(): String {
        val obj = EONObject()
        obj.put("id", id)
        obj.put("data", data)
        return obj.toString()
    }


}
