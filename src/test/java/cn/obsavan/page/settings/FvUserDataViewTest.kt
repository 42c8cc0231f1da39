/*
 * Drives the bookmark and history screens end to end under Robolectric. Each test starts the app
 * at home, seeds rows through LitePal, opens an m: address and finds the FvUserDataView or dialog
 * it shows by walking the view tree. Dialogs are reached through ShadowDialog.getLatestDialog, so
 * each step that pops one must run the main looper first, and a dialog still needed must be held
 * before the next one opens. Row menus are driven by longPressMenu, which matches entries by their
 * shown text. Lists fill after the page opens, so assertions wait on list contents with idleUntil
 * first.
 */
package cn.obsavan.page.settings

import android.app.AlertDialog
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.TextView
import cn.nr19.u.view.list.list_ed.EdListView
import cn.obsavan.apps.luyou.Mg
import cn.obsavan.apps.sql.Bookmark
import cn.obsavan.apps.sql.HistorySql
import cn.obsavan.apps.sql.HomeItemSql
import cn.obsavan.ativitity.BookmarkEditorActivity
import cn.obsavan.ativitity.MainActivity
import cn.obsavan.ativitity.idleUntil
import cn.obsavan.ativitity.startAtHome
import cn.obsavan.page.HomePage
import cn.obsavan.page.ivue.listview.treelist.TreeList
import cn.obsavan.toolutils.listview.ListAdapter
import cn.wellalix.page.web.c.WebMx
import com.tugoubutu.liulanqi.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.litepal.LitePal
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.io.File

/** The first view of type [cls] under [v]. */
fun <T : View> find(v: View?, cls: Class<T>): T? {
    // The search is depth-first with the parent tested before its children, and children in index
    // order; the first hit returns at once. A null v, or a leaf that is not cls, gives null.
    if (cls.isInstance(v)) return cls.cast(v)
    if (v is ViewGroup) for (i in 0 until v.childCount) find(v.getChildAt(i), cls)?.let { return it }
    return null
}

/** Opens [url] in the app and waits for its page. */
fun open(activity: MainActivity, url: String) {
    Mg.load(url)
    // The wait needs PAGE_URL to equal url exactly, so a page that stores its address in another
    // form never ends it.
    idleUntil { activity.currentFp?.getCurrentPage()?.PAGE_URL == url }
}

/** Long-presses row [pos] of [adapter] and taps [entry] in the menu it pops up. */
fun longPressMenu(adapter: ListAdapter, pos: Int, entry: String) {
    // Calls the adapter's long-click listener directly instead of sending a touch;
    // adapter.recyclerView must be set, or the !! throws.
    adapter.onItemLongClickListener.onItemLongClick(adapter, adapter.recyclerView!!, pos)
    // Running the looper lets the menu dialog show before it is fetched as the latest dialog.
    ShadowLooper.idleMainLooper()
    // The menu is the first EdListView in the newest dialog's window.
    val menu = find(ShadowDialog.getLatestDialog().window!!.decorView, EdListView::class.java)!!
    val a = menu.nAdapter!!
    // The entry is found by its displayed name, so a renamed entry gives an index of -1.
    a.onItemClickListener.onItemClick(a, menu, menu.list.indexOfFirst { it.name == entry })
    ShadowLooper.idleMainLooper()
}

// Bookmarks and history (m:bookmark, m:history), Netscape HTML export and import, home tiles, the bookmark editor.
@RunWith(RobolectricTestRunner::class)
class FvUserDataViewTest {

    /**
     * Both m:bookmark and m:history show an FvUserDataView, found anywhere in the window.
     */
    private fun userData(activity: MainActivity, url: String): FvUserDataView {
        open(activity, url)
        return find(activity.window.decorView, FvUserDataView::class.java)!!
    }

    @Test
    fun aBookmarkAddedFromAPageListsUnderItsFolderAndOpensItsAddress() {
        val activity = startAtHome()
        // Saved first so that it has an id; the folder picker and the list below find its row by
        // that id converted to Int.
        val folder = Bookmark().apply { name = "F"; type = 15; save() }
        val url = "https://example.test/a"
        open(activity, url)
        // addBookmark opens the add dialog, with the page address already in td1.
        activity.currentFp!!.getCurrentPage()!!.addBookmark()
        ShadowLooper.idleMainLooper()
        val add = ShadowDialog.getLatestDialog()
        assertEquals(url, add.findViewById<TextView>(R.id.td1).text.toString())
        add.findViewById<TextView>(R.id.td0).text = "A"
        // textCatalog opens a second dialog holding a TreeList; selecting the folder's row and
        // pressing that dialog's btn0 sets where the bookmark goes.
        add.findViewById<TextView>(R.id.textCatalog).performClick()
        ShadowLooper.idleMainLooper()
        val pick = ShadowDialog.getLatestDialog()
        val tree = pick.findViewById<TreeList>(R.id.listView)
        tree.setSel(tree.list.indexOfFirst { it.id == folder.id.toInt() })
        pick.findViewById<TextView>(R.id.btn0).performClick()
        // The add dialog was kept in add before the picker opened, because getLatestDialog now
        // returns the picker.
        add.findViewById<TextView>(R.id.btn0).performClick()
        ShadowLooper.idleMainLooper()

        // The list's top level shows the folder; clicking its row replaces the list with the
        // folder's contents, which the next wait checks for.
        val list = userData(activity, "m:bookmark").listBookmark.listView
        idleUntil { list.list.any { it.id == folder.id.toInt() } }
        list.nAdapter!!.onItemClickListener.onItemClick(list.nAdapter!!, list, list.list.indexOfFirst { it.id == folder.id.toInt() })
        idleUntil { list.list.any { it.name == "A" } }
        assertEquals(listOf("A"), list.list.map { it.name })
        // Row 0 is A, the only row inside the folder, and clicking it opens its address.
        list.nAdapter!!.onItemClickListener.onItemClick(list.nAdapter!!, list, 0)
        idleUntil { activity.currentFp?.getCurrentPage()?.PAGE_URL == url }
        assertEquals(url, activity.currentFp?.getCurrentPage()?.PAGE_URL)
    }

    @Test
    fun aBookmarkEditedFromItsMenuListsWithItsNewNameAndAddress() {
        val activity = startAtHome()
        Bookmark().apply { name = "E"; type = 2; url = "https://example.test/e"; save() }
        val list = userData(activity, "m:bookmark").listBookmark.listView
        idleUntil { list.list.any { it.name == "E" } }
        // The 编辑 entry opens an edit dialog with the bookmark's url in td1.
        longPressMenu(list.nAdapter!!, list.list.indexOfFirst { it.name == "E" }, "编辑")
        val edit = ShadowDialog.getLatestDialog()
        assertEquals("https://example.test/e", edit.findViewById<TextView>(R.id.td1).text.toString())
        edit.findViewById<TextView>(R.id.td0).text = "E2"
        edit.findViewById<TextView>(R.id.td1).text = "https://example.test/e2"
        edit.findViewById<TextView>(R.id.btn0).performClick()
        ShadowLooper.idleMainLooper()
        // Read straight after the looper runs, with no wait, so the list must be updated within
        // that idle; filtering on E2 and mapping url checks both fields changed and that one row
        // has that name.
        assertEquals(listOf("https://example.test/e2"), list.list.filter { it.name == "E2" }.map { it.url })
    }

    @Test
    fun exportedBookmarksImportBackAsTheSameTree() {
        val activity = startAtHome()
        val folder = Bookmark().apply { name = "F"; type = 15; save() }
        // catalog holds the folder's id, which nests A in F; B keeps the default catalog.
        Bookmark().apply { name = "A"; type = 2; url = "https://example.test/a"; catalog = folder.id.toInt(); save() }
        Bookmark().apply { name = "B"; type = 2; url = "https://example.test/b"; save() }
        val view = userData(activity, "m:bookmark")
        // Constructing CreateBackupsAction is enough to pop a confirm AlertDialog whose message
        // names the export file.
        CreateBackupsAction()
        ShadowLooper.idleMainLooper()
        val confirm = ShadowDialog.getLatestDialog() as AlertDialog
        // The name is cut from the message by its pattern, for example bookmark_123.html; only the
        // positive button writes the file.
        val name = Regex("bookmark_\\d+\\.html").find(confirm.findViewById<TextView>(android.R.id.message).text)!!.value
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        // downloadPath is joined to the name with no separator added, so it has to end with one.
        val file = File(cn.obsavan.apps.data.AppData.downloadPath + name)
        assertTrue(file.exists())

        // Each bookmark becomes a (name, url, parent name) triple in a set, so the fresh ids an
        // import gives don't matter, nor does order; a catalog that finds no record gives null as
        // the parent.
        val tree = { LitePal.findAll(Bookmark::class.java).map { b -> Triple(b.name, b.url, LitePal.find(Bookmark::class.java, b.catalog.toLong())?.name) }.toSet() }
        val before = tree()
        // Deleting every bookmark first makes equality prove that the file alone rebuilds the
        // tree.
        LitePal.deleteAll(Bookmark::class.java)
        // The import function is bound to the bookmark list and then called with the file path.
        ImportBookmarkPathFunction(view.listBookmark)(file.path)
        assertEquals(before, tree())
    }

    @Test
    fun aLoadedPageIsInTheHistoryUntilItIsCleared() {
        val activity = startAtHome()
        val url = "https://example.test/h"
        open(activity, url)
        val web = find(activity.window.decorView, WebView::class.java)!!
        (shadowOf(web).getJavascriptInterface("mbrowser") as WebMx).readyState("complete")
        // The readyState call through the mbrowser interface comes just before the wait, which
        // then needs exactly one HistorySql row for the url, so one load must not record twice.
        idleUntil { LitePal.where("url=?", url).count(HistorySql::class.java) == 1 }
        assertEquals(1, LitePal.where("url=?", url).count(HistorySql::class.java))

        val view = userData(activity, "m:history")
        val history = view.listHistory
        // The history list is the ViewPager's page at index 1, and m:history has to switch to it.
        idleUntil { view.mViewPager.currentItem == 1 }
        idleUntil { history.list.any { it?.url == url } }
        // 删除所有 pops a confirm AlertDialog; its positive button must clear every history row, not
        // just this one, and the shown list must drop the row too.
        longPressMenu(history.nAdapter!!, history.list.indexOfFirst { it?.url == url }, "删除所有")
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(0, LitePal.count(HistorySql::class.java))
        assertTrue(history.list.none { it?.url == url })
    }

    @Test
    fun aHistoryRowPastTheMenuLengthAddsABookmarkWithItsNameAndAddress() {
        val activity = startAtHome()
        val now = System.currentTimeMillis()
        // Times fall by 1 ms per row from now, so p0 is the newest and p11 the oldest.
        for (i in 0 until 12) HistorySql().apply { name = "P$i"; url = "https://example.test/p$i"; type = 2; time = now - i; save() }
        val history = userData(activity, "m:history").listHistory
        // Only rows under the seeded prefix are counted.
        idleUntil { history.list.count { it?.url?.startsWith("https://example.test/p") == true } == 12 }
        // The oldest row is listed last, below as many rows as the row menu has entries.
        longPressMenu(history.nAdapter!!, history.list.indexOfFirst { it?.url == "https://example.test/p11" }, "添加书签")
        // The add dialog is filled from the history row: its name into td0, its url into td1.
        val add = ShadowDialog.getLatestDialog()
        assertEquals("P11", add.findViewById<TextView>(R.id.td0).text.toString())
        assertEquals("https://example.test/p11", add.findViewById<TextView>(R.id.td1).text.toString())
    }

    @Test
    fun aBookmarkAddedToTheHomePageShowsAsATileThatOpensIt() {
        val activity = startAtHome()
        val url = "https://example.test/t"
        Bookmark().apply { name = "T"; type = 2; this.url = url; save() }
        val list = userData(activity, "m:bookmark").listBookmark.listView
        idleUntil { list.list.any { it.name == "T" } }
        // 添加到主页 stores a HomeItemSql row for the bookmark, found here by its url.
        longPressMenu(list.nAdapter!!, list.list.indexOfFirst { it.name == "T" }, "添加到主页")
        assertEquals(1, LitePal.where("url=?", url).count(HomeItemSql::class.java))

        open(activity, "m:home")
        val home = activity.currentFp!!.getCurrentPage() as HomePage
        val count = LitePal.count(HomeItemSql::class.java)
        // The expected count is every stored HomeItemSql row, so the wait holds only once all
        // tiles, not just the new one, are laid out as children.
        idleUntil { home.listView.childCount == count }
        val names = (0 until home.listView.childCount).map { home.listView.getChildAt(it).findViewById<TextView>(R.id.name).text.toString() }
        // The tile is picked by the text of its R.id.name view, and clicking it opens the
        // bookmark's address.
        home.listView.getChildAt(names.indexOf("T")).performClick()
        idleUntil { activity.currentFp?.getCurrentPage()?.PAGE_URL == url }
        assertEquals(url, activity.currentFp?.getCurrentPage()?.PAGE_URL)
    }

    @Test
    fun aFolderAddedToTheHomePageTwiceGivesOneTile() {
        val activity = startAtHome()
        Bookmark().apply { name = "D"; type = 15; save() }
        val list = userData(activity, "m:bookmark").listBookmark.listView
        idleUntil { list.list.any { it.name == "D" } }
        // The second run of the same entry must not add a tile; the count is by name because this
        // folder has no url set.
        repeat(2) { longPressMenu(list.nAdapter!!, list.list.indexOfFirst { it.name == "D" }, "添加到主页") }
        assertEquals(1, LitePal.where("name=?", "D").count(HomeItemSql::class.java))
    }

    @Test
    fun enterInTheSearchBoxKeepsTheBookmarksFiltered() {
        val activity = startAtHome()
        Bookmark().apply { name = "Apple"; type = 2; url = "https://example.test/apple"; save() }
        Bookmark().apply { name = "Pear"; type = 2; url = "https://example.test/pear"; save() }
        val view = userData(activity, "m:bookmark")
        val list = view.listBookmark.listView
        idleUntil { list.list.size == 2 }
        // Enter is sent as a down and an up event, like a real key press, and the list must still
        // hold only Apple once the looper runs.
        view.searchInput.setText("Apple")
        view.searchInput.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
        view.searchInput.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER))
        ShadowLooper.idleMainLooper()
        assertEquals(listOf("Apple"), list.list.map { it.name })
    }

    @Test
    fun theBookmarkEditorMovesTheCheckedBookmarkIntoTheFolderPicked() {
        val activity = startAtHome()
        val folder = Bookmark().apply { name = "F"; type = 15; save() }
        Bookmark().apply { name = "M"; type = 2; url = "https://example.test/m"; save() }
        val list = userData(activity, "m:bookmark").listBookmark.listView
        idleUntil { list.list.any { it.name == "M" } }
        // 排序/批量编辑 starts BookmarkEditorActivity; Robolectric only records started activities, so
        // the test builds one from the recorded intent.
        longPressMenu(list.nAdapter!!, list.list.indexOfFirst { it.name == "M" }, "排序/批量编辑")
        val editor = Robolectric.buildActivity(BookmarkEditorActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        val rows = editor.listView
        // Both rows must be bound to views, not only present in the list, so that
        // findViewHolderForAdapterPosition finds M's holder.
        idleUntil { rows.list.size == 2 && rows.childCount == 2 }
        rows.findViewHolderForAdapterPosition(rows.list.indexOfFirst { it.name == "M" })!!.itemView.findViewById<CheckBox>(R.id.check).performClick()
        // 移动至 in the editor's menu opens a TreeList folder picker like the one the add dialog
        // uses.
        editor.listMenu.onItemClickListener!!(editor.listMenu, editor.listMenu.list.indexOfFirst { it.name == "移动至" })
        ShadowLooper.idleMainLooper()
        val pick = ShadowDialog.getLatestDialog()
        val tree = pick.findViewById<TreeList>(R.id.listView)
        tree.setSel(tree.list.indexOfFirst { it.id == folder.id.toInt() })
        pick.findViewById<TextView>(R.id.btn0).performClick()
        // After the move the editor's list drops M and keeps only the folder, and M's stored
        // catalog becomes the folder's id.
        idleUntil { rows.list.size == 1 }
        assertEquals(folder.id.toInt(), LitePal.where("name=?", "M").findFirst(Bookmark::class.java).catalog)
        assertEquals(listOf("F"), rows.list.map { it.name })
    }
}
