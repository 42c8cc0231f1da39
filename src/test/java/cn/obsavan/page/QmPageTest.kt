/*
 * Drives the app from its home screen. Each test stores a light-site extension record and writes
 * its main.eon and pages into the extension's folder. It then loads a qm: address through Mg and
 * polls with idleUntil until the current page is a QmPage with content, and finally checks the
 * page's URL and the texts its views show.
 */
package cn.obsavan.page

import cn.obsavan.apps.data.AppData
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import cn.obsavan.apps.extend.mk.MKView
import com.tugoubutu.liulanqi.R
import cn.obsavan.apps.luyou.Mg
import cn.obsavan.apps.sql.KuoZhanSql
import cn.obsavan.ativitity.idleUntil
import cn.obsavan.ativitity.startAtHome
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

// A light-site extension opens as a qm: page, which shows the page its main.eon names as 主页 (an
// .e3v script module building its view); a keyword typed in a module page's search box opens its 搜索页.
@RunWith(RobolectricTestRunner::class)
class QmPageTest {

    /**
     * Collects the text of every TextView under v, depth first in child order; views of other
     * kinds add nothing, so a layout holding one text box yields a one-item list.
     */
    private fun texts(v: View): List<String> =
        if (v is TextView) listOf(v.text.toString())
        else if (v is ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) } else emptyList()

    @Test
    fun aLightSiteOpensAndShowsItsModule() {
        val activity = startAtHome()
        val sql = KuoZhanSql().apply { name = "小站"; sign = "site"; type = 1; save() }
        // The folder is named from sql.id, which is read only after save() has run on the record.
        File(AppData.getExtendPath2(sql.id)).apply {
            mkdirs()
            File(this, "main.eon").writeText("{名称:\"小站\",类型:\"轻站\",轻站:{主页:\"home.e3v\"}}")
            File(this, "home.e3v").writeText("界面 = <布局>线性面板.宽度(-1)\n>文本框.文本(\"你好 轻站\")</布局>")
        }
        Mg.load("qm:${sql.id}")
        // Polls until the current fragment's page is a QmPage whose contentView is set; the as?
        // casts keep the check false instead of throwing while the page is still loading.
        idleUntil { (activity.currentFp?.getCurrentPage() as? QmPage)?.contentView != null }
        val page = activity.currentFp!!.getCurrentPage() as QmPage
        // Loading qm:<id> with no file ends on the 主页 named in main.eon, and the page's URL
        // records it as a file parameter.
        assertEquals("qm:${sql.id}?file=home.e3v", page.PAGE_URL)
        assertEquals(listOf("你好 轻站"), texts(page.contentView as View))
    }

    @Test
    fun aLightSitesSearchOpensItsSearchPageWithTheKeyword() {
        val activity = startAtHome()
        val sql = KuoZhanSql().apply { name = "搜站"; sign = "sosite"; type = 1; save() }
        File(AppData.getExtendPath2(sql.id)).apply {
            mkdirs()
            File(this, "main.eon").writeText("{名称:\"搜站\",类型:\"轻站\",轻站:{主页:\"home.mk\",搜索页:\"so.e3v\"}}")
            File(this, "home.mk").writeText("{类型:\"导航\",属性:{高度:40}}")
            File(this, "so.e3v").writeText("界面 = <布局>线性面板.宽度(-1)\n>文本框.文本(\"搜索:\" + KEY)</布局>")
        }
        Mg.load("qm:${sql.id}")
        // The home here is an .mk module, so the wait is for MKView to have built its child, not
        // only for the content view.
        idleUntil { ((activity.currentFp?.getCurrentPage() as? QmPage)?.contentView as? MKView)?.child != null }
        val home = (activity.currentFp!!.getCurrentPage() as QmPage).contentView as MKView
        // The test expects the search button to be visible for this site, whose main.eon names a
        // 搜索页.
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.btnSearch).visibility)
        // The order matters: the button opens the search box, then the keyword is typed into
        // tdSearch and submitted with ttSearchBtn.
        home.findViewById<View>(R.id.btnSearch).performClick()
        home.findViewById<EditText>(R.id.tdSearch).setText("猫")
        home.findViewById<View>(R.id.ttSearchBtn).performClick()
        // The search page opens as a QmPage whose URL ends in the 搜索页 file, which tells it apart
        // from the home page.
        idleUntil { (activity.currentFp?.getCurrentPage() as? QmPage)?.PAGE_URL?.endsWith("so.e3v") == true }
        val so = activity.currentFp!!.getCurrentPage() as QmPage
        // so.e3v joins 搜索: with KEY, so this text shows the typed keyword reached the script as
        // KEY.
        assertEquals(listOf("搜索:猫"), texts(so.contentView as View))
    }
}
