/*
 * Builds a full-screen layout editor for a LayoutNode and places it over the given activity's
 * window. The editor loads the node's code, and LoadErrorListener reports any load failure. Its
 * back button closes the page, saves the edited layout into the node, calls setOpen(false) on the
 * view and refreshes the code label.
 */
package cn.obsavan.extend.studio.coder.editor.jianr.view.tag

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import cn.obsavan.ativitity.ActivityContext
import cn.obsavan.apps.App
import cn.obsavan.apps.luyou.PageMg
import cn.obsavan.extend.studio.coder.layout.EvLayoutEditView
import cn.obsavan.extend.studio.searchengine.JianEditorUtils
import cn.nr19.jian.`object`.JianLei
import cn.nr19.jian.token.LayoutNode
import cn.nr19.jian.token.Node
import com.tugoubutu.liulanqi.R

class ShowLayoutEditorListener(
    private val obj: Node,
    private val nodeView: JianNodeDataView
): (ActivityContext) -> Unit {
    override fun invoke(activity: ActivityContext) {
        // 全屏可视化编辑器
        val ctx = App.Companion.getActivityHolder()

        val editor = JianEditorUtils.EngineData(-1,"")
        // The editor is built from the activity holder's activity, which must be non-null; the
        // passed activity only supplies the window.
        val evx = EvLayoutEditView(ctx.activity!!,editor)


        val btnBack = evx.findViewById<View>(R.id.btnBack)
        btnBack.setOnClickListener {
            PageMg.close()
            val const = obj as LayoutNode
            const.setCode(evx.getLayoutData())
            nodeView.setOpen(false)
            // The label is updated only when a fourth child exists and is a TextView.
            val v = if (nodeView.getChildCount() > 3) nodeView.getChildAt(3) else null
            if (v is TextView) {
                v.text = const.getCode()
            }
        }

        evx.loadLayout((obj as LayoutNode).getCode(), JianLei(), LoadErrorListener())
        evx.setPath("")

        val aFl = activity.window.decorView as FrameLayout

        // A view can have only one parent, so it is detached from any earlier parent before being
        // added.
        if(evx.parent!=null){
            (evx.parent as ViewGroup).removeView(evx)
        }
        aFl.addView(evx)
        PageMg.currentView = evx
    }
}
