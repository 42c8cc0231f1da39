/*
 * Tests two entries of the link long-press menu on a loaded page. Each test fakes the WebView's
 * hit test as an anchor, fires the view's long-click listener and acts on the menu dialog that
 * appears. One taps the new-window row and expects a second window on the linked address. The
 * other taps 自由复制 and expects the selection script to be evaluated in the page.
 */
package cn.wellalix.page.web

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import cn.obsavan.apps.luyou.Mg
import cn.obsavan.ativitity.idleUntil
import cn.obsavan.ativitity.startAtHome
import cn.obsavan.ativitity.tapInDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowWebView

// The long-press menu on a link: opening it in a new window; 自由复制.
@RunWith(RobolectricTestRunner::class)
class WebKtTest {

    @Test
    fun longPressOnALinkOpensItInANewWindow() {
        val activity = startAtHome()
        Mg.load("https://example.com/links")
        val web = webPageOf(activity, "https://example.com/links").mWeb as WebView
        // The long-press handler reads this hit test to learn that the press was on an anchor and
        // which address it points to.
        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, "https://example.com/linked"))
        // The WebView hands a long press on the page to the view's long-click listener.
        shadowOf(web).onLongClickListener.onLongClick(web)
        idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        // Collects every TextView under a view, depth first, so menu rows can be found by their
        // text.
        fun rows(v: View): List<TextView> = if (v is TextView) listOf(v) else
            (v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { rows(g.getChildAt(it)) } } ?: emptyList()
        val menu = ShadowDialog.getLatestDialog().window!!.decorView
        // The host lays the menu's window out.
        idleUntil {
            // Measuring 480 wide and at most 800 high, then laying out, is repeated until the
            // RecyclerView has bound the row, since rows exist only after layout.
            menu.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST))
            menu.layout(0, 0, menu.measuredWidth, menu.measuredHeight)
            rows(menu).any { it.text.toString() == "新窗口打开" }
        }
        var row: View = rows(menu).first { it.text.toString() == "新窗口打开" }
        // The click listener sits on the RecyclerView's item view, so the walk climbs from the
        // text to the RecyclerView's direct child.
        while (row.parent !is androidx.recyclerview.widget.RecyclerView) row = row.parent as View
        row.performClick()
        webPageOf(activity, "https://example.com/linked")
        assertEquals(2, activity.currentFp?.getWindowCount())
    }

    // 自由复制 puts the text selection script (js/copytext.js) into the page and starts it.
    @Test
    fun freeCopyPutsInTheSelectionScriptAndStartsIt() {
        val activity = startAtHome()
        Mg.load("https://example.com/links")
        val web = webPageOf(activity, "https://example.com/links").mWeb as WebView
        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, "https://example.com/linked"))
        shadowOf(web).onLongClickListener.onLongClick(web)
        tapInDialog("自由复制")
        idleUntil { shadowOf(web).lastEvaluatedJavascript?.endsWith("startSelectText();") == true }
        assertTrue(shadowOf(web).lastEvaluatedJavascript.contains("function startSelectText()"))
    }
}
