/*
 * Serializable holder for one web script's id, match and require lists, resource map and file
 * path.
 */
package cn.obsavan.apps.item

import java.io.Serializable
import java.util.HashMap

class WebScriptItem:Serializable {
    var ID=0L

    var runat = ""

    var match = mutableListOf<String>()

    var require = mutableListOf<String>()

    var resource: MutableMap<String,String> = HashMap()

    var filePath = ""
}
