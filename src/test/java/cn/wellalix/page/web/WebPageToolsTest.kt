/*
 * Exercises page tools on a loaded web page through the same hooks the app wires up. The tests run
 * an app function through ERunManager, fake the WebView's hit test and long click, and call the
 * page's mbrowser JavaScript interface as the page script would. Each test starts the app at home,
 * opens its own address and waits with idleUntil for dialogs, panels or evaluated scripts, since
 * none of them appear at once. Results are checked in LitePal rows, files and the last script the
 * WebView evaluated.
 */
package cn.wellalix.page.web

import android.app.AlertDialog
import android.graphics.Bitmap
import android.view.View
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.extend.e3.run.ERunManager
import cn.obsavan.apps.extend.script.app.EvalVisitor
import cn.obsavan.apps.extend.app.e3.exception.E3Exception
import cn.obsavan.apps.luyou.Mg
import cn.obsavan.apps.luyou.ad.AdManager
import cn.obsavan.apps.sql.HomeItemSql
import cn.obsavan.apps.utils.FunUtils
import cn.obsavan.ativitity.idleUntil
import cn.obsavan.ativitity.startAtHome
import cn.obsavan.ativitity.tapInDialog
import cn.obsavan.ativitity.viewsUnder
import cn.wellalix.page.web.c.WebMx
import cn.wellalix.widget.elemDebug.ElemDebugView
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.tugoubutu.liulanqi.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.litepal.LitePal
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowWebView
import java.io.File

// Page tools on a web page (find in page is in WebUtilsTest): saving it offline, the image long-press QR decode and
// the element debug panel.
@RunWith(RobolectricTestRunner::class)
class WebPageToolsTest {

    /**
     * Starts a fresh app at its home page, loads url and returns the page once it is shown.
     */
    private fun openPage(url: String): WebPage {
        val activity = startAtHome()
        Mg.load(url)
        return webPageOf(activity, url)
    }

    @Test
    fun savingAPageOfflineWithAddToHomeStoresItsArchiveAddress() {
        val page = openPage("https://example.com/save")
        // M.保存网页() is the app function the menu and gesture settings run.
        ERunManager.execute(page.view!!, "M.保存网页()", object : EvalVisitor.ErrorHandler() {
            // Any script error fails the test at once with the error's text.
            override fun onError(e: E3Exception) = throw AssertionError(e.toString())
        })
        idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.td0).setText("news")
        dialog.findViewById<CheckBox>(R.id.check).isChecked = true
        dialog.findViewById<View>(R.id.btn0).performClick()
        // The archive path is built from the typed name, so "news" gives webpage/news.mht under
        // the app's files directory.
        val url = "file:///" + AppData.filesDirPath + "webpage/news.mht"
        idleUntil { LitePal.where("url=?", url).findFirst(HomeItemSql::class.java) != null }
        assertEquals("news", LitePal.where("url=?", url).findFirst(HomeItemSql::class.java)?.name)
    }

    @Test
    fun longPressOnAnImageDecodesItsQrCodeAndOpensTheAddress() {
        val activity = startAtHome()
        Mg.load("https://example.com/qr")
        val web = webPageOf(activity, "https://example.com/qr").mWeb as WebView
        val m = QRCodeWriter().encode("https://example.com/from-qr", BarcodeFormat.QR_CODE, 200, 200)
        val bmp = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)
        // Copies the QR matrix cell by cell into the bitmap, with set and unset cells taking two
        // different colours, so the saved PNG holds a decodable code.
        for (x in 0 until 200) for (y in 0 until 200) bmp.setPixel(x, y, if (m[x, y]) -0x1000000 else -1)
        val img = File(RuntimeEnvironment.getApplication().cacheDir, "qr.png")
        img.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // The image hit test carries the saved PNG's path as its address.
        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, img.path))
        shadowOf(web).onLongClickListener.onLongClick(web)
        idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val menu = ShadowDialog.getLatestDialog()
        tapInDialog("识别二维码")
        // The decode result opens as a new dialog. Waiting for a showing dialog other than the
        // menu keeps the check from reading the menu itself.
        idleUntil { ShadowDialog.getLatestDialog() != menu && ShadowDialog.getLatestDialog()?.isShowing == true }
        assertTrue(viewsUnder(ShadowDialog.getLatestDialog().window!!.decorView)
            .any { it is TextView && it.text.toString() == "https://example.com/from-qr" })
        tapInDialog("打开")
        assertEquals("https://example.com/from-qr", webPageOf(activity, "https://example.com/from-qr").PAGE_URL)
    }

    @Test
    fun aLinkToAnotherAppsSchemeOpensThatApp() {
        val activity = startAtHome()
        Mg.load("https://example.com/app")
        val web = webPageOf(activity, "https://example.com/app").mWeb as WebView
        // The page navigates to a link of another app's own scheme.
        assertTrue(shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "weixin://dl/scan"))
        // peek leaves the intent in place so the next line can take it.
        idleUntil { shadowOf(activity).peekNextStartedActivity() != null }
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals("weixin://dl/scan", intent.dataString)
        assertTrue(intent.hasCategory(android.content.Intent.CATEGORY_BROWSABLE))
    }

    @Test
    fun elementDebugOpensItsPanelOnceThePageHasItsBodyAndShowsThePickedElement() {
        val page = openPage("https://example.com/debug")
        val web = page.mWeb as WebView
        val mx = shadowOf(web).getJavascriptInterface("mbrowser") as WebMx
        // The page reports its body; the app then injects its page script (js/mbrowser.js).
        mx.readyState("interactive")
        // jsReady is set once the app has handled the interactive state, and the debug panel is
        // opened only after that.
        idleUntil { page.mWeb!!.webData.jsReady }
        assertTrue(page.mWeb!!.webData.jsReady)
        FunUtils.open(38)
        idleUntil { page.mElementDebugView != null }
        assertNotNull(page.mRoot.findViewById<ElemDebugView>(R.id.elemView))
        // The panel starts picking by evaluating a script in the page that begins with
        // t_sel_start_element.
        idleUntil { shadowOf(web).lastEvaluatedJavascript?.startsWith("t_sel_start_element") == true }
        assertTrue(shadowOf(web).lastEvaluatedJavascript.startsWith("t_sel_start_element"))
        // The page script answers with the element picked.
        mx.selChange(0, "<p>hi</p>")
        idleUntil { page.mElementDebugView!!.findViewById<TextView>(R.id.ttCode).text.toString() == "<p>hi</p>" }
        assertEquals("<p>hi</p>", page.mElementDebugView!!.findViewById<TextView>(R.id.ttCode).text.toString())
    }

    @Test
    fun theDebugPanelsAdButtonOpensElementHideWhichSavesThePickedElementAsARuleForTheSite() {
        val page = openPage("https://example.com/hide")
        val web = page.mWeb as WebView
        val mx = shadowOf(web).getJavascriptInterface("mbrowser") as WebMx
        mx.readyState("interactive")
        idleUntil { page.mWeb!!.webData.jsReady }
        FunUtils.open(38)
        idleUntil { page.mElementDebugView != null }
        // AD, and 安装 when asked to turn the ad filter on: the hide panel replaces the debug panel.
        page.mElementDebugView!!.findViewById<View>(R.id.buttonAd).performClick()
        // The positive button is the 安装 answer to the ad filter question.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idleUntil { page.viewAdblock != null }
        assertNull(page.mElementDebugView)
        // The page script answers with the element picked; the panel shows its selector.
        mx.selChange(0, "<div class=\"ad-box\"><img></div>")
        // The selector is built from the picked element's tag and class, so "div" and "ad-box"
        // give div.ad-box, and the child img plays no part.
        idleUntil { page.viewAdblock!!.ttElement.text.toString() == "div.ad-box" }
        page.viewAdblock!!.findViewById<View>(R.id.btnYes).performClick()
        // Saving the rule also hides the matching elements in the page at once, through a
        // querySelectorAll script with the selector.
        idleUntil { shadowOf(web).lastEvaluatedJavascript?.contains("querySelectorAll(\"div.ad-box\")") == true }
        assertNull(page.viewAdblock)
        // The rule is written in host##selector form: the page's host example.com followed by the
        // selector.
        assertTrue(File(AdManager.customRulePath).readText().contains("example.com##div.ad-box"))
    }
}
