/*
 * Implements MKEditHost for an MKR panel, sending editor, menu and input requests to the panel's
 * TabPage, to DiaUtils dialogs or to the shared EditHostHelpers. Whenever no holder is passed,
 * class information comes from the panel's buildDefaultInfo. That information is rebuilt on each
 * request, so it follows the current cards.
 */
package cn.obsavan.apps.extend.mk

import cn.obsavan.apps.extend.mk.ClassAttr
import cn.obsavan.apps.App
import cn.obsavan.apps.extend.pages.TabPage
import cn.obsavan.apps.extend.kr.editor.CodeEditResult
import cn.obsavan.apps.extend.kr.editor.jian.JianEditViewContext
import cn.obsavan.apps.extend.kr.editor.jian.selectdialog.JianObjectSelectDialog
import cn.obsavan.apps.extend.utils.E3FunEditUtils
import cn.obsavan.apps.utils.DiaUtils

class MkListener(val mkr: MKR): MKEditHost {
    override fun getCardHost(): TabPage = mkr.host

    override fun getEditContext(): JianEditViewContext = HostEditContext(this)

    /** Edit context that sends its editors and inputs to [host]; EvLayoutListener uses it too. */
    class HostEditContext(private val host: MKEditHost) : JianEditViewContext {
        override fun evaluate(str: String, callback: (String) -> Unit) {
            // Opens the editor with the string as its code and passes back only the edited code.
            host.showEditor(CodeEditResult(0, str), null) {
                callback(it.code)
            }
        }

        override fun getScript(): String {
            // The !! throws when the host has no card host.
            return host.getCardHost()!!.title
        }

        override fun showInputDialog(x: Float, y: Float, s: String, b: Boolean, callback: (String) -> Unit) {
            host.showTextInputAt(x, y, s, callback)
        }

        // Falls back to an empty ClassAttr so callers always get an object.
        override fun getSuperData(): ClassAttr = host.getResultHolder() ?: ClassAttr()
    }

    override fun getResultHolder(): ClassAttr? = mkr.buildDefaultInfo()

    override fun showEditor(def: CodeEditResult, holder: ClassAttr?, callback: (CodeEditResult) -> Unit) =
        MKEditHost.EditHostHelpers.forwardEditor(this, def, holder ?: getResultHolder(), callback)

    override fun showEditorFor(def: String, holder: ClassAttr?, callback: (CodeEditResult) -> Unit) =
        MKEditHost.EditHostHelpers.openEditorWithDef(this, def, holder ?: getResultHolder(), callback)

    override fun createSelectDialog(): JianObjectSelectDialog = MKEditHost.EditHostHelpers.buildSelectDialog(this)

    override fun showChoice(x: Float, y: Float, result: (String) -> Unit) =
        MKEditHost.EditHostHelpers.showDefaultInput(this, x, y, result)

    override fun showTextInput(x: Float, y: Float, def: String, callback: (String) -> Unit) {
        // The chosen label, not its index, is what runAction receives as the action.
        val menu = arrayListOf("读源码", "打开", "其它")
        DiaUtils.showChoiceStrings(x, y, { which ->
            val e = menu[which]
            E3FunEditUtils.runAction(x, y, mkr.host, e, def, callback)
        }, *menu.toTypedArray())
    }


    override fun showTextInputAt(x: Float, y: Float, def: String, callback: (String) -> Unit) {
        mkr.host.showMenu(x, y, def, callback)
    }

    override fun showPointInput(x: Float, y: Float, callback: (String) -> Unit) {
        // Offers the names of leaf entries in the data card; the HashMap drops duplicate names and
        // does not keep list order.
        val card = mkr.findDataCard()
        val vars = HashMap<String, Int>()
        card?.dataList?.forEach {
            if (it.name.isNotEmpty() && !it.hasChild()) {
                vars[it.name] = 1
            }
        }
        val menu = ArrayList<String>()
        menu.addAll(vars.keys)
        // With no data card or no named leaf entries, only a toast is shown and callback is never
        // called.
        if (menu.size == 0) {
            App.toast("未定义变量")
        } else {
            DiaUtils.showChoiceStrings(x, y, { which ->
                val e = menu[which]
                callback(e)
            }, *menu.toTypedArray())
        }
    }
}
