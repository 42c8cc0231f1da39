package cn.obsavan.apps.extend.e3.eobj

/**
 * One branch of a condition with its rows. [mode] as JianTagIfxView shows it: 0 the rows alone,
 * 1 and 3 否则{}, 2 否则如果(ifx){}, 4 ifx -> {} (a 判断 branch).
 */
class JianTagHolder(var mode: Int, var ifx: JianObj2? = null, var stat: JianTagData = JianTagData()) : JianObj2() {

    override fun toCode(level: Int): String {
        val t = tab(level)
        val body = stat.toCode(level + 1)
        return when (mode) {
            1, 3 -> "${t}否则{\n$body\n$t}"
            2 -> "${t}否则如果(${ifx?.toCode(0) ?: ""}){\n$body\n$t}"
            4 -> "${t}${ifx?.toCode(0) ?: ""} -> {\n$body\n$t}"
            else -> stat.toCode(level)
        }
    }
}
