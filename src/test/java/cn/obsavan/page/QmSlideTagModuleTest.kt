package cn.obsavan.page

import android.view.View
import android.widget.TextView
import cn.obsavan.apps.extend.mk.data.HuanDeng.MkvHuanDeng
import cn.obsavan.apps.extend.mk.data.LiuBiaoQian.QvLiuBiaoQian
import cn.obsavan.apps.luyou.Mg
import cn.obsavan.ativitity.MainActivity
import cn.obsavan.ativitity.idleUntil
import cn.obsavan.ativitity.startAtHome
import cn.obsavan.page.ivue.listview.TagListView
import cn.obsavan.page.settings.find
import cn.wellalix.page.web.WebPage
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

// A light site's 幻灯片 and 流标签 pages: the module's 数据 rows (as the editor writes them, name:value)
// give its 表项, which it shows; a tap on an item opens its 地址 (a q: address, the site's own page).
@RunWith(RobolectricTestRunner::class)
class QmSlideTagModuleTest {

    private lateinit var activity: MainActivity

    private fun open(file: String, mk: String): View {
        activity = startAtHome()
        return openModule(activity, lightSite(file to mk), file)
    }

    // A slideshow whose one item, 第一张, opens next.mk of the same site: the site's id, the module and the item's caption.
    private fun openSlideshow(): Triple<Long, MkvHuanDeng, TextView> {
        activity = startAtHome()
        val id = lightSite("slide.mk" to "{类型:\"幻灯片\",属性:{样式:\"默认\",高度:120},数据:[表项:[{标题:\"第一张\",地址:\"q:next\"}]]}",
            "next.mk" to "{类型:\"H5阅读框\",属性:{body:\"<p>下一页</p>\"}}")
        val slide = openModule(activity, id, "slide.mk") as MkvHuanDeng
        var caption: TextView? = null
        idleUntil { caption = find(slide, TextView::class.java); caption != null }
        return Triple(id, slide, caption!!)
    }

    @Test
    fun aSlideshowShowsItsItemsAndATapOpensItsAddress() {
        val (id, _, caption) = openSlideshow()
        assertEquals("第一张", caption.text.toString())

        // A q: address gains .mk and opens that file of the same site as a page of its own.
        (caption.parent as View).performClick()
        idleUntil { (activity.currentFp?.getCurrentPage() as? QmPage)?.PAGE_URL == "qm:$id?file=next.mk" }
        assertEquals("qm:$id?file=next.mk", activity.currentFp?.getCurrentPage()?.PAGE_URL)
        assertEquals(null, shadowOf(activity).peekNextStartedActivity())
    }

    // A tap while the slideshow reloads still opens the tapped page's address.
    @Test
    fun aSlideshowOpensATappedPageWhileItReloads() {
        val (id, slide, caption) = openSlideshow()

        slide.onLoad(null)
        (caption.parent as View).performClick()
        idleUntil { (activity.currentFp?.getCurrentPage() as? QmPage)?.PAGE_URL == "qm:$id?file=next.mk" }
        assertEquals("qm:$id?file=next.mk", activity.currentFp?.getCurrentPage()?.PAGE_URL)
    }

    @Test
    fun aTagFlowShowsItsItemsAndATapOpensItsAddress() {
        val url = "http://127.0.0.1:1/tag"
        val tags = open("tags.mk", "{类型:\"流标签\",数据:[表项:[{标题:\"标签一\",地址:\"$url\"},{标题:\"标签二\",地址:\"q:b\"}]]}") as QvLiuBiaoQian
        val flow = find(tags, TagListView::class.java)!!
        idleUntil { flow.childCount == 2 }
        val first = flow.getChildAt(0)
        assertEquals("标签一", find(first, TextView::class.java)!!.text.toString())

        first.performClick()
        idleUntil { (activity.currentFp?.getCurrentPage() as? WebPage)?.PAGE_URL == url }
        assertEquals(url, (activity.currentFp?.getCurrentPage() as WebPage).PAGE_URL)
    }

    // A quote in the address stays part of the address that the tap opens.
    @Test
    fun aTagFlowOpensAnAddressWithAQuote() {
        val url = "http://127.0.0.1:1/tag?q=\"a\""
        val tags = open("tags.mk", "{类型:\"流标签\",数据:[表项:[{标题:\"标签一\",地址:\"${url.replace("\"", "\\\"")}\"}]]}") as QvLiuBiaoQian
        val flow = find(tags, TagListView::class.java)!!
        idleUntil { flow.childCount == 1 }

        flow.getChildAt(0).performClick()
        idleUntil { activity.currentFp?.getCurrentPage() is WebPage }
        assertEquals(url, (activity.currentFp?.getCurrentPage() as? WebPage)?.PAGE_URL)
    }

    // An item without a title shows no tag; a tap on the next tag still opens that tag's own address.
    @Test
    fun aTagFlowOpensTheTappedItemAfterAnUntitledOne() {
        val url = "http://127.0.0.1:1/tag"
        val tags = open("tags.mk", "{类型:\"流标签\",数据:[表项:[{地址:\"$url/none\"},{标题:\"标签二\",地址:\"$url\"}]]}") as QvLiuBiaoQian
        val flow = find(tags, TagListView::class.java)!!
        idleUntil { flow.childCount == 1 }

        flow.getChildAt(0).performClick()
        idleUntil { activity.currentFp?.getCurrentPage() is WebPage }
        assertEquals(url, (activity.currentFp?.getCurrentPage() as WebPage).PAGE_URL)
    }

    // A 点击表项 event takes a tap in place of opening the address; its code sees the item's fields.
    @Test
    fun aTagFlowsItemEventRunsOnATap() {
        val url = "http://127.0.0.1:1/tag"
        val tags = open("tags.mk", "{类型:\"流标签\",数据:[表项:[{标题:\"标签一\",地址:\"$url\"}]]," +
            "事件:[{名称:\"点击表项\",操作:'打开(地址 + \"/event\")'}]}") as QvLiuBiaoQian
        val flow = find(tags, TagListView::class.java)!!
        idleUntil { flow.childCount == 1 }

        flow.getChildAt(0).performClick()
        idleUntil { activity.currentFp?.getCurrentPage() is WebPage }
        assertEquals("$url/event", (activity.currentFp?.getCurrentPage() as WebPage).PAGE_URL)
    }
}
