package cn.obsavan.apps.sql

import org.litepal.crud.LitePalSupport

/** A CacheStore entry: key md5 sign in sort, written at time (ms), kept stime seconds (-1 always). */
class CacheSql : LitePalSupport() {
    @JvmField var id = 0L
    @JvmField var sign = ""
    @JvmField var sort = ""
    @JvmField var time = 0L
    @JvmField var stime = 0
}
