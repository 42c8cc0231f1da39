/*
 * Checks the E3 function handbook in two ways. Opened as a page, its group list, its content list
 * and its search are read. Opened from the debug editor's 函数 button, it sits in a dialog, and a
 * row's btnGet inserts a call into the editor's text.
 */
package cn.obsavan.page.settings

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.obsavan.ativitity.idleUntil
import cn.obsavan.ativitity.startAtHome
import cn.obsavan.ativitity.tapInDialog
import cn.obsavan.ativitity.viewsUnder
import com.tugoubutu.liulanqi.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

// m:e3help, the E3 function handbook: the functions of assets/text/funs.eon by group, and its search;
// 简调试's 函数 button opens it as a picker.
@RunWith(RobolectricTestRunner::class)
class FvE3HelpTest {

    @Test
    fun theHandbookListsTheRuntimesFunctionsAndItsSearchFindsThem() {
        val activity = startAtHome()
        open(activity, "m:e3help")
        val fv = find(activity.window.decorView, FvE3Help::class.java)!!
        idleUntil { fv.listContent.list.isNotEmpty() }
        // Index 1 of the group list is checked, not index 0.
        assertEquals("对话框", fv.listLeft.list[1].name)
        assertTrue(fv.listContent.list.any { it.name == "信息框" })
        fv.btnSearch.performClick()
        fv.tdSearch.setText("书签")
        // Setting the search text updates listContent with no idle in between, and the three
        // matches come in this order.
        assertEquals(listOf("书签", "书签记录是否存在", "添加书签"), fv.listContent.list.map { it.name })
    }

    @Test
    fun thePickersGetButtonPutsTheCallIntoTheDebugEditor() {
        val activity = startAtHome()
        open(activity, "m:e3debug")
        val page = find(activity.window.decorView, DebugEditorPage::class.java)!!
        viewsUnder(page.root).first { it is TextView && it.text == "函数" }.performClick()
        idleUntil { ShadowDialog.getLatestDialog()?.window?.decorView?.let { find(it, FvE3Help::class.java) } != null }
        val help = find(ShadowDialog.getLatestDialog().window!!.decorView, FvE3Help::class.java)!!
        idleUntil { help.listContent.list.isNotEmpty() }
        tapInDialog("提示框(通用)")
        val root = ShadowDialog.getLatestDialog().window!!.decorView
        // The dialog's views get a measure and layout pass, at most 1080 by 1920, so the
        // RecyclerView creates its row views and btnGet can be found.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST))
        root.layout(0, 0, root.measuredWidth, root.measuredHeight)
        // Only direct children of a RecyclerView count, so the match is a whole row rather than a
        // view nested inside one.
        val row = viewsUnder(help.listContent).first { it.findViewById<View>(R.id.btnGet) != null && it.parent is RecyclerView }
        row.findViewById<View>(R.id.btnGet).performClick()
        ShadowLooper.idleMainLooper()
        // The inserted call fills its parameter slot as 提示框(参数1).
        assertTrue(page.root.text.toString(), page.root.text.toString().contains("提示框(参数1)"))
    }
}
