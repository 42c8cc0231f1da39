package cn.wellalix.page.web

import android.content.Intent
import android.net.Uri
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import cn.obsavan.apps.sql.Bookmark
import cn.obsavan.apps.sql.KuoZhanSql
import cn.obsavan.page.mso.MsoPage
import org.junit.Assert.assertTrue
import org.litepal.LitePal
import androidx.recyclerview.widget.RecyclerView
import cn.obsavan.apps.luyou.Mg
import cn.obsavan.ativitity.MainActivity
import cn.obsavan.ativitity.idleUntil
import cn.obsavan.ativitity.startAtHome
import cn.obsavan.theme.def.BottomChuangKou
import cn.obsavan.theme.def.BottomCaiDan
import cn.obsavan.apps.App
import cn.obsavan.apps.utils.FunUtils
import cn.obsavan.page.dia.FvDiaMg
import com.tugoubutu.liulanqi.R
import cn.obsavan.theme.def.so2.FpSoB
import cn.obsavan.page.settings.SearchSettingsPage
import cn.obsavan.page.settings.find
import cn.obsavan.page.settings.open
import cn.obsavan.utils.DimenUtils
import cn.nr19.u.view.list.list_ed.EdListView
import org.robolectric.shadows.ShadowDialog
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The web page the theme shows once [activity] has opened an address. */
fun webPageOf(activity: MainActivity, url: String): WebPage {
    // A web page waits (as pending) until it has loaded or its short countdown has run out.
    idleUntil { (activity.currentFp?.getCurrentPage() as? WebPage)?.PAGE_URL == url && activity.currentFp?.getCurrentWindow()?.pendingPage == null }
    return activity.currentFp?.getCurrentPage() as WebPage
}

// Browsing: addresses open in a WebPage on the system WebView engine, words search with the chosen
// engine, windows open and switch, back returns to the previous address.
@RunWith(RobolectricTestRunner::class)
class WebPageTest {

    @Test
    fun anAddressTypedInLoadsInAWebPage() {
        val activity = startAtHome()
        Mg.load("https://example.com/a")
        val page = webPageOf(activity, "https://example.com/a")
        assertEquals("https://example.com/a", shadowOf(page.mWeb as WebView).lastLoadedUrl)
    }

    @Test
    fun typedWordsSearchWithTheChosenEngine() {
        val activity = startAtHome()
        // The first search-engine extension is the one used; its search page shows its engines.
        val engine = LitePal.where("type=5").order("position asc").findFirst(KuoZhanSql::class.java)
        activity.handleIntent(Intent(Intent.ACTION_WEB_SEARCH).putExtra("query", "cats"))
        idleUntil { activity.currentFp?.getCurrentPage() is MsoPage }
        val page = activity.currentFp?.getCurrentPage() as MsoPage
        assertEquals("so:${engine.id}/cats", page.PAGE_URL)
        fun webOf(v: View?): WebView? = v as? WebView ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { webOf(g.getChildAt(it)) } }
        idleUntil { webOf(page.view)?.let { shadowOf(it).lastLoadedUrl } != null }
        assertTrue(shadowOf(webOf(page.view)!!).lastLoadedUrl.contains("cats"))
    }

    @Test
    fun searchedWordsWithAnAmpersandReachTheEngineWhole() {
        val activity = startAtHome()
        activity.handleIntent(Intent(Intent.ACTION_WEB_SEARCH).putExtra("query", "cats & dogs"))
        idleUntil { activity.currentFp?.getCurrentPage() is MsoPage }
        val page = activity.currentFp?.getCurrentPage() as MsoPage
        fun webOf(v: View?): WebView? = v as? WebView ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { webOf(g.getChildAt(it)) } }
        idleUntil { webOf(page.view)?.let { shadowOf(it).lastLoadedUrl } != null }
        val url = shadowOf(webOf(page.view)!!).lastLoadedUrl
        assertTrue(url, url.contains("cats+%26+dogs"))
    }

    @Test
    fun wordsTypedInTheSearchBoxSearchWithTheEngineTappedInItsBar() {
        val activity = startAtHome()
        // A second search engine, installed as an mapi:so link installs it.
        Mg.load("mapi:so/{\"name\":\"Two\",\"value\":[{\"name\":\"T\",\"url\":\"https://two.example/s?q=#KEY#\"}]}")
        idleUntil { LitePal.where("type=5").count(KuoZhanSql::class.java) == 2 }
        Mg.load("m:so")
        val box = searchBox(2)
        box.editText.setText("cats")
        box.engineList.mLv.getChildAt(box.engineList.mLv.list.indexOfFirst { it.name == "Two" }).performClick()
        webPageOf(activity, "https://two.example/s?q=cats")
        assertTrue(box.dialog?.isShowing == false)
    }

    @Test
    fun theAddressBarShowsThePageAddressAndATypedAddressLoads() {
        val activity = startAtHome()
        Mg.load("https://example.com/a")
        val page = webPageOf(activity, "https://example.com/a")
        // The nav's search box (and the script function 搜索) ask the theme to open the search for the page shown.
        activity.currentFp!!.onProgressChanged(page)
        val box = searchBox(1)
        assertEquals("https://example.com/a", box.editText.text.toString())
        // An address typed without a scheme opens as http.
        box.editText.setText("example.com/b")
        box.editText.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
        assertEquals("http://example.com/b", shadowOf(webPageOf(activity, "http://example.com/b").mWeb as WebView).lastLoadedUrl)
    }

    // m:set-search: 提示搜索剪辑版内容 puts the clipboard's text in the search box's suggestions, 关键词补全 - 书签
    // the addresses of the bookmarks the input finds; switched off, neither shows.
    @Test
    fun theSearchSettingsChangeTheSuggestionsOfTheSearchBox() {
        val activity = startAtHome()
        Bookmark().apply { name = "猫站"; type = 2; url = "https://cats.example/"; save() }
        DimenUtils.SetClipboardText("剪贴的词")
        fun tips(): List<String> {
            Mg.load("m:so")
            val box = searchBox(1)
            box.editText.setText("猫")
            return box.searchList.list.map { it.name }.also { box.dialog!!.dismiss() }
        }
        assertEquals(listOf("剪贴的词", "https://cats.example/"), tips())

        open(activity, "m:set-search")
        val rows = find(find(activity.window.decorView, SearchSettingsPage::class.java), EdListView::class.java)!!
        idleUntil { rows.list.size == 8 }
        for (name in listOf(App.getString2(R.string.提示搜索剪辑版内容), App.getString2(R.string.关键词补全) + " - " + App.getString2(R.string.书签)))
            rows.nAdapter!!.checkListener!!(false, rows.list.indexOfFirst { it.name == name })
        assertEquals(emptyList<String>(), tips())
    }

    /** The theme's search box once its dialog is laid out with [engines] engines in its bar. */
    private fun searchBox(engines: Int): FpSoB {
        fun boxIn(v: View?): FpSoB? = v as? FpSoB ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { boxIn(g.getChildAt(it)) } }
        var box: FpSoB? = null
        idleUntil {
            val decor = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && boxIn(it.window?.decorView) != null }?.window?.decorView
            decor?.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST))
            decor?.layout(0, 0, decor.measuredWidth, decor.measuredHeight)
            box = boxIn(decor)
            box?.engineList?.mLv?.childCount == engines
        }
        return box!!
    }

    @Test
    fun aSecondWindowOpensTheWindowsSheetSwitchesAndClosesOne() {
        val activity = startAtHome()
        val fp = activity.currentFp!!
        Mg.load("https://example.com/one")
        webPageOf(activity, "https://example.com/one")
        // A link from another app opens in a new window while a web page is shown.
        activity.handleIntent(Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/two")))
        webPageOf(activity, "https://example.com/two")
        assertEquals(2, fp.getWindowCount())
        fun sheet(): BottomChuangKou {
            Mg.load("dia:windows")
            idleUntil { fp.childFragmentManager.fragments.any { it is BottomChuangKou && it.isResumed } }
            val sheet = fp.childFragmentManager.fragments.first { it is BottomChuangKou && it.isResumed } as BottomChuangKou
            idleUntil { sheet.mList.size() == fp.getWindowCount() && sheet.mList.childCount == fp.getWindowCount() }
            return sheet
        }
        (sheet().mList as RecyclerView).getChildAt(0).performClick()
        idleUntil { fp.getCurrentPage()?.PAGE_URL == "https://example.com/one" }
        assertEquals(0, fp.contentFragment?.currentIndex)
        // A long press on a window's row closes that window.
        (sheet().mList as RecyclerView).getChildAt(1).performLongClick()
        idleUntil { fp.getWindowCount() == 1 }
        assertEquals(1, fp.getWindowCount())
        assertEquals("https://example.com/one", fp.getCurrentPage()?.PAGE_URL)
    }

    /** Opens /first, follows a link to /second and goes back; returns the first page. */
    private fun backFromALink(activity: MainActivity): WebPage {
        Mg.load("https://example.com/first")
        val first = webPageOf(activity, "https://example.com/first")
        // A link followed in the page: the WebView asks its client, and the page opens it as the next page.
        val web = first.mWeb as WebView
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "https://example.com/second")
        webPageOf(activity, "https://example.com/second")
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        idleUntil { activity.currentFp?.getCurrentPage() == first }
        return first
    }

    @Test
    fun backGoesToThePreviousAddress() {
        val activity = startAtHome()
        backFromALink(activity)
        assertEquals("https://example.com/first", activity.currentFp?.getCurrentPage()?.PAGE_URL)
        // The toolbar's 前进 goes forward again.
        FunUtils.open(10)
        idleUntil { activity.currentFp?.getCurrentPage()?.PAGE_URL == "https://example.com/second" }
        assertEquals("https://example.com/second", activity.currentFp?.getCurrentPage()?.PAGE_URL)
    }

    @Test
    fun aPageFollowsALinkAfterAnEarlierOne() {
        val activity = startAtHome()
        val web = backFromALink(activity).mWeb as WebView
        // Back on the first page, another link opens just as the first one did.
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "https://example.com/third")
        assertEquals("https://example.com/third", webPageOf(activity, "https://example.com/third").PAGE_URL)
    }

    @Test
    fun anItemOfTheBottomMenuOpensWhatItNames() {
        val activity = startAtHome()
        val fp = activity.currentFp!!
        Mg.load("dia:menu")
        idleUntil { fp.childFragmentManager.fragments.any { it is BottomCaiDan && it.isResumed } }
        val menu = fp.childFragmentManager.fragments.first { it is BottomCaiDan } as BottomCaiDan
        idleUntil { menu.nAdapter.pageList.isNotEmpty() && (menu.nAdapter.pageList[0].view as RecyclerView).childCount == 15 }
        val page = menu.nAdapter.pageList[0].view as cn.obsavan.page.ivue.listview.ListView
        page.getChildAt(page.list.indexOfFirst { it.name == App.getString2(R.string.设置) }).performClick()
        idleUntil { activity.supportFragmentManager.findFragmentByTag("setup")?.isResumed == true }
        assertTrue(activity.supportFragmentManager.findFragmentByTag("setup") is FvDiaMg)
        assertTrue(!menu.isAdded)
    }
}
