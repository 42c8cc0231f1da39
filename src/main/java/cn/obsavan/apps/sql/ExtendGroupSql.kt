package cn.obsavan.apps.sql

import org.litepal.crud.LitePalSupport

/** A named group of extensions (KuoZhanSql.groupId), listed by position. */
class ExtendGroupSql : LitePalSupport() {
    var id = 0L
    var name = ""
    var position = 0
}
