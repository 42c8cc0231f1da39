package cn.obsavan.apps.extend.e3.eobj

/**
 * A row or value held as code: [type] "'" is E3 code, "js" JS, "e2" E2, "跳出循环" a break; an empty
 * type is an empty row.
 */
class BlankItem(var type: String = "", var code: String = "", notes: String = "") : JianObj2() {

    init {
        this.notes = notes
    }

    override fun toCode(level: Int): String {
        return tab(level) + when (type) {
            "'" -> "<简>$code</简>"
            "js" -> "<js>$code</js>"
            "e2" -> "<e2>$code</e2>"
            "跳出循环" -> "跳出"
            else -> code
        }
    }
}
