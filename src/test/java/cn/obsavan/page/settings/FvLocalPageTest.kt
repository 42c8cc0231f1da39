/*
 * Tests the offline pages list. A .mht file placed under the app's webpage folder is listed by its
 * file name, and a tap opens it in a WebPage with a file URL. A rename from the long-press menu
 * renames both the file and the row. findList locates the FvLocalPage inside the LocalPage's view.
 */
package cn.obsavan.page.settings

import android.webkit.WebView
import androidx.recyclerview.widget.RecyclerView
import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.luyou.Mg
import cn.obsavan.ativitity.idleUntil
import cn.obsavan.ativitity.startAtHome
import cn.obsavan.page.local.LocalPage
import cn.wellalix.page.web.WebPage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import android.view.View
import android.widget.EditText
import cn.obsavan.ativitity.tapInDialog
import com.tugoubutu.liulanqi.R
import org.robolectric.shadows.ShadowDialog
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

// The local pages list (m:local-page): the pages saved offline, a tap opens one.
@RunWith(RobolectricTestRunner::class)
class FvLocalPageTest {

    @Test
    fun theLocalPagesListShowsTheSavedPagesAndOpensOne() {
        val activity = startAtHome()
        // What the WebView's saveWebArchive writes when the page is saved offline.
        val saved = File(AppData.filesDirPath + "webpage/news.mht").apply { parentFile!!.mkdirs(); writeText("MIME-Version: 1.0") }
        Mg.load("m:local-page")
        idleUntil { (activity.currentFp?.getCurrentPage() as? LocalPage)?.PAGE_URL == "m:local-page" }
        val list = findList((activity.currentFp?.getCurrentPage() as LocalPage).view!!)
        // Both the data list and the RecyclerView's child count must be 1, so a row view exists to
        // be clicked.
        idleUntil { list.listView.list.size == 1 && list.listView.childCount == 1 }
        assertEquals("news.mht", list.listView.list[0].getName())
        (list.listView as RecyclerView).getChildAt(0).performClick()
        idleUntil { activity.currentFp?.getCurrentPage() is WebPage }
        val page = activity.currentFp?.getCurrentPage() as WebPage
        assertEquals("file:///" + saved.absolutePath, page.arguments?.getString("url"))
        // The page's PAGE_URL is what the web view was last told to load.
        assertEquals(page.PAGE_URL, shadowOf(page.mWeb as WebView).lastLoadedUrl)
    }

    @Test
    fun renamingAPageFromItsLongPressMenuRenamesTheFileAndTheRow() {
        val activity = startAtHome()
        File(AppData.filesDirPath + "webpage/news.mht").apply { parentFile!!.mkdirs(); writeText("MIME-Version: 1.0") }
        Mg.load("m:local-page")
        idleUntil { (activity.currentFp?.getCurrentPage() as? LocalPage)?.PAGE_URL == "m:local-page" }
        val list = findList((activity.currentFp?.getCurrentPage() as LocalPage).view!!)
        idleUntil { list.listView.list.size == 1 && list.listView.childCount == 1 }
        (list.listView as RecyclerView).getChildAt(0).performLongClick()
        tapInDialog("重命名")
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.td0).setText("daily")
        dialog.findViewById<View>(R.id.btn0).performClick()
        // The typed name gets .mht appended, so daily becomes daily.mht.
        idleUntil { list.listView.list[0].getName() == "daily.mht" }
        assertTrue(File(AppData.filesDirPath + "webpage/daily.mht").exists())
        // The first row (index 0) shows its new name too, and opens and deletes the renamed file.
        assertEquals("daily.mht", list.listView.list[0].getName())
        // The row's url holds the plain file path, with no file scheme.
        assertEquals(AppData.filesDirPath + "webpage/daily.mht", list.listView.list[0].getString("url"))
    }

    /**
     * Returns v when it is an FvLocalPage; otherwise it searches v's ViewGroup children
     * depth-first. runCatching turns a branch that holds no FvLocalPage into null, and when no
     * branch holds one, firstNotNullOf throws NoSuchElementException. A v that is neither an
     * FvLocalPage nor a ViewGroup throws ClassCastException.
     */
    private fun findList(v: android.view.View): FvLocalPage =
        v as? FvLocalPage ?: (0 until (v as android.view.ViewGroup).childCount).map { v.getChildAt(it) }
            .filterIsInstance<android.view.ViewGroup>().firstNotNullOf { runCatching { findList(it) }.getOrNull() }
}
