/*
 * LitePal-persisted row for an extension subscription entry, holding its name, info, URL, icon,
 * sign, version, type, column id and update time.
 */
package cn.obsavan.apps.sql

import org.litepal.crud.LitePalSupport

public class ExtendRssItem : LitePalSupport() {
    var id : Long = 0
    var name : String = ""
    var info : String = ""
    var url : String = ""
    var icon : String = ""
    var sign : String = ""
    var version : Int = 0
    var type : String = ""
    var cid : Long = 0 //栏目ID
    var uptime : Long = 0
}
