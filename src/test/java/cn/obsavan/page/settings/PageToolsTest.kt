/*
 * Checks the page tools against a web page whose resource loads are faked. webPageWith starts the
 * app, loads a fixed address and hands each resource URL to the WebView client's
 * shouldInterceptRequest, then waits until the page's resList holds that many entries. Each test
 * then opens one tool and reads what it lists. toolShown waits for the tool's view inside the
 * current page, which has to be a LocalPage. webPageWith sets the activity field that toolShown
 * reads, so it has to run first.
 */
package cn.obsavan.page.settings

import android.net.Uri
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import cn.obsavan.apps.luyou.Mg
import cn.obsavan.apps.utils.FunUtils
import cn.obsavan.ativitity.MainActivity
import cn.obsavan.ativitity.idleUntil
import cn.obsavan.ativitity.startAtHome
import cn.obsavan.page.local.LocalPage
import cn.wellalix.page.web.WebPage
import cn.wellalix.page.web.c.WebMx
import cn.wellalix.page.web.webPageOf
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

// The page tools the menu and the page-info route open on the web page shown.
@RunWith(RobolectricTestRunner::class)
class PageToolsTest {

    private lateinit var activity: MainActivity

    /** Opens a web page that has asked the WebView's client for [resources], as a loading page does. */
    private fun webPageWith(vararg resources: String): WebPage {
        activity = startAtHome()
        Mg.load("https://example.com/page")
        val page = webPageOf(activity, "https://example.com/page")
        val web = page.mWeb as WebView
        // Each fake request is a sub-resource GET with no headers and no gesture; the
        // interceptor's return value is not used.
        resources.forEach { res ->
            shadowOf(web).webViewClient.shouldInterceptRequest(web, object : WebResourceRequest {
                override fun getUrl() = Uri.parse(res)
                override fun isForMainFrame() = false
                override fun isRedirect() = false
                override fun hasGesture() = false
                override fun getMethod() = "GET"
                override fun getRequestHeaders() = emptyMap<String, String>()
            })
        }
        idleUntil { page.mWeb!!.webData!!.resList.size == resources.size }
        return page
    }

    private inline fun <reified T : View> toolShown(): T {
        // as? keeps the wait going while the current page is not yet a LocalPage, where the cast
        // with as on the next line would throw.
        idleUntil { find((activity.currentFp?.getCurrentPage() as? LocalPage)?.view, T::class.java) != null }
        return find((activity.currentFp?.getCurrentPage() as LocalPage).view, T::class.java)!!
    }

    @Test
    fun theResourceLogListsWhatThePageLoaded() {
        webPageWith("https://example.com/app.js", "https://example.com/logo.png")
        FunUtils.open(25)
        val log = toolShown<FvLogcat>()
        idleUntil { log.listView.list.size == 2 }
        // The log's order is not relied on, since the urls are sorted before they are compared.
        assertEquals(listOf("https://example.com/app.js", "https://example.com/logo.png"),
            log.listView.list.map { (it as FvLogcat.LogcatItem).url }.sorted())
    }

    @Test
    fun theImagesToolListsThePagesImages() {
        val page = webPageWith("https://example.com/app.js", "https://example.com/img/logo.png?w=2")
        // The page's PAGE_SIGN after m:images/ picks which page's images are shown.
        Mg.load("m:images/" + page.PAGE_SIGN)
        val images = toolShown<FvImages>()
        // Only the image is listed, not the script; its name is the last path segment without the
        // query, while img keeps the full address.
        assertEquals(listOf("logo.png"), images.list.map { it.name })
        assertEquals("https://example.com/img/logo.png?w=2", images.list[0].img)
    }

    @Test
    fun pageInfoShowsTheAddressAndCookie() {
        val page = webPageWith()
        // pageinfo takes the page's sign as lp and its address as url.
        Mg.load("m:pageinfo?lp=" + page.PAGE_SIGN + "&url=" + page.PAGE_URL)
        val info = toolShown<FvPageInfo>()
        idleUntil { info.lv.size() == 2 }
        // The Cookie row comes first and the 地址 row second, and the second holds PAGE_URL.
        assertEquals(listOf("Cookie", "地址"), info.lv.list.map { it.name })
        assertEquals("https://example.com/page", info.lv.list[1].msg)
    }

    @Test
    fun theSourceViewShowsThePagesHtml() {
        val page = webPageWith()
        FunUtils.open(21)
        val code = toolShown<FvWebCode>()
        val web = page.mWeb as WebView
        // The tool asks for the html by evaluating script that calls htmlCallback; the answer is
        // sent only once that script has run.
        idleUntil { shadowOf(web).lastEvaluatedJavascript?.contains("htmlCallback") == true }
        // The page's script answers through the app's JavaScript interface.
        (shadowOf(web).getJavascriptInterface("mbrowser") as WebMx).htmlCallback("<body><p>hi</p></body>")
        // Any row count above zero in the code view passes.
        idleUntil { (code.codeView.nAdapter?.itemCount ?: 0) > 0 }
        assertTrue((code.codeView.nAdapter?.itemCount ?: 0) > 0)
    }
}
