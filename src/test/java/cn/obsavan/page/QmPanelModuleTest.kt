/*
 * Each test stores a light site through site(), which also starts the activity at home. It then
 * opens one .mk page with openModule and casts the built module to its expected view type. The
 * checks read the module's children and their layout parameters, the rows a tag block adds, and
 * the inputs and result area of a search panel after a button tap.
 */
package cn.obsavan.page

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import cn.obsavan.apps.extend.mk._theme.nav.QvNav
import cn.obsavan.apps.extend.mk.layout.XianXingMianBan.QvXianXingMianBan
import cn.obsavan.apps.extend.mk.layout.biaoqianji.QvBiaoQianKuai
import cn.obsavan.apps.extend.mk.layout.sousuo.QvSouSuoMianBan
import cn.obsavan.ativitity.MainActivity
import cn.obsavan.ativitity.idleUntil
import cn.obsavan.ativitity.startAtHome
import cn.obsavan.page.settings.find
import cn.obsavan.utils.dp
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.tugoubutu.liulanqi.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

// A light site's panel modules, each the .mk its page opens: a linear panel lays out its child
// views (a nav module and an .e3v view), a tag block shows one titled row per item of its data, a
// search panel shows its inputs and buttons and a button shows its view with the typed values.
@RunWith(RobolectricTestRunner::class)
class QmPanelModuleTest {

    /**
     * Set by site(), so site() has to run before open() in every test.
     */
    private lateinit var activity: MainActivity

    /**
     * Starts the activity first, because openModule reads the current page from it, then writes
     * the site and returns its id.
     */
    private fun site(vararg files: Pair<String, String>): Long {
        activity = startAtHome()
        return lightSite(*files)
    }

    private fun open(id: Long, file: String) = openModule(activity, id, file)

    @Test
    fun aLinearPanelLaysOutItsChildViews() {
        // The first view refers to nav.mk with 权重 2; the second, text.e3v, sets no weight.
        val id = site(
            "panel.mk" to "{类型:\"线性面板\",属性:{方向:\"水平\"},视图:[{引用:\"nav.mk\",权重:2},{引用:\"text.e3v\"}]}",
            "nav.mk" to "{类型:\"导航\",属性:{高度:40},数据:[{类型:\"按钮\",图标:\"\"}]}",
            "text.e3v" to "界面 = <布局>文本框.文本(\"面板文本\")</布局>")
        val panel = open(id, "panel.mk") as QvXianXingMianBan
        // 方向 水平 gives a horizontal LinearLayout.
        assertEquals(LinearLayout.HORIZONTAL, panel.orientation)
        assertEquals(2, panel.childCount)
        // Children keep the order of the 视图 list: the nav comes first and carries 权重 as its
        // LinearLayout weight.
        val nav = panel.getChildAt(0) as QvNav
        assertEquals(2f, (nav.layoutParams as LinearLayout.LayoutParams).weight)
        // find searches the second child for a TextView, so the check does not depend on how the
        // .e3v view nests its text box.
        assertEquals("面板文本", find(panel.getChildAt(1), TextView::class.java)!!.text.toString())
    }

    @Test
    fun aLinearPanelTakesSpacingWithASpaceAfterTheComma() {
        val id = site(
            "panel.mk" to "{类型:\"线性面板\",属性:{方向:\"水平\"},视图:[{引用:\"nav.mk\",外距:\"4, 8\"}]}",
            "nav.mk" to "{类型:\"导航\",属性:{高度:40},数据:[{类型:\"按钮\",图标:\"\"}]}")
        val panel = open(id, "panel.mk") as QvXianXingMianBan
        val lp = panel.getChildAt(0).layoutParams as LinearLayout.LayoutParams
        // Two values spread as left/right then top/bottom: "4, 8" gives left 4, top 8, right 4,
        // bottom 8, each converted with .dp.
        assertEquals(listOf(4.dp, 8.dp, 4.dp, 8.dp), listOf(lp.leftMargin, lp.topMargin, lp.rightMargin, lp.bottomMargin))
    }

    @Test
    fun aTagBlockShowsARowPerItem() {
        // The block's 数据 is script text that defines 表项 as two items. Each item becomes one row
        // titled by its 标题, whose body is item.e3v run with that item's fields, so 源 reads "a" or
        // "b".
        val id = site(
            "tags.mk" to "{类型:\"标签块\",属性:{视图:\"item.e3v\"},数据:['变量 表项 = [{标题:\"甲\",源:\"a\"},{标题:\"乙\",源:\"b\"}]']}",
            "item.e3v" to "界面 = <布局>文本框.文本(源)</布局>")
        val block = open(id, "tags.mk") as QvBiaoQianKuai
        // Rows are added after the module first shows, so the wait is on mRoot's child count.
        idleUntil { block.mRoot.childCount == 2 }
        val rows = (0 until block.mRoot.childCount).map { block.mRoot.getChildAt(it) }
        assertEquals(listOf("甲", "乙"), rows.map { it.findViewById<TextView>(R.id.name).text.toString() })
        // frame holds the row's item.e3v view; in the second row it shows that item's 源.
        val frame = rows[1].findViewById<ViewGroup>(R.id.frame)
        assertEquals("b", find(frame, TextView::class.java)!!.text.toString())

        // Tapping hidediv hides that row's frame.
        rows[1].findViewById<View>(R.id.hidediv).performClick()
        assertEquals(View.GONE, frame.visibility)
    }

    @Test
    fun aSearchPanelShowsItsViewWithTheTypedValue() {
        // The one input binds its text to the variable 词; the button 查 runs result.e3v, which
        // shows 词.
        val id = site(
            "search.mk" to "{类型:\"搜索面板\",输入框:[{标题:\"关键词\",变量名:\"词\"}],按钮:[{标题:\"查\",视图:\"result.e3v\"}]}",
            "result.e3v" to "界面 = <布局>文本框.文本(词)</布局>")
        val panel = open(id, "search.mk") as QvSouSuoMianBan
        // The input's 标题 becomes the TextInputLayout hint.
        assertEquals("关键词", find(panel.divEditor, TextInputLayout::class.java)!!.hint.toString())
        // Buttons are added to listBtn after opening; the wait is for the single one.
        idleUntil { panel.listBtn.childCount == 1 }
        assertEquals("查", panel.listBtn.getChildAt(0).findViewById<TextView>(R.id.name).text.toString())

        // The typed value is read when the button is tapped, so setText has to come before
        // performClick; the result view then appears in divResult.
        find(panel.divEditor, TextInputEditText::class.java)!!.setText("猫")
        panel.listBtn.getChildAt(0).performClick()
        assertEquals("猫", find(panel.divResult, TextView::class.java)!!.text.toString())
    }
}
