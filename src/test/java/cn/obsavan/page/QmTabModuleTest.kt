/*
 * Opens two TAB面板 pages of one site, one horizontal and one vertical, through a local open() that
 * waits for a QvTabLayout with both tabs. The horizontal form is checked through its tab strip,
 * pager and adapter. The vertical one is checked through its tab list and the frame that shows the
 * chosen child.
 */
package cn.obsavan.page

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cn.obsavan.apps.extend.mk.MKView
import cn.obsavan.apps.extend.mk._manban.TabMainBan.QvTabLayoutH
import cn.obsavan.apps.extend.mk._manban.TabMainBan.QvTabLayoutV
import cn.obsavan.apps.extend.mk.layout.TabMainBan.QvTabLayout
import cn.obsavan.apps.luyou.Mg
import cn.obsavan.ativitity.MainActivity
import cn.obsavan.ativitity.idleUntil
import cn.obsavan.ativitity.startAtHome
import cn.obsavan.page.settings.find
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

// A light site's TAB面板 module shows one tab a child view (its 标题 the tab's title): across the top
// by default, down a list on the left when 方向 is 垂直; picking a tab shows its child.
@RunWith(RobolectricTestRunner::class)
class QmTabModuleTest {

    private lateinit var activity: MainActivity

    /**
     * Unlike openModule, this waits until the module is a QvTabLayout holding both tabs. It takes
     * the module only when the page URL ends with file, so the module of the page opened before is
     * not returned.
     */
    private fun open(id: Long, file: String): QvTabLayout {
        Mg.load("qm:$id?file=$file")
        var tabs: QvTabLayout? = null
        idleUntil {
            val page = activity.currentFp?.getCurrentPage() as? QmPage
            tabs = ((page?.contentView as? MKView)?.child as? QvTabLayout)?.takeIf { page?.PAGE_URL?.endsWith(file) == true }
            // tabs?.tabCount is null until the layout is built, and null == 2 is false, so the
            // wait goes on.
            tabs?.tabCount == 2
        }
        return tabs!!
    }

    /**
     * Text of the TextView that find returns for v, or null when find returns none.
     */
    private fun text(v: View?) = find(v, TextView::class.java)?.text?.toString()

    @Test
    fun aTabPanelShowsEachTabsChild() {
        activity = startAtHome()
        // Both pages share the same two child views and titles; only 方向 differs.
        val views = "视图:[{引用:\"a.e3v\",标题:\"第一\"},{引用:\"b.e3v\",标题:\"第二\"}]"
        val id = lightSite(
            "h.mk" to "{类型:\"TAB面板\",$views}",
            "v.mk" to "{类型:\"TAB面板\",属性:{方向:\"垂直\"},$views}",
            "a.e3v" to "界面 = <布局>线性面板\n>文本框.文本(\"第一页\")</布局>",
            "b.e3v" to "界面 = <布局>线性面板\n>文本框.文本(\"第二页\")</布局>")

        // The horizontal form is the QvTabLayout's first child.
        val h = open(id, "h.mk").getChildAt(0) as QvTabLayoutH
        assertEquals("第一", h.mTab.getTabTitle(0))
        assertEquals("第二", h.mTab.getTabTitle(1))
        ((h.mTab.getChildAt(0) as ViewGroup).getChildAt(1)).performClick()
        idleUntil { h.mPager.currentItem == 1 }
        assertEquals(1, h.mPager.currentItem)
        // The adapter's page info for the current item holds the child view built from b.e3v.
        assertEquals("第二页", text(h.mPagerAdapter.getPageInfo(h.mPager.currentItem).view))

        val v = open(id, "v.mk").getChildAt(0) as QvTabLayoutV
        assertEquals(listOf("第一", "第二"), v.mTabList.list.map { it.name })
        // Before any pick, the frame shows the first tab's child.
        assertEquals("第一页", text(v.mFrame))
        // The list's holder for position 1 is null until its rows are laid out, so the click waits
        // for it.
        idleUntil { v.mTabList.findViewHolderForAdapterPosition(1) != null }
        v.mTabList.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertEquals("第二页", text(v.mFrame))
    }
}
