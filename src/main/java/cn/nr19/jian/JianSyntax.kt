package cn.nr19.jian

/**
 * 生成 Jian 源码时用到的语法工具
 */
object JianSyntax {

    /** 转义为双引号字符串的内容 */
    @JvmStatic
    fun escapeString(value: String): String = DebugLog.escape(value)
}
