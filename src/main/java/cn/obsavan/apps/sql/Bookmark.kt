package cn.obsavan.apps.sql

import org.litepal.crud.LitePalSupport

/**
 * One bookmark or folder (type 15). catalog is the id of the folder it is in, 0 at the root;
 * items of a folder are listed by position.
 */
class Bookmark : LitePalSupport() {
    var id = 0L
    var name = ""
    var url = ""
    var img = ""
    var type = 0
    var value = ""
    var catalog = 0
    var position = 0
    var time = 0L
}
