/*
 * Tests the extension list page and the batch manager against KuoZhanSql and ExtendGroupSql rows
 * that each test saves. The tests cover moving an extension into a group, sharing it as a zip
 * file, moving rows to the top and deleting them in the batch manager, adding groups in the group
 * manager, and searching with a chosen sort. extendListTab is the shared entry point: it waits for
 * the page adapter to hold the tab, switches the view pager to it and returns that tab's list.
 */
package cn.obsavan.page.settings

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.LinearLayout
import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.sql.ExtendGroupSql
import cn.obsavan.apps.sql.KuoZhanSql
import cn.obsavan.ativitity.MainActivity
import cn.obsavan.ativitity.idleUntil
import cn.obsavan.ativitity.startAtHome
import cn.obsavan.ativitity.tapInDialog
import cn.obsavan.page.ivue.listview.ListView
import cn.nr19.u.view.list.list_ed.EdListView
import com.tugoubutu.liulanqi.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.litepal.LitePal
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.util.zip.ZipInputStream

/** Opens m:extend-list on its type tab [tab] (1 轻站, 2 插件) and gives its list. */
fun extendListTab(activity: MainActivity, tab: Int): Pair<FvExtend, ListView> {
    open(activity, "m:extend-list")
    val fv = find(activity.window.decorView, FvExtend::class.java)!!
    // The pager's page list fills after the page opens; tab has to be a valid index before
    // currentItem is set.
    idleUntil { fv.nPageAdapter.list.size > tab }
    fv.mViewPager.currentItem = tab
    // The list is looked up by R.id.listView inside the chosen tab's own view.
    return fv to fv.nPageAdapter.list[tab].view.findViewById(R.id.listView)
}

// m:extend-list's groups (首页 tab) and m:set-extend-batch.
@RunWith(RobolectricTestRunner::class)
class FvExtendTest {

    @Test
    fun anExtensionMovedToAGroupListsUnderThatGroupOnTheHomeTab() {
        val activity = startAtHome()
        // save gives the group its id, which is later compared with the extension's groupId.
        val group = ExtendGroupSql().apply { name = "组A"; save() }
        val sql = KuoZhanSql().apply { name = "站A"; sign = "SA"; type = 1; save() }
        val (fv, list) = extendListTab(activity, 1)  // 轻站
        idleUntil { list.list.any { it.name == "站A" } }

        // The long-press menu's 分组 entry opens a list of groups; 组A is picked and btn0 confirms.
        longPressMenu(list.nAdapter!!, list.list.indexOfFirst { it.name == "站A" }, "分组")
        tapInDialog("组A")
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn0).performClick()
        ShadowLooper.idleMainLooper()
        // The extension is reloaded from the database, so the move must have been saved, not just
        // shown.
        assertEquals(group.id, LitePal.find(KuoZhanSql::class.java, sql.id).groupId)

        fv.mViewPager.currentItem = 0  // 首页: the groups
        val groups = fv.groupList!!
        idleUntil { groups.list.any { it.title == "组A" } }
        val pos = groups.list.indexOfFirst { it.title == "组A" }
        // Clicking the group row expands it; the expanded row is a LinearLayout whose child 1 is a
        // ListView of the group's members.
        groups.itemAdapter!!.onItemClickListener.onItemClick(groups.itemAdapter, groups, pos)
        // The cast chain yields null until the row is laid out and its inner list has items.
        idleUntil { ((groups.layoutManager!!.findViewByPosition(pos) as? LinearLayout)?.getChildAt(1) as? ListView)?.list?.isNotEmpty() == true }
        val inGroup = (groups.layoutManager!!.findViewByPosition(pos) as LinearLayout).getChildAt(1) as ListView
        assertTrue(inGroup.list.map { it.name }.toString(), inGroup.list.any { it.name == "站A" })
    }

    @Test
    fun sharingAnExtensionStartsTheShareChooserWithItsFile() {
        val activity = startAtHome()
        val sql = KuoZhanSql().apply { name = "站S"; sign = "SS"; type = 1; save() }
        // The extension's folder holds main.eon, which the share packs into the file.
        File(AppData.getExtendPath2(sql.id), "main.eon").apply { parentFile!!.mkdirs(); writeText("名称:站S") }
        val (_, list) = extendListTab(activity, 1)  // 轻站
        idleUntil { list.list.any { it.name == "站S" } }

        longPressMenu(list.nAdapter!!, list.list.indexOfFirst { it.name == "站S" }, "分享")
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        ShadowLooper.idleMainLooper()
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps the send intent, and the file's URI is that intent's EXTRA_STREAM.
        val uri = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("站S.mkz", uri.lastPathSegment)
        // The file is read from tmpPath as a zip, and its first entry must be main.eon.
        ZipInputStream(File(AppData.tmpPath, "站S.mkz").inputStream()).use { assertEquals("main.eon", it.nextEntry?.name) }
    }

    @Test
    fun theBatchManagerMovesTheSelectedToTheTopAndDeletesThem() {
        val activity = startAtHome()
        // The table is cleared so that only the three rows below are listed.
        LitePal.deleteAll(KuoZhanSql::class.java)
        // azTime is 1, 2 and 3 in list order, so 甲 comes first by azTime.
        for ((i, n) in listOf("甲", "乙", "丙").withIndex()) KuoZhanSql().apply { name = n; sign = n; type = 4; azTime = i + 1L; save() }
        open(activity, "m:set-extend-batch")
        val fv = find(activity.window.decorView, FvExtendBatchManager::class.java)!!
        idleUntil { fv.listView.list.size == 3 }
        val a = fv.listView.nAdapter!!
        a.onItemClickListener.onItemClick(a, fv.listView, 2)  // 丙
        // selSize counts the selected rows; here the click selects the row rather than opening it.
        idleUntil { fv.selSize == 1 }
        fv.ttSel.performClick()  // move to top
        // Moving 丙 to the top keeps 甲 and 乙 in their order after it.
        assertEquals(listOf("丙", "甲", "乙"), fv.listView.list.map { it.name })

        fv.btnDel.performClick()
        ShadowLooper.idleMainLooper()
        (ShadowDialog.getLatestDialog() as android.app.AlertDialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        // Both the list and the table, read by azTime, lose 丙 and keep 甲 then 乙.
        assertEquals(listOf("甲", "乙"), fv.listView.list.map { it.name })
        assertEquals(listOf("甲", "乙"), LitePal.order("azTime asc").find(KuoZhanSql::class.java).map { it.name })
    }

    // 分组管理 in the more menu: groups added there are listed, in rows with their drag handle, when it
    // opens again.
    @Test
    fun groupsAddedInTheGroupManagerAreListedWhenItOpensAgain() {
        val (fv, _) = extendListTab(startAtHome(), 1)
        // Each call opens the more menu, clicks its 分组管理 row and returns the dialog that opens.
        fun groupManager(): android.app.Dialog {
            fv.btnMore.performClick()
            ShadowLooper.idleMainLooper()
            val menu = find(ShadowDialog.getLatestDialog().window!!.decorView, EdListView::class.java)!!
            menu.nAdapter!!.onItemClickListener.onItemClick(menu.nAdapter, menu, menu.list.indexOfFirst { it.name == "分组管理" })
            ShadowLooper.idleMainLooper()
            return ShadowDialog.getLatestDialog()
        }
        val manager = groupManager()
        for (name in listOf("常用组", "其它组")) {
            // btnAdd opens an input dialog; td0 takes the name and btn0 adds the group.
            manager.findViewById<View>(R.id.btnAdd).performClick()
            ShadowLooper.idleMainLooper()
            val input = ShadowDialog.getLatestDialog()
            input.findViewById<EditText>(R.id.td0).setText(name)
            input.findViewById<View>(R.id.btn0).performClick()
            ShadowLooper.idleMainLooper()
        }
        // btnComplete closes the manager, and the next groupManager call opens a fresh one.
        manager.findViewById<View>(R.id.btnComplete).performClick()
        val list = find(groupManager().window!!.decorView, ListView::class.java)!!
        // View holders exist only for laid-out rows; once position 1 has one, both groups are
        // shown.
        idleUntil { list.findViewHolderForAdapterPosition(1) != null }
        assertEquals(listOf("常用组", "其它组"), (0..1).map { list.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.name).text.toString() })
    }

    private fun pluginList(activity: MainActivity): Pair<FvExtend, ListView> {
        // Saves two type 4 rows with azTime 1 and 2.
        for ((i, n) in listOf("a站", "b站").withIndex()) KuoZhanSql().apply { name = n; sign = n; type = 4; azTime = i + 1L; save() }
        val (fv, list) = extendListTab(activity, 2)  // 插件
        // Only names ending in 站 are counted, so other rows on the tab do not affect the wait.
        idleUntil { list.list.count { it.name.endsWith("站") } == 2 }
        return fv to list
    }

    // The search runs on the main thread in the chosen order (the type lists reload off it, racing
    // their load-more).
    @Test
    fun theSearchListsTheMatchingExtensionsInTheChosenSortOrder() {
        val (fv, _) = pluginList(startAtHome())
        fv.findViewById<View>(R.id.btnSort).performClick()
        // 名称升序 sets the order before any search text is entered.
        tapInDialog("名称升序")
        fv.btnSearch.performClick()
        // Both names contain 站, and the ascending order puts a站 first.
        fv.tdSearch.text = "站"
        assertEquals(listOf("a站", "b站"), fv.listSearch.list.map { it.name })
        // The results update on each text change, with no idle in between.
        fv.tdSearch.text = "b站"
        assertEquals(listOf("b站"), fv.listSearch.list.map { it.name })
    }
}
