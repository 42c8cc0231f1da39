/*
 * Runs two scripts through the E3 debug editor and reads back what the debugger shows. The first
 * script defines a variable and prints the variable list; it is checked both in the debug view's
 * text and in the text of the latest dialog. The second script has its fault on its second line
 * and is checked for the position 2:3.
 */
package cn.obsavan.page.settings

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cn.obsavan.apps.luyou.Mg
import cn.obsavan.ativitity.idleUntil
import cn.obsavan.ativitity.startAtHome
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

// m:e3debug: the script in the editor runs in the debugger, which shows what it output and an error
// with its line and column.
@RunWith(RobolectricTestRunner::class)
class DebugEditorPageTest {

    @Test
    fun theDebuggerShowsAScriptsOutputAndItsErrorLine() {
        val activity = startAtHome()
        Mg.load("m:e3debug")
        idleUntil { find(activity.currentFp?.getCurrentPage()?.view, DebugEditorPage::class.java) != null }
        val page = find(activity.currentFp!!.getCurrentPage()!!.view, DebugEditorPage::class.java)!!
        val seen = HashSet<FvE3DebugView>()
        // Each run opens a fresh FvE3DebugView. seen holds the views already read, so a finished
        // view from an earlier run, whose TT text already contains 完毕, is not picked up again.
        fun run(code: String): FvE3DebugView {
            page.root.setText(code)
            page.btn1!!.performClick()
            var debug: FvE3DebugView? = null
            idleUntil {
                debug = activity.supportFragmentManager.fragments.mapNotNull { find(it.view, FvE3DebugView::class.java) }
                    .firstOrNull { it !in seen }
                debug?.TT?.text?.contains("完毕") == true
            }
            return debug!!.also { seen.add(it) }
        }
        val log = run("变量 结果 = 6 * 7\n输出变量()").TT.text.toString()
        fun shown(): String {
            var texts = ""
            // A depth-first walk that concatenates the text of every TextView under the dialog's
            // decor view, in child order.
            fun walk(v: View) { if (v is TextView) texts += v.text; if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i)) }
            ShadowDialog.getLatestDialog()?.window?.decorView?.let { walk(it) }
            return texts
        }
        // 6 * 7 gives 42, so the dialog shows 结果=42.
        idleUntil { shown().contains("结果=42") }
        assertTrue(log, log.contains("变量 1 : 结果") && shown().contains("结果=42"))

        val err = run("变量 a = 1\n变量 = 2").TT.text.toString()
        assertTrue(err, err.contains("语法错误") && err.contains("2:3"))
    }
}
