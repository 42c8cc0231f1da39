/*
 * Checks two page functions opened through FunUtils.open on a web page at an example.com address.
 * Function 28 adds a find bar to the page root, and the bar's exit button removes it and clears
 * the page's reference. Function 19 sends a translator script into the WebView and sets the
 * config's translation flag.
 */
package cn.nr19.mbrowser.view.main.pageview.web

import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.webkit.WebView
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import cn.obsavan.apps.luyou.Mg
import cn.obsavan.apps.utils.FunUtils
import cn.obsavan.ativitity.idleUntil
import cn.obsavan.ativitity.startAtHome
import cn.wellalix.page.web.webPageOf
import com.tugoubutu.liulanqi.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

// Find in page (the menu's find bar on the web page, its exit button closes it) and translation.
@RunWith(RobolectricTestRunner::class)
class WebUtilsTest {

    @Test
    fun findInPageShowsItsBarOnThePageAndExitCloses() {
        val activity = startAtHome()
        Mg.load("https://example.com/find")
        val page = webPageOf(activity, "https://example.com/find")
        FunUtils.open(28)
        idleUntil { page.mTextSearceView != null }
        val bar = page.mTextSearceView!!
        assertEquals(page.mRoot, bar.parent)
        // A new bar with no query shows "0/0" as its match count.
        assertEquals("0/0", bar.findViewById<TextView>(R.id.searchtextTtmsg).text.toString())
        bar.findViewById<EditText>(R.id.searchtextInputTd).setText("word")
        // A query is typed first, so exit is tested while a search is active.
        bar.findViewById<View>(R.id.searchtextExit).performClick()
        idleUntil { page.mTextSearceView == null }
        assertNull(page.mTextSearceView)
        // Exit both clears the page's field and takes the bar out of the view tree, so it has no
        // parent.
        assertEquals(null, bar.parent)
    }

    @Test
    fun translateRunsTheTranslatorScriptInThePage() {
        val activity = startAtHome()
        Mg.load("https://example.com/fr")
        val page = webPageOf(activity, "https://example.com/fr")
        FunUtils.open(19)
        val web = page.mWeb as WebView
        // Robolectric's shadow WebView records the last script passed to evaluateJavascript, so
        // the test can wait until it contains the translator element.
        idleUntil { shadowOf(web).lastEvaluatedJavascript?.contains("google_translate_element") == true }
        assertTrue(shadowOf(web).lastEvaluatedJavascript.contains("translate.google.com"))
        assertTrue(page.mWeb!!.config.enableFanyi)
    }
}
