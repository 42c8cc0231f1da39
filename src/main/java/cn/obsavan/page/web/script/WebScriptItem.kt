/*
 * Serializable metadata for one web script, mostly mutable lists plus a resource map; sign is
 * derived from ID.
 */
package cn.obsavan.page.web.script

import cn.obsavan.utils.toSign
import java.io.Serializable

/**
 * 网页脚本信息
 */
class WebScriptItem: Serializable {
    var sign:String=""

    var ID:Long = 0L
        set(value) {
            field = value
            // Runs after field is set, so sign becomes "A" plus toSign of "l" and the new ID;
            // leaving ID at its default keeps sign empty.
            sign = "A" + "l${ID}".toSign()
        }

    // 运行时机
    var runat:String=""
    /* 网址匹配 */
    var match:MutableList<String> = mutableListOf()
    // 依赖脚本
    var require:MutableList<String> = mutableListOf()

    // file 文件路径
    var filePath:String=""

    var yyApis:MutableList<String> = mutableListOf()

    var resource:MutableMap<String, String> = HashMap()

    var connect:MutableList<String> = mutableListOf()
    var antifeature:MutableList<String> = mutableListOf()


}
