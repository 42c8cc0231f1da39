package cn.obsavan.apps.luyou.ad

import android.view.View
import android.widget.EditText
import cn.obsavan.apps.conf.AppConfigUtils
import cn.obsavan.apps.luyou.Mg
import cn.obsavan.apps.sql.AdSql
import cn.obsavan.ativitity.MainActivity
import cn.obsavan.ativitity.idleUntil
import cn.obsavan.ativitity.startAtHome
import cn.obsavan.ativitity.tapInDialog
import cn.obsavan.ativitity.viewsUnder
import cn.obsavan.page.settings.AdFilterPage
import cn.obsavan.utils.AssetUtils
import cn.wellalix.page.web.WebPage
import cn.wellalix.page.web.c.WebMx
import com.sun.net.httpserver.HttpServer
import com.tugoubutu.liulanqi.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.litepal.LitePal
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowAlertDialog
import android.app.AlertDialog
import org.robolectric.shadows.ShadowLooper
import java.net.InetSocketAddress
import java.io.File
import android.webkit.WebView
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowWebView
import org.mozilla.javascript.ScriptableObject

// Ad blocking from the start: a rule file installed on m:set-ad from an address blocks the requests it
// names and lets others through, and its element rule goes to the page and hides its element there;
// a rule marked from the page's long-press menu takes effect; 禁用 on m:set-ad turns rules off.
@RunWith(RobolectricTestRunner::class)
class AdManagerTest {

    private fun serve(body: String): HttpServer {
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { ex ->
            val b = body.toByteArray()
            ex.sendResponseHeaders(200, b.size.toLong()); ex.responseBody.use { it.write(b) }
        }
        server.start()
        return server
    }

    private fun openPage(activity: MainActivity, url: String): WebPage {
        Mg.load(url)
        idleUntil { (activity.currentFp?.getCurrentPage() as? WebPage)?.mWeb?.webData?.url == url }
        return activity.currentFp!!.getCurrentPage() as WebPage
    }

    /** m:set-ad, which asks to turn the ad filter on first: 安装. */
    private fun openSetAd(activity: MainActivity): AdFilterPage {
        Mg.load("m:set-ad")
        ShadowLooper.idleMainLooper()
        if (!AppConfigUtils.adFilterEnabled) ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idleUntil { activity.currentFp?.getCurrentPage()?.PAGE_URL == "m:set-ad" }
        ShadowLooper.idleMainLooper()
        return viewsUnder(activity.currentFp!!.getCurrentPage()!!.requireView()).first { it is AdFilterPage } as AdFilterPage
    }

    @Test
    fun aRuleFileFromSetAdBlocksTheMatchingRequestAndLetsAnotherThrough() {
        val server = serve("! a rule list\n||ads.example.com^\n127.0.0.1##.banner\n")
        try {
            val activity = startAtHome()
            val page = openSetAd(activity)
            // the more menu: 导入规则文件, 网络文件, then the address
            page.btn1!!.performClick()
            tapInDialog("导入规则文件")
            tapInDialog("网络文件")
            val input = ShadowDialog.getLatestDialog()
            input.findViewById<EditText>(R.id.td0)!!.setText("http://127.0.0.1:${server.address.port}/rules.txt")
            input.findViewById<View>(R.id.btn0)!!.performClick()
            idleUntil { LitePal.findAll(AdSql::class.java).any { it.size > 0 } }
            assertEquals(2, LitePal.findAll(AdSql::class.java).single().size)

            val web = openPage(activity, "http://127.0.0.1/index.html").mWeb!!
            assertTrue(web.onLoadRes("http://ads.example.com/a.js", null))
            assertFalse(web.onLoadRes("http://cdn.example.org/b.js", null))
            web.onStart()
            idleUntil { web.webData.adRuleText.isNotBlank() }
            assertTrue(web.webData.adRuleText.lines().contains(".banner"))
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun aRuleMarkedFromTheLongPressMenuTakesEffect() {
        val activity = startAtHome()
        val page = openPage(activity, "http://127.0.0.1/index.html")
        val web = page.mWeb!!
        // the page reports its body, so the page script the hide panel picks with is in
        (shadowOf(web as WebView).getJavascriptInterface("mbrowser") as WebMx).readyState("interactive")
        idleUntil { web.webData.jsReady }
        // long press on an image: 标记为广告, and 安装 when asked to turn the ad filter on
        shadowOf(web as WebView).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, "http://127.0.0.1/ad.png"))
        shadowOf(web as View).onLongClickListener.onLongClick(web)
        tapInDialog("标记为广告")
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        // the hide panel: tap its element text to type the selector, then 确定
        val panel = page.viewAdblock!!
        panel.ttElement.performClick()
        ShadowLooper.idleMainLooper()
        val input = ShadowDialog.getLatestDialog()
        input.findViewById<EditText>(R.id.td0)!!.setText(".ad-box")
        input.findViewById<View>(R.id.btn0)!!.performClick()
        panel.findViewById<View>(R.id.btnYes)!!.performClick()

        assertEquals(null, page.viewAdblock)
        assertTrue(File(AdManager.customRulePath).readText().contains("127.0.0.1##.ad-box"))
        // the next page of the site hides the element
        val next = openPage(activity, "http://127.0.0.1/next.html").mWeb!!
        next.onStart()
        idleUntil { next.webData.adRuleText.isNotBlank() }
        assertTrue(next.webData.adRuleText.lines().contains(".ad-box"))
    }

    // The page script's webmx_hideElement, run as the page loads (here by Rhino, with the page's
    // window.mbrowser and a document that keeps the style sheet it adds), hides the rule's selector.
    @Test
    fun anElementRuleHidesItsElementWhenThePageLoads() {
        val activity = startAtHome()
        openSetAd(activity)
        idleUntil { AdManager.findFile(0) != null }
        AdManager.addCustomRule("127.0.0.1##.ad-box")
        val web = openPage(activity, "http://127.0.0.1/index.html").mWeb!!
        web.onStart()
        val mx = shadowOf(web as WebView).getJavascriptInterface("mbrowser") as WebMx
        mx.readyState("interactive")
        idleUntil { web.webData.jsReady && web.webData.adRuleText.isNotBlank() }
        val cx = org.mozilla.javascript.Context.enter()
        try {
            val scope = cx.initStandardObjects()
            ScriptableObject.putProperty(scope, "mbrowser", org.mozilla.javascript.Context.javaToJS(mx, scope))
            cx.evaluateString(scope, "var window = {mbrowser: mbrowser}; var document = {sheet: null," +
                " getElementById: function (id) { return this.sheet; }, createElement: function (tag) { return {}; }," +
                " head: {appendChild: function (el) { document.sheet = el; }}};", "page", 1, null)
            cx.evaluateString(scope, AssetUtils.readAssetText(activity, "js/mbrowser.js")!!, "mbrowser.js", 1, null)
            val css = cx.evaluateString(scope, "webmx_hideElement(); document.sheet.textContent", "page", 1, null)
            assertTrue(css.toString().lines().contains(".ad-box{display:none!important}"))
        } finally {
            org.mozilla.javascript.Context.exit()
        }
    }

    // 禁用 in the row menus of a rule list and of 自定义标记规则: from the next page load on, neither blocks.
    @Test
    fun aDisabledListAndDisabledCustomRulesBlockNothing() {
        val activity = startAtHome()
        openSetAd(activity)
        idleUntil { AdManager.findFile(0) != null }
        AdManager.addCustomRule("||track.example.net^")
        AdManager.installSql(AdSql().apply { name = "list.txt"; save() }, "||ads.example.com^\n")
        val web = openPage(activity, "http://127.0.0.1/index.html").mWeb!!
        web.onStart()
        assertTrue(web.onLoadRes("http://ads.example.com/a.js", null))
        assertTrue(web.onLoadRes("http://track.example.net/t.js", null))

        val page = openSetAd(activity)
        for (row in listOf("自定义标记规则", "list.txt")) {
            idleUntil { page.listView.size() == 5 }
            val adapter = page.listView.nAdapter!!
            adapter.onItemClickListener.onItemClick(adapter, page.listView, page.listView.list.indexOfFirst { it.name.startsWith(row) })
            tapInDialog("禁用")
        }
        val next = openPage(activity, "http://127.0.0.1/next.html").mWeb!!
        next.onStart()
        assertFalse(next.onLoadRes("http://ads.example.com/a.js", null))
        assertFalse(next.onLoadRes("http://track.example.net/t.js", null))
    }

    // 更新地址 in a rule list's row menu saves the typed address; the list's 更新 then loads from it.
    @Test
    fun aChangedUpdateAddressIsWhereTheListUpdatesFrom() {
        val server = serve("||ads.example.com^\n||more.example.com^\n")
        try {
            val activity = startAtHome()
            openSetAd(activity)
            idleUntil { AdManager.findFile(0) != null }
            val sql = AdSql().apply { name = "list.txt"; upurl = "http://127.0.0.1:1/old.txt"; save() }
            AdManager.installSql(sql, "||ads.example.com^\n")
            val page = openSetAd(activity)
            fun rowMenu(entry: String) {
                idleUntil { page.listView.size() == 5 }
                val adapter = page.listView.nAdapter!!
                adapter.onItemClickListener.onItemClick(adapter, page.listView, page.listView.list.indexOfFirst { it.name.startsWith("list.txt") })
                tapInDialog(entry)
            }
            rowMenu("更新地址")
            val input = ShadowDialog.getLatestDialog()
            input.findViewById<EditText>(R.id.td0)!!.setText("http://127.0.0.1:${server.address.port}/new.txt")
            input.findViewById<View>(R.id.btn0)!!.performClick()
            rowMenu("更新")
            idleUntil { LitePal.find(AdSql::class.java, sql.id).size == 2 }
            assertEquals(2, LitePal.find(AdSql::class.java, sql.id).size)
        } finally {
            server.stop(0)
        }
    }
}
