/*
 * Holds plain list settings with no logic of its own. toJson uses Gson to serialize every field.
 * row defaults to 1, and the other fields default to empty, false, zero or null.
 */
package cn.obsavan.apps.extend.qm2

import com.google.gson.Gson
import java.io.Serializable

class Q2List : Serializable {
    var target: String = ""
    var desc: Boolean = false
    var max: Int = 0
    var btNext: Boolean = false
    var rd: Int = 0
    var flow: Boolean = false
    var row: Int = 1
    var headMou: String? = null
    var type: Int = 0
    var imgWidth: Int = 0
    var imgHeight: Int = 0
    var imgHeader: String? = null

    companion object {

    }

    fun toJson(): String {
        return Gson().toJson(this)
    }
}
