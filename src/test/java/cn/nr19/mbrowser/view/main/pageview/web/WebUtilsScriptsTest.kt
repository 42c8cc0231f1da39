/*
 * Drives the running app under Robolectric from the home page through installing, listing,
 * matching and switching off a user script. open loads an address through Mg, waits until the
 * current page reports that address and returns the first view of the wanted type in it.
 * injectedAtStart loads a page, has it send its document-start scripts and returns the stored text
 * of each matched script once it is marked as sent. The second test checks that a header pasted on
 * the code tab fills the name on the setup tab and is saved as one database row.
 */
package cn.nr19.mbrowser.view.main.pageview.web

import android.view.View
import android.widget.EditText
import android.widget.TextView
import cn.obsavan.apps.luyou.Mg
import cn.obsavan.ativitity.MainActivity
import cn.obsavan.ativitity.idleUntil
import cn.obsavan.ativitity.startAtHome
import cn.obsavan.ativitity.tapInDialog
import cn.obsavan.ativitity.viewsUnder
import cn.obsavan.page.settings.FvScriptEdit
import cn.obsavan.page.settings.WebScriptFrame
import cn.obsavan.apps.sql.WebScriptSql
import cn.wellalix.page.web.WebKt
import cn.wellalix.page.web.WebPage
import cn.obsavan.apps.data.PageState
import com.tugoubutu.liulanqi.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.litepal.LitePal
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

// User scripts from the start: a script installed from text on m:webscript-create shows in m:script's
// list; a page it matches gets it at its run-at point, a page it doesn't match doesn't, and once it is
// switched off in the list no page gets it.
@RunWith(RobolectricTestRunner::class)
class WebUtilsScriptsTest {

    private val script = """
        // ==UserScript==
        // @name 标题脚本
        // @match *://127.0.0.1/*
        // @run-at document-start
        // ==/UserScript==
        document.title = 'x';
    """.trimIndent()

    private inline fun <reified T : View> open(activity: MainActivity, url: String): T {
        Mg.load(url)
        // Waiting on PAGE_URL makes sure the new page has replaced the old one before its views
        // are searched.
        idleUntil { activity.currentFp?.getCurrentPage()?.PAGE_URL == url }
        // One more idle of the main looper lets posted work run before the view tree is read.
        ShadowLooper.idleMainLooper()
        return viewsUnder(activity.currentFp!!.getCurrentPage()!!.requireView()).first { it is T } as T
    }

    /** The scripts a new page at [url] puts in at the document's start, by name, once they are sent. */
    private fun injectedAtStart(activity: MainActivity, url: String): List<String> {
        Mg.load(url)
        // Waiting for the web view's own url makes sure the scripts are chosen for this load and
        // not for the previous page.
        idleUntil { (activity.currentFp?.getCurrentPage() as? WebPage)?.mWeb?.webData?.url == url }
        val web: WebKt = (activity.currentFp!!.getCurrentPage() as WebPage).mWeb!!
        // Calling putScript with PageState.start stands for the page reaching document start.
        web.putScript(PageState.start)
        val chosen = WebUtils.getMatchedScripts(web.pageSign, url)!!
        // A state of 1 marks a script as sent, and the wait ends once every matched script has it.
        // For an empty match list it ends at once.
        idleUntil { chosen.all { it.state == 1 } }
        // Each script's text is read from its stored file, so the check covers what was saved on
        // disk.
        return chosen.filter { it.state == 1 }.map { java.io.File(it.script!!.filePath).readText() }
    }

    @Test
    fun aScriptInstalledFromTextIsListedAndPutIntoThePagesItMatches() {
        val activity = startAtHome()
        val edit = open<FvScriptEdit>(activity, "m:webscript-create")
        // btn3 opens the import choices, and 文本导入 picks import from pasted text.
        edit.findViewById<View>(R.id.btn3)!!.performClick()
        tapInDialog("文本导入")
        val input = ShadowDialog.getLatestDialog()
        input.findViewById<EditText>(R.id.td0)!!.setText(script)
        input.findViewById<View>(R.id.btn0)!!.performClick()
        // The name field filling in shows that the header was parsed, and btn1 then saves the
        // script.
        idleUntil { edit.edName.text.toString() == "标题脚本" }
        edit.findViewById<View>(R.id.btn1)!!.performClick()

        val list = open<WebScriptFrame>(activity, "m:script")
        // The list must show exactly the one installed script.
        idleUntil { list.listView.childCount == 1 }
        val row = list.listView.getChildAt(0)
        assertEquals("标题脚本", row.findViewById<TextView>(R.id.name)!!.text.toString())

        assertTrue(injectedAtStart(activity, "http://127.0.0.1/a.html").single().contains("document.title = 'x';"))
        assertEquals(emptyList<String>(), injectedAtStart(activity, "http://localhost/b.html"))

        // Tapping the row's switch turns the script off, so a later page on the matching host gets
        // nothing.
        open<WebScriptFrame>(activity, "m:script").listView.getChildAt(0).findViewById<View>(R.id.switch1)!!.performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(emptyList<String>(), injectedAtStart(activity, "http://127.0.0.1/c.html"))
    }

    @Test
    fun theNameInAHeaderPastedOnTheCodePageIsKeptWhenSavedFromTheSetupPage() {
        val activity = startAtHome()
        val edit = open<FvScriptEdit>(activity, "m:webscript-create")
        // The name is pasted on page 1 and then page 0 is shown, so the name field is filled only
        // from the pasted header.
        edit.mViewPager.currentItem = 1
        edit.viewCoder.setText(script)
        edit.mViewPager.currentItem = 0
        assertEquals("标题脚本", edit.edName.text.toString())
        edit.findViewById<View>(R.id.btn1)!!.performClick()
        // The save is waited on through LitePal, and then exactly one row with that name must
        // exist.
        idleUntil { LitePal.where("name=?", "标题脚本").count(WebScriptSql::class.java) == 1 }
        assertEquals(1, LitePal.where("name=?", "标题脚本").count(WebScriptSql::class.java))
    }
}
