/*
 * Click callback that wraps the same node and view in a ShowLayoutEditorListener and passes it to
 * App.withActivity, which supplies the ActivityContext it needs.
 */
package cn.obsavan.extend.studio.coder.editor.jianr.view.tag

import android.view.View
import cn.obsavan.apps.App
import cn.nr19.jian.token.Node

class OpenLayoutEditorListener(
    private val obj: Node,
    private val nodeView: JianNodeDataView
): (View) -> Unit {
    override fun invoke(p1: View) {
        // 全屏可视化编辑器
        App.Companion.withActivity(ShowLayoutEditorListener(obj,nodeView))
    }
}
