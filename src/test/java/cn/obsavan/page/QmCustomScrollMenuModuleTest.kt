package cn.obsavan.page

import android.widget.TextView
import cn.obsavan.apps.extend.mk._ev.QvEv
import cn.obsavan.apps.extend.mk._theme.menu.QvListView
import cn.obsavan.apps.extend.mk._theme.nav.QvNav
import cn.obsavan.ativitity.MainActivity
import cn.obsavan.ativitity.idleUntil
import cn.obsavan.ativitity.startAtHome
import cn.obsavan.extend.studio.mk._layout.gundong.QvGunMianban
import cn.obsavan.extend.studio.mk._theme.menu.QvMenu
import cn.obsavan.page.settings.find
import cn.wellalix.page.web.WebPage
import com.tugoubutu.liulanqi.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

// The module kinds the editor makes as 自定义, 滚动面板 and 菜单, each the .mk a light site's page
// opens: a custom module shows its 界面, a scroll panel stacks its 视图 (a child module set up once the
// panel has loaded), a menu shows a cell per item of its 数据 and a tap runs the item's 点击.
@RunWith(RobolectricTestRunner::class)
class QmCustomScrollMenuModuleTest {

    private lateinit var activity: MainActivity

    private fun open(file: String, vararg files: Pair<String, String>): Any {
        activity = startAtHome()
        return openModule(activity, lightSite(*files), file)
    }

    @Test
    fun aCustomModuleShowsItsLayout() {
        val custom = open("custom.mk", "custom.mk" to """{类型:"自定义",界面:"文本框.文本(\"自定义文本\")"}""") as QvEv
        assertEquals("自定义文本", find(custom, TextView::class.java)!!.text.toString())
    }

    @Test
    fun aScrollPanelStacksItsViews() {
        val panel = open("scroll.mk",
            "scroll.mk" to """{类型:"滚动面板",属性:{方向:"垂直"},视图:["text.e3v","nav.mk"]}""",
            "text.e3v" to "界面 = <布局>文本框.文本(\"滚动文本\")</布局>",
            "nav.mk" to "{类型:\"导航\",属性:{高度:40},数据:[{类型:\"按钮\",图标:\"\"}]}") as QvGunMianban
        assertEquals(2, panel.mRoot.childCount)
        assertEquals("滚动文本", find(panel.mRoot.getChildAt(0), TextView::class.java)!!.text.toString())
        val nav = panel.mRoot.getChildAt(1) as QvNav
        idleUntil { nav.childCount == 1 }
        assertEquals(1, nav.childCount)
    }

    @Test
    fun aMenuShowsItsItemsAndATapRunsItsClick() {
        val url = "http://127.0.0.1:1/menu"
        val menu = open("menu.mk", "menu.mk" to
            """{类型:"菜单",属性:{行数:1,列数:2},数据:[{标题:"甲",点击:'打开("$url")'},{标题:"乙"}]}""") as QvMenu
        val list = find(menu, QvListView::class.java)!!
        idleUntil { list.findViewHolderForAdapterPosition(1) != null }
        val cells = (0..1).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
        assertEquals(listOf("甲", "乙"), cells.map { it.findViewById<TextView>(R.id.标题).text.toString().trim() })

        cells[0].performClick()
        idleUntil { (activity.currentFp?.getCurrentPage() as? WebPage)?.PAGE_URL == url }
        assertEquals(url, (activity.currentFp?.getCurrentPage() as WebPage).PAGE_URL)
    }

    @Test
    fun aMenuWithoutALineCountShowsEveryItem() {
        val menu = open("menu.mk", "menu.mk" to """{类型:"菜单",属性:{},数据:[{标题:"甲"},{标题:"乙"}]}""") as QvMenu
        val list = find(menu, QvListView::class.java)!!
        idleUntil { list.findViewHolderForAdapterPosition(1) != null }
        assertTrue(list.height > 0)
        assertEquals(listOf("甲", "乙"), (0..1).map {
            list.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.标题).text.toString().trim() })
    }

    // A menu without a set height is as high as its rows: four items in two columns stand as high as
    // two items in one.
    @Test
    fun aMenuIsAsHighAsItsRows() {
        activity = startAtHome()
        val id = lightSite(
            "wide.mk" to """{类型:"菜单",属性:{列数:2},数据:[{标题:"甲"},{标题:"乙"},{标题:"丙"},{标题:"丁"}]}""",
            "narrow.mk" to """{类型:"菜单",属性:{},数据:[{标题:"甲"},{标题:"乙"}]}""")
        val wide = openModule(activity, id, "wide.mk") as QvMenu
        val narrow = openModule(activity, id, "narrow.mk") as QvMenu
        idleUntil { (wide.layoutParams?.height ?: 0) > 0 && (narrow.layoutParams?.height ?: 0) > 0 }
        assertEquals(narrow.layoutParams.height, wide.layoutParams.height)
    }
}
