/*
 * Each test builds an ActivityContext and registers it with App as the current activity. It then
 * opens one DiaUtils dialog and drives it through its views. The input dialog returns the edited
 * text, and the confirm dialog reports a number for the pressed button. The batch-select dialog
 * keeps its select-all box in step with the rows and passes on the rows still checked.
 */
package cn.obsavan.apps.utils

import android.app.AlertDialog
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import cn.obsavan.apps.App
import cn.obsavan.ativitity.ActivityContext
import cn.obsavan.page.ivue.listview.ListView
import cn.wellalix.widget.listview.ListItem
import com.tugoubutu.liulanqi.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

// The dialogs DiaUtils shows on the current activity hand the user's answer to the caller.
@RunWith(RobolectricTestRunner::class)
class DiaUtilsTest {

    /**
     * This must run before any DiaUtils call, because the dialogs are shown on the activity that
     * App holds. setup() takes it through create, start and resume.
     */
    private fun showActivity() {
        val activity = Robolectric.buildActivity(ActivityContext::class.java).setup().get()
        App.setCurrentActivity(activity)
    }

    @Test
    fun inputDialogGivesTheTypedTextToItsCallback() {
        showActivity()
        var typed: String? = null
        DiaUtils.showInputWithText("命名", "标题", "旧名") { typed = it }

        val dialog = ShadowDialog.getLatestDialog()
        val field = dialog.findViewById<EditText>(R.id.td0)
        assertEquals("旧名", field.text.toString())
        field.setText("新名")
        dialog.findViewById<View>(R.id.btn0).performClick()

        assertEquals("新名", typed)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun confirmDialogRunsTheActionOfThePressedButton() {
        showActivity()
        var answer = -1
        DiaUtils.showConfirmDialog("删除？") { answer = it }

        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        // Pressing the negative button sets answer to 1. The looper is idled before the check so
        // that an action posted to the main thread has run.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(1, answer)
    }

    // After select-all, unchecking a row unchecks the box and leaves the other rows selected;
    // checking the row again checks the box. The button hands on the rows still selected.
    @Test
    fun batchSelectKeepsTheOtherRowsWhenOneIsUnchecked() {
        showActivity()
        var chosen: List<ListItem>? = null
        // The row layout must contain a CheckBox with id check, because tapRow clicks it to change
        // a row's selection.
        DiaUtils.showBatchSelect("批量删除", listOf(ListItem("甲"), ListItem("乙"), ListItem("丙")),
            R.layout.fv_download_item_check, 1, "删除", "取消") { chosen = it }
        ShadowLooper.idleMainLooper()
        val dialog = ShadowDialog.getLatestDialog()
        val all = dialog.findViewById<CheckBox>(R.id.selectEdAll)
        val list = dialog.findViewById<ListView>(R.id.listView)
        fun tapRow(row: Int) {
            // The row must already be laid out, otherwise the holder is null and !! throws. Idling
            // after the click lets the list and the select-all box update.
            list.findViewHolderForAdapterPosition(row)!!.itemView.findViewById<CheckBox>(R.id.check).performClick()
            ShadowLooper.idleMainLooper()
        }

        // Select-all checks all three rows. Unchecking row 0 clears the box, and checking it again
        // restores the box, while rows 1 and 2 stay selected the whole time.
        all.performClick()
        ShadowLooper.idleMainLooper()
        tapRow(0)
        assertFalse(all.isChecked)
        tapRow(0)
        assertTrue(all.isChecked)
        // Unchecking rows 1 and 2 leaves only row 0, 甲, selected, and that single row is all btn0
        // hands to the callback.
        tapRow(1)
        tapRow(2)
        dialog.findViewById<View>(R.id.btn0).performClick()
        assertEquals(listOf("甲"), chosen!!.map { it.name })
    }
}
