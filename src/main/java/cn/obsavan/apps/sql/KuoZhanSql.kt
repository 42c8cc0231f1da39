package cn.obsavan.apps.sql

import org.litepal.crud.LitePalSupport
import kotlin.random.Random

/**
 * One installed extension (轻站 1, 主题 2, 插件 4, 搜索引擎 5). Its files live in the folder named
 * after its id; sign identifies it across installs.
 */
class KuoZhanSql : LitePalSupport() {
    var id = 0L
    var name = ""
    var sign = ""
    var type = 0
    var enable = true
    var img = ""
    var version = 0
    var author = ""
    var upUrl = ""
    var hasSearch = false
    var groupId = 0L
    var position = 0
    var azTime = 0L // 安装时间
    var syTime = 0L // 最近使用时间

    /** A text icon from the first character of the name on a random colour: "t:名#RRGGBB". */
    fun createColorIcon() {
        img = "t:" + (if (name.isEmpty()) "no" else name.substring(0, 1)) +
            String.format("#%06X", Random.nextInt(0x1000000))
    }
}
