package cn.obsavan.apps.extend.e3.run

/**
 * The log an E3 script error carries: its code (-5 a parse error), a title and the message lines
 * added to it; text is those lines, one a line.
 */
class RunLog {
    var code = 0
    var title = ""
    val lines = ArrayList<String>()

    fun add(msg: String) {
        lines.add(msg)
    }

    val text: String
        get() = lines.joinToString("\n")
}
