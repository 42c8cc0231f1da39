/*
 * Carries one page's id and an EON data map, and serializes both as an EON object with "id" and
 * "data" keys. toString writes the form that the single-string constructor reads back; if parsing
 * fails, id stays 0 and data stays empty.
 */
package cn.obsavan.extend.item

import cn.obsavan.apps.App
import cn.nr19.jian.Jian
import cn.nr19.jian.`object`.EON

import java.io.Serializable

class EVPageDataItem : Serializable {

    var extent: ExtendInfo? = null

    var data = EON()

    var id = 0

    constructor() { }

    constructor(qlid: Int, data: String) {
        id = qlid
        try {
            this.data = EON(data)
        }
        catch (e: Exception) {
            e.printStackTrace()
        }
    }

    constructor(str: String) {
        try {
            val obj = EON(str)
            id = Jian.toInt(obj["id"])

            val objData = obj["data"]
            // A missing or non-EON data entry leaves the map empty.
            if(objData is EON) data.putAll(objData)
        }
        catch (e: Exception) {
            e.printStackTrace()
            App.toast("解析失败")
        }
    }

    fun get(k: String): Any? {
        return data.get(k)
    }

    fun getUrlPar(): String {
        return data.toString()
    }

    override fun toString(): String {
        val obj = EON()
        obj["id"] = id
        obj["data"] = data
        return obj.toString()
    }
}
