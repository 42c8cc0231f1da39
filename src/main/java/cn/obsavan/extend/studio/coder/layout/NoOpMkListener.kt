/*
 * Gives the layout code editor a CardListener that offers no dialogs. Every input method ignores
 * its callback, and the getters return null. createSelectDialog and createJianContext defer to the
 * interface defaults. EvLayoutEditView passes an instance when it opens its code editor.
 */
package cn.obsavan.extend.studio.coder.layout

import cn.obsavan.extend.studio.coder.CodeItem
import cn.obsavan.extend.studio.coder.editor.jianr.selectdialog.JianObjectSelectDialog
import cn.obsavan.extend.studio.searchengine.ContextPopup
import cn.obsavan.extend.studio.mk.listener.CardListener
import cn.nr19.jian.token.LeiNode

/**
 * `NoOpMkListener` is a no-op implementation of the [CardListener] interface.
 */
class NoOpMkListener : CardListener {
    override fun showBlankInput(
        x: Float,
        y: Float,
        ret: (String) -> Unit
    ) {
        // Forwards to showTextInput with an empty default, which does nothing, so ret is never
        // called.
        showTextInput(ret, x, y, "")
    }

    override fun createSelectDialog(): JianObjectSelectDialog = super.createSelectDialog()

    override fun getKrListener(): ContextPopup? =null

    override fun showSelector(callback: (String) -> Unit, x: Float, y: Float, text: String) {
    }

    override fun pickValue(x: Float, y: Float, ret: (String) -> Unit) {
        // No action needed for a no-op implementation.
    }

    override fun showTextInput(f: (String) -> Unit, x: Float, y: Float, def: String) {
    }

    override fun getLeiNode(): LeiNode? = null

    override fun editCodeInClass(b: CodeItem, def: LeiNode?, ret: (CodeItem) -> Unit) {

    }

    override fun createJianContext() = super.createJianContext()
}
