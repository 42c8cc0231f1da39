/*
 * Inflates the code-editor popup and finds its CodeEditor. It then shows the popup with
 * Widget.showUDialog at the stored position, passing a CodeEditerAction that wires the back button
 * to that dialog.
 */
package cn.obsavan.apps.utils

import android.view.View
import cn.obsavan.ativitity.ActivityContext
import cn.obsavan.apps.extend.ev.codeer.CodeEditor
import com.tugoubutu.liulanqi.R
import kotlin.jvm.internal.Ref

/**
 * 代码编辑器处理器
 *
 * 显示代码编辑对话框
 */
internal class CodeEditerHandler(
    private val x: Float,
    private val y: Float,
    private val w: Ref.IntRef,
    private val h: Ref.IntRef,
    private val callback: (String) -> Unit
) : (ActivityContext) -> Unit {
    override fun invoke(ctx: ActivityContext) {
        val root = View.inflate(ctx, R.layout.widget_dia_codeer, null)
        val code = root.findViewById<CodeEditor>(R.id.codeer)

        // Width and height are read from the IntRefs when this runs, so changes made to them after
        // construction still apply.
        Widget.showUDialog(root, x, y, w.element, h.element, CodeEditerAction(root, callback, code))
    }
}
