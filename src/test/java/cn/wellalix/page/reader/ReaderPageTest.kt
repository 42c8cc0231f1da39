/*
 * Drives reader mode end to end. A web page is loaded, the reader is opened, and the page's HTML
 * is handed to the app's JavaScript interface. The test then waits for the ReaderPage to show the
 * extracted title and text.
 */
package cn.wellalix.page.reader

import android.webkit.WebView
import cn.obsavan.apps.luyou.Mg
import cn.obsavan.apps.utils.FunUtils
import cn.obsavan.ativitity.idleUntil
import cn.obsavan.ativitity.startAtHome
import cn.wellalix.page.web.c.WebMx
import cn.wellalix.page.web.webPageOf
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

// Reader mode: the menu's reader takes the page's HTML and shows its title and text.
@RunWith(RobolectricTestRunner::class)
class ReaderPageTest {

    @Test
    fun readerModeShowsThePagesTitleAndText() {
        val activity = startAtHome()
        Mg.load("https://example.com/story")
        val web = webPageOf(activity, "https://example.com/story").mWeb as WebView
        FunUtils.open(27)
        // The HTML can only be answered once the page has been asked for it through a script
        // naming htmlCallback.
        idleUntil { shadowOf(web).lastEvaluatedJavascript?.contains("htmlCallback") == true }
        (shadowOf(web).getJavascriptInterface("mbrowser") as WebMx)
            .htmlCallback("<body><h1 class='title'>A Story</h1><div id='content'><p>Once upon a time.</p></div></body>")
        idleUntil { activity.currentFp?.getCurrentPage() is ReaderPage }
        val reader = activity.currentFp?.getCurrentPage() as ReaderPage
        idleUntil { reader.readerView?.strContent?.isNotEmpty() == true }
        // The h1 title becomes an h3 and the paragraph is kept, while body and the content div are
        // dropped.
        assertEquals("<h3>A Story</h3><p>Once upon a time.</p>", reader.readerView?.strContent)
    }
}
