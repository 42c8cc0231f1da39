package cn.obsavan.apps.extend.utils

import cn.obsavan.apps.extend.kr.KR
import cn.obsavan.apps.extend.kr.editor.CodeEditResult
import cn.obsavan.apps.extend.pages.TabPage
import cn.obsavan.apps.utils.DiaUtils

/**
 * Editing helpers for function-valued settings in the extension editors: a call is written as
 * 读源码(...), 打开(...) or as free code, and a value is text, E3, JS or E2 code.
 */
object E3FunEditUtils {

    /** The value kinds of [showEditMenu] and their CodeEditResult index. */
    private val kinds = linkedMapOf("文本" to 0, "E3" to 5, "JS" to 6, "E2" to 12)

    /**
     * [action] is "读源码" (asks for the address), "打开" (the host picks the target) or
     * anything else (the code is typed in). The resulting code goes to [callback].
     */
    @JvmStatic
    fun runAction(x: Float, y: Float, host: TabPage, action: String, def: String, callback: (String) -> Unit) {
        when (action) {
            "读源码" -> DiaUtils.showInputWithText("读源码", "地址", def) {
                callback("读源码(\"$it\")")
            }
            "打开" -> host.showMenu(x, y, def) {
                callback("打开(\"$it\")")
            }
            else -> DiaUtils.showInputWithText(action, null, def, callback)
        }
    }

    /** The same as [runAction]. */
    @JvmStatic
    fun editFun(x: Float, y: Float, host: TabPage, action: String, def: String, callback: (String) -> Unit) =
        runAction(x, y, host, action, def, callback)

    /** Asks for the value's kind, then for its code, starting from [def]. */
    @JvmStatic
    fun showEditMenu(x: Float, y: Float, host: KR, def: CodeEditResult, callback: (CodeEditResult) -> Unit) {
        val names = kinds.keys.toList()
        DiaUtils.showChoiceList(x, y, names) { which ->
            val index = kinds[names[which]] ?: 0
            val start = if (index == def.index) def.code else ""
            DiaUtils.showInputWithText(names[which], null, start) {
                callback(CodeEditResult(index, it))
            }
        }
    }

    /** The same as [showEditMenu]. */
    @JvmStatic
    fun editFun(x: Float, y: Float, host: KR, def: CodeEditResult, callback: (CodeEditResult) -> Unit) =
        showEditMenu(x, y, host, def, callback)
}
