/*
 * Exercises the settings pages by driving their lists as taps would, then checks the effect where
 * it lands: the WebView settings of the next page opened, the home route, started intents, stored
 * rows and files. rows and tapRow find the first EdListView in the current page and match rows by
 * their shown name. Dialogs are read in order through getLatestDialog or tapInDialog, so each step
 * runs the looper before the next dialog is read. The update test points the JVM's HTTP and HTTPS
 * proxy properties at a local socket and clears them in finally, so later tests do not inherit
 * them.
 */
package cn.obsavan.page.settings

import android.content.Intent
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import cn.nr19.u.view.list.list_ed.EdListView
import cn.obsavan.apps.conf.SetupPreferences
import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.utils.FunUtils
import cn.obsavan.apps.sql.CacheSql
import cn.obsavan.apps.sql.UaSql
import cn.obsavan.apps.sql.WebsiteSql
import cn.obsavan.ativitity.MainActivity
import cn.obsavan.ativitity.idleUntil
import cn.obsavan.ativitity.startAtHome
import cn.obsavan.ativitity.tapInDialog
import cn.obsavan.ativitity.viewsUnder
import cn.obsavan.page.ivue.listview.ListView
import cn.wellalix.page.web.WebPage
import com.tugoubutu.liulanqi.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.litepal.LitePal
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.net.ServerSocket

// Settings pages (m:setup and the pages it opens): what a page sets is what the web or home page then
// uses; the about page; the cache-clear dialog.
@RunWith(RobolectricTestRunner::class)
class SettingsPagesTest {

    /** Opens [url] and waits for its EdListView to hold the row [row]. */
    private fun rows(activity: MainActivity, url: String, row: String): EdListView {
        open(activity, url)
        // requireView throws if the current page has no view yet; the list is the first EdListView
        // under it.
        val list = find(activity.currentFp!!.getCurrentPage()!!.requireView(), EdListView::class.java)!!
        // The list is filled after the page opens, so this waits for the named row.
        idleUntil { list.list.any { it.name == row } }
        return list
    }

    /** Opens [url] and taps its row [row]. */
    private fun tapRow(activity: MainActivity, url: String, row: String): EdListView {
        val list = rows(activity, url, row)
        list.nAdapter!!.onItemClickListener.onItemClick(list.nAdapter!!, list, list.list.indexOfFirst { it.name == row })
        // Running the looper makes any dialog the row opens show before the caller reads it.
        ShadowLooper.idleMainLooper()
        return list
    }

    private fun web(activity: MainActivity, url: String): WebView {
        open(activity, url)
        // The first WebView in the window after the address opens, whose settings are the ones
        // that page got.
        return find(activity.window.decorView, WebView::class.java)!!
    }

    @Test
    fun aCustomHomeAddressSetOnSetUiIsWhatHomeOpens() {
        val activity = startAtHome()
        // 主页地址 opens a choice dialog, and its 自定义 entry opens an input dialog with td0 and btn0.
        tapRow(activity, "m:set-ui", "主页地址")
        tapInDialog("自定义")
        val input = ShadowDialog.getLatestDialog()
        input.findViewById<EditText>(R.id.td0)!!.setText("https://example.test/home")
        input.findViewById<View>(R.id.btn0)!!.performClick()
        open(activity, "https://example.test/other")
        // goHome must follow the saved address and open a WebPage, not the built-in home page.
        activity.currentFp!!.goHome()
        idleUntil { activity.currentFp?.getCurrentPage()?.PAGE_URL == "https://example.test/home" }
        assertTrue(activity.currentFp!!.getCurrentPage() is WebPage)
    }

    @Test
    fun aUaPickedFromTheListOnSetPrivacyIsWhatTheNextPageSends() {
        val activity = startAtHome()
        // UaSql gets a name and a UA string; the settings row shows the name and the WebView gets
        // the string.
        UaSql("Test", "TestUA/1.0").save()
        val list = pickUa(activity, "m:set-privacy", "浏览器标识", "Test")
        assertEquals("Test", list.list.first { it.name == "浏览器标识" }.value)
        assertEquals("TestUA/1.0", web(activity, "https://example.test/p").settings.userAgentString)
    }

    @Test
    fun thePcUaPickedOnSetWebIsWhatASiteInPcModeSends() {
        val activity = startAtHome()
        UaSql("Desk", "DeskUA/1.0").save()
        // A WebsiteSql row for example.test with pcMode on makes pages on that host use the pc UA
        // picked on set-web.
        WebsiteSql().apply { host = "example.test"; pcMode = true }.save()
        pickUa(activity, "m:set-web", "标识UA电脑版", "Desk")
        assertEquals("DeskUA/1.0", web(activity, "https://example.test/p").settings.userAgentString)
    }

    /** Taps the UA row [row] on [url] and picks [name] in the list it shows. */
    private fun pickUa(activity: MainActivity, url: String, row: String, name: String): EdListView {
        val list = tapRow(activity, url, row)
        // The UA list is the first ListView in the newest dialog, and the pick is made by
        // long-pressing the named row, not by a click.
        val uas = find(ShadowDialog.getLatestDialog().window!!.decorView, ListView::class.java)!!
        val a = uas.nAdapter!!
        a.onItemLongClickListener.onItemLongClick(a, uas, uas.list.indexOfFirst { it.name == name })
        ShadowLooper.idleMainLooper()
        return list
    }

    @Test
    fun theDownloaderPickedOnSetDownloadOpensFromTheDownloadsMenuEntryAndTakesAPagesDownload() {
        val activity = startAtHome()
        tapRow(activity, "m:set-download", "下载器")
        tapInDialog("ADM")
        FunUtils.open(14)
        idleUntil { shadowOf(activity).peekNextStartedActivity() != null }
        // nextStartedActivity removes the intent it returns, so the later peek sees only the one
        // the download starts.
        assertEquals("com.dv.adm", shadowOf(activity).nextStartedActivity.component?.packageName)

        // A page's download is handed to the picked downloader as an intent with its package set
        // and the file url as EXTRA_TEXT.
        shadowOf(web(activity, "https://example.test/p")).downloadListener
            .onDownloadStart("https://example.test/f.zip", "UA", null, "application/zip", 3)
        idleUntil { shadowOf(activity).peekNextStartedActivity() != null }
        val send = shadowOf(activity).nextStartedActivity
        assertEquals("com.dv.adm" to "https://example.test/f.zip", send.`package` to send.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun recentlyUsedTurnedOffOnSetExtendLeavesItsTabOutOfTheExtensionList() {
        val activity = startAtHome()
        val list = rows(activity, "m:set-extend", "展示最近使用")
        // checkListener is called directly with the new state and the row index, as turning the
        // switch would.
        list.nAdapter!!.checkListener!!(false, list.list.indexOfFirst { it.name == "展示最近使用" })
        open(activity, "m:extend-list")
        val tabs = find(activity.currentFp!!.getCurrentPage()!!.requireView(), FvExtend::class.java)!!
        // Waiting for the 最近安装 tab makes sure the list is filled before checking that 最近使用 is
        // missing.
        idleUntil { tabs.groupList?.list?.any { it.title == "最近安装" } == true }
        assertFalse(tabs.groupList!!.list.any { it.title == "最近使用" })
    }

    @Test
    fun scriptsTurnedOffForASiteStayOffOnThatSiteOnlyUntilItsEntryIsDeleted() {
        val activity = startAtHome()
        // m:website with a url opens the settings for that url's site.
        val list = rows(activity, "m:website?url=https://example.test/a", "禁用全部脚本")
        list.nAdapter!!.checkListener!!(true, list.list.indexOfFirst { it.name == "禁用全部脚本" })
        // Another path on the same host gets scripts off, while another host keeps them on.
        assertFalse(web(activity, "https://example.test/b").settings.javaScriptEnabled)
        assertTrue(web(activity, "https://other.test/b").settings.javaScriptEnabled)

        // set-website-all lists the site; deleting its entry gives the site the app's settings again.
        open(activity, "m:set-website-all")
        val sites = find(activity.currentFp!!.getCurrentPage()!!.requireView(), ListView::class.java)!!
        idleUntil { sites.list.any { it.name == "example.test" } }
        // Clicking the site's row opens a dialog whose 删除 entry removes its entry, after which the
        // host gets scripts on again.
        sites.nAdapter!!.onItemClickListener.onItemClick(sites.nAdapter!!, sites, sites.list.indexOfFirst { it.name == "example.test" })
        tapInDialog("删除")
        assertTrue(web(activity, "https://example.test/c").settings.javaScriptEnabled)
    }

    @Test
    fun aboutShowsTheTermsAndItsUpdateCheckEndsAtItsErrorPath() {
        val activity = startAtHome()
        tapRow(activity, "m:setup", "关于软件")
        var about: AboutView? = null
        // ":about" opens in a dialog (功能界面窗口化 is on unless turned off).
        idleUntil { about = ShadowDialog.getLatestDialog()?.window?.decorView?.let { find(it, AboutView::class.java) }; about != null }
        // about is set inside the wait's lambda, which returns true only once an AboutView is
        // found in the newest dialog.
        val list = find(about!!, ListView::class.java)!!
        // tap clicks the named row through the listener and runs the looper, so any dialog it
        // opens is the latest.
        val tap = { name: String -> list.nAdapter!!.onItemClickListener.onItemClick(list.nAdapter!!, list, list.list.indexOfFirst { it.name == name }); ShadowLooper.idleMainLooper() }
        // 服务协议 opens a dialog, and any TextView under it that holds the phrase passes.
        tap("服务协议")
        assertTrue(viewsUnder(ShadowDialog.getLatestDialog().window!!.decorView)
            .any { it is TextView && it.text.contains("本软件是一个网页浏览器") })
        // Dismissed so that the later check that no dialog is showing is not failed by this one.
        ShadowDialog.getLatestDialog().dismiss()

        // The check's address stays hidden; the host's network is a proxy on this machine that
        // takes the connection and closes it, so the request fails.
        val proxy = ServerSocket(0)
        // Port 0 lets the system pick a free port, and asked turns true after the first connection
        // is accepted.
        var asked = false
        // The loop ends when proxy.close in finally makes accept throw; the exception is
        // swallowed.
        val proxyThread = Thread { try { while (true) proxy.accept().close().also { asked = true } } catch (e: Exception) {} }.apply { start() }
        val keys = listOf("http.proxyHost", "http.proxyPort", "https.proxyHost", "https.proxyPort")
        keys.forEach { System.setProperty(it, if (it.endsWith("Host")) "127.0.0.1" else "${proxy.localPort}") }
        try {
            tap("检测新版")
            idleUntil { asked }
            assertTrue(asked)
            // The sleep gives the failed request time to post its result to the main looper before
            // it is run.
            Thread.sleep(300)
            ShadowLooper.idleMainLooper()
            // updateTime stays at its default and no dialog stays showing when the check fails.
            assertEquals("", SetupPreferences.getString("updateTime", ""))
            assertFalse(ShadowDialog.getLatestDialog()?.isShowing == true)
        } finally {
            // These run even when an assertion fails; join waits up to one second for the accept
            // thread to end.
            keys.forEach { System.clearProperty(it) }
            proxy.close()
            proxyThread.join(1000)
        }
    }

    @Test
    fun cacheClearEmptiesTheCacheAndDropsTheCookies() {
        val activity = startAtHome()
        // A file in the cache folder, with its folders created, a CacheSql row and a cookie give
        // the dialog something to clear.
        val cached = File(AppData.cachePath, "page.tmp").apply { parentFile!!.mkdirs(); writeText("x") }
        CacheSql().apply { save() }
        CookieManager.getInstance().setCookie("https://example.test", "a=1")
        tapRow(activity, "m:setup", "清理缓存")
        val dialog = ShadowDialog.getLatestDialog()
        // ccookie is checked so that enter also drops cookies.
        dialog.findViewById<CheckBox>(R.id.ccookie).isChecked = true
        dialog.findViewById<View>(R.id.enter).performClick()
        idleUntil { !cached.exists() && LitePal.count(CacheSql::class.java) == 0 }
        assertFalse(cached.exists())
        assertEquals(0, LitePal.count(CacheSql::class.java))
        // getCookie gives null once no cookie is left for the address.
        assertNull(CookieManager.getInstance().getCookie("https://example.test"))
    }
}
