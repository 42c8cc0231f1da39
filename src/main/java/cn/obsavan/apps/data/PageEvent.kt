/*
 * Serializable holder for a page event's sign, page, icon, funt and btn values.
 */
package cn.obsavan.apps.data

import java.io.Serializable

class PageEvent : Serializable {
    var sign = ""
    var page = ""
    var icon = ""
    var funt = ""
    var btn = 0
}
