/*
 * Shared helpers start MainActivity under Robolectric and poll the main looper until background
 * work has landed. One test walks a first start through the terms dialog to the theme frame and
 * its home page. The others start later and exercise the home tiles, the theme's bars, the window
 * sheet, the back key and the terms links. Whether the terms appear depends on the firstOpen value
 * in SetupPreferences. startMainActivity sets nothing, so the terms show, while startAtHome stores
 * false first.
 */
package cn.obsavan.ativitity

import android.text.Spanned
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cn.obsavan.apps.conf.SetupPreferences
import cn.obsavan.theme.fpcontent.Tfp
import cn.obsavan.theme.fpcontent.TFpContent
import cn.obsavan.theme.def.BottomCaiDan
import cn.obsavan.theme.def.BottomChuangKou
import cn.obsavan.apps.extend.mk._theme.nav.QvNavBtn
import cn.obsavan.apps.extend.mk._theme.nav.QvNavSearch
import com.tugoubutu.liulanqi.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import android.view.KeyEvent
import cn.obsavan.apps.luyou.Mg
import cn.obsavan.apps.sql.HomeItemSql
import cn.obsavan.page.HomePage
import org.litepal.LitePal

/** Starts MainActivity as a new install does, with nothing put in place beforehand. */
fun startMainActivity(): MainActivity {
    // Idling the looper runs whatever create, start and resume posted, before the caller looks at
    // the views.
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    ShadowLooper.idleMainLooper()
    return activity
}

/** Runs the main looper until [done] holds, for work the app hands to its background threads. */
fun idleUntil(done: () -> Boolean) {
    // Each round sleeps 20 ms for background threads, then runs what they posted to the main
    // looper. After 5 s it gives up silently, so a condition that never holds shows up as the
    // failure of the next assertion rather than as a hang.
    val deadline = System.currentTimeMillis() + 5000
    while (!done() && System.currentTimeMillis() < deadline) {
        Thread.sleep(20)
        ShadowLooper.idleMainLooper()
    }
}

/** A later start (the terms already agreed to), waiting for the theme's first page. */
fun startAtHome(): MainActivity {
    // With firstOpen false the terms dialog is not shown, as afterAgreeingTheTermsAreNotShownAgain
    // checks.
    SetupPreferences.putBoolean("firstOpen", false)
    val activity = startMainActivity()
    // This returns once the theme frame has a current page, or after 5 s even if it never does.
    idleUntil { activity.currentFp?.getCurrentPage() != null }
    return activity
}

// The start: MainActivity shows the first-open terms, opens the built-in theme and its home page.
@RunWith(RobolectricTestRunner::class)
class MainActivityStartTest {

    private fun start() = startMainActivity()

    @Test
    fun firstOpenShowsTheTermsAndAgreeingGoesOn() {
        val activity = start()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        val tips = dialog.findViewById<TextView>(R.id.ttTips).text.toString()
        assertTrue(tips.contains("《服务协议》") && tips.contains("《隐私条款》"))
        // Agreeing closes the dialog and stores firstOpen as false, the same value that
        // startAtHome sets directly.
        dialog.findViewById<View>(R.id.btnYes).performClick()
        assertFalse(dialog.isShowing)
        assertFalse(SetupPreferences.getBoolean("firstOpen", true))
        ShadowLooper.idleMainLooper()
        // The first start installs the bundled extensions (assets/ext) and makes the first theme among
        // them the app's theme, which is in the frame.
        val fp = activity.supportFragmentManager.findFragmentByTag(activity.fpTag)
        // The fragment found under the activity's fpTag is the theme frame, and currentFp must be
        // that very instance.
        assertTrue("theme: $fp", fp is Tfp)
        assertEquals(fp, activity.currentFp)
        idleUntil { activity.currentFp?.getCurrentPage() != null }
        assertEquals("m:home", activity.currentFp?.getCurrentPage()?.PAGE_URL)
    }

    @Test
    fun theHomePageShowsTheSeededTilesAndATileOpensItsAddress() {
        val activity = startAtHome()
        val home = activity.currentFp!!.getCurrentPage() as HomePage
        assertEquals("m:home", home.PAGE_URL)
        val seeded = LitePal.order("position asc").find(HomeItemSql::class.java)
        assertTrue(seeded.isNotEmpty())
        // The tiles are bound after the page opens, so the test waits until the child count
        // matches the stored rows. The names must then appear in position order.
        idleUntil { home.listView.childCount == seeded.size }
        assertEquals(seeded.map { it.name }, (0 until home.listView.childCount).map {
            home.listView.getChildAt(it).findViewById<TextView>(R.id.name).text.toString()
        })
        // The tile's index in the list equals its row's index in position order, so the
        // m:extend-list tile is located by its url in the stored rows.
        home.listView.getChildAt(seeded.indexOfFirst { it.url == "m:extend-list" }).performClick()
        idleUntil { activity.currentFp?.getCurrentPage()?.PAGE_URL == "m:extend-list" }
        assertEquals("m:extend-list", activity.currentFp?.getCurrentPage()?.PAGE_URL)
    }

    @Test
    fun theHomePageHasTheThemesBarsAndTheMenuButtonOpensTheMenu() {
        val activity = startAtHome()
        val fp = activity.currentFp as Tfp
        val content = fp.getContentFragment() as TFpContent
        // Both bars can appear after the page does, so the test waits for them before reading
        // their children.
        idleUntil { content.topNav != null && content.bottomNav != null }
        // The built-in theme: the address box in the top bar, back, forward, home, windows and menu below.
        assertTrue(content.topNav!!.nav.getChildAt(0) is QvNavSearch)
        val buttons = (0 until content.bottomNav!!.nav.childCount).map { content.bottomNav!!.nav.getChildAt(it) as QvNavBtn }
        assertEquals(5, buttons.size)
        buttons[4].performClick()
        idleUntil { fp.childFragmentManager.fragments.any { it is BottomCaiDan && it.isResumed } }
        assertTrue(fp.childFragmentManager.fragments.any { it is BottomCaiDan && it.isResumed })
        // The windows button shows the window count.
        idleUntil { buttons[3].ttName.text.toString() == "1" }
        assertEquals("1", buttons[3].ttName.text.toString())
    }

    @Test
    fun aWindowsFirstPageIsShownInTheBarsAtTheStartAndInANewWindow() {
        val activity = startAtHome()
        val fp = activity.currentFp as Tfp
        val content = fp.getContentFragment() as TFpContent
        idleUntil { content.topNav != null && content.bottomNav != null }
        val windows = content.bottomNav!!.nav.getChildAt(3) as QvNavBtn
        val address = (content.topNav!!.nav.getChildAt(0) as QvNavSearch).ttName
        idleUntil { windows.ttName.text.toString() == "1" }
        assertEquals("1", windows.ttName.text.toString())
        Mg.load("m:history")
        idleUntil { fp.getCurrentPage()?.PAGE_URL == "m:history" }
        // This keeps the address text shown for m:history, so the wait below can see it change
        // once the new window's home page is shown.
        val old = address.text.toString()
        // 窗口 → 新建窗口
        windows.performClick()
        idleUntil { fp.childFragmentManager.fragments.any { it is BottomChuangKou && it.isResumed } }
        val sheet = fp.childFragmentManager.fragments.first { it is BottomChuangKou }
        // btnAdd in the BottomChuangKou sheet creates the new window, which opens on m:home.
        sheet.requireView().findViewById<View>(R.id.btnAdd).performClick()
        // The test waits for both the count and the address text to change, so that both bars have
        // caught up before the asserts.
        idleUntil { windows.ttName.text.toString() == "2" && address.text.toString() != old }
        assertEquals(2, fp.getWindowCount())
        assertEquals("2", windows.ttName.text.toString())
        assertEquals("m:home", fp.getCurrentPage()?.PAGE_URL)
        assertEquals("m:home", address.text.toString())
    }

    @Test
    fun theBackKeyClosesThePageThenAsksThenExits() {
        val activity = startAtHome()
        Mg.load("m:history")
        idleUntil { activity.currentFp?.getCurrentPage()?.PAGE_URL == "m:history" }
        // The key goes straight to onKeyDown, so the activity's own back handling runs without any
        // key dispatch.
        val back = { activity.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)) }
        back()
        idleUntil { activity.currentFp?.getCurrentPage()?.PAGE_URL == "m:home" }
        assertEquals("m:home", activity.currentFp?.getCurrentPage()?.PAGE_URL)
        // On the home page the first back only shows the toast and keeps the activity open. The
        // second back, in the test below, finishes it.
        back()
        assertEquals("再次点击退出软件", ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
        back()
        ShadowLooper.idleMainLooper()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun theTermsLinksShowTheTermsText() {
        start()
        val terms = ShadowDialog.getLatestDialog()
        val tips = terms.findViewById<TextView>(R.id.ttTips)
        // The terms text carries PolicyLinkSpan spans. The span whose url is "fuwu" and the other
        // one each open their own text.
        val links = (tips.text as Spanned).getSpans(0, tips.text.length, PolicyLinkSpan::class.java)
        // This clicks a link, then walks the newest dialog's view tree and collects every
        // TextView's text. That way the check does not depend on which view holds the terms.
        fun shown(link: PolicyLinkSpan): String {
            link.onClick(tips)
            ShadowLooper.idleMainLooper()
            val texts = ArrayList<String>()
            fun walk(v: View) {
                if (v is TextView) texts.add(v.text.toString())
                if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
            }
            walk(ShadowDialog.getLatestDialog().window!!.decorView)
            return texts.joinToString("\n")
        }
        assertTrue(shown(links.first { it.span.url == "fuwu" }).contains("本软件是一个网页浏览器"))
        assertTrue(shown(links.first { it.span.url != "fuwu" }).contains("本软件不收集您的个人信息"))
    }

    @Test
    fun decliningTheTermsClosesTheApp() {
        val activity = start()
        // btnNo declines the terms, and the activity is finishing straight away, without idling
        // the looper.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnNo).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun afterAgreeingTheTermsAreNotShownAgain() {
        SetupPreferences.putBoolean("firstOpen", false)
        start()
        val dialog = ShadowDialog.getLatestDialog()
        // With firstOpen false, either no dialog was shown or the latest one lacks btnYes, which
        // is how the terms dialog is recognised here.
        assertTrue(dialog == null || dialog.findViewById<View>(R.id.btnYes) == null)
    }
}
