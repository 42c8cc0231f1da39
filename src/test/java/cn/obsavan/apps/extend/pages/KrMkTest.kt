package cn.obsavan.apps.extend.pages

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import cn.obsavan.apps.extend.e3.e3v.EvTextView
import cn.obsavan.apps.extend.mk._ev.EvCard
import cn.obsavan.apps.extend.mk._theme.nav.NavModule
import cn.obsavan.ativitity.MainActivity
import cn.obsavan.ativitity.QrEvLayoutActivity
import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.luyou.Mg
import cn.obsavan.ativitity.idleUntil
import cn.obsavan.ativitity.startAtHome
import cn.obsavan.page.ExtendStudio
import cn.obsavan.page.lightSite
import cn.obsavan.page.studioSite
import cn.obsavan.page.openModule
import cn.obsavan.page.ivue.listview.treelist.TreeFileList
import cn.obsavan.apps.extend.mk._manban.gundong.QrGunDongMianBan
import cn.obsavan.extend.studio.mk._layout.gundong.QvGunMianban
import cn.obsavan.page.ivue.listview.ListView
import cn.obsavan.page.settings.find
import android.widget.TextView
import com.tugoubutu.liulanqi.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.io.File

// A module file opened in the studio edits in KrMk; the type picked from its menus opens its attribute
// panel and is saved in the file.
@RunWith(RobolectricTestRunner::class)
class KrMkTest {

    private fun list(v: View?): ListView? {
        if (v is ListView) return v
        if (v is ViewGroup) for (i in 0 until v.childCount) list(v.getChildAt(i))?.let { return it }
        return null
    }

    private fun pick(index: Int) {
        val dialog = ShadowDialog.getLatestDialog()
        val lv = list(dialog.window!!.decorView)!!
        // The menu may show fewer rows than it holds, as on a short screen: the row is
        // scrolled into view, as a user would.
        lv.scrollToPosition(index)
        idleUntil { lv.findViewHolderForAdapterPosition(index) != null }
        lv.findViewHolderForAdapterPosition(index)!!.itemView.performClick()
        ShadowLooper.idleMainLooper()
    }

    // A light site's a.mk ([mk]) opened in the studio as a 自定义 module; its layout's edit button
    // starts the layout editor (the intent it starts).
    private fun openLayoutEditor(sign: String, mk: String): Triple<MainActivity, EvCard, Intent> {
        val activity = startAtHome()
        val (sql, dir) = studioSite(sign)
        File(dir, "a.mk").writeText(mk)

        Mg.load("qr:${sql.id}?file=a.mk")
        idleUntil { ((activity.currentFp?.getCurrentPage() as? ExtendStudio)?.getCurrentKr() as? KrMk)?.jiekou is EvCard }
        val card = ((activity.currentFp!!.getCurrentPage() as ExtendStudio).getCurrentKr() as KrMk).jiekou as EvCard
        card.evView.findViewById<View>(R.id.btnEdit).performClick()
        ShadowLooper.idleMainLooper()
        return Triple(activity, card, Shadows.shadowOf(activity).nextStartedActivity)
    }

    // Light site [id]'s a.mk opened in the studio, its type chosen in KrMk from the menus' rows [picks].
    private fun chooseType(activity: MainActivity, id: Long, vararg picks: Int): Pair<ExtendStudio, KrMk> {
        Mg.load("qr:$id?file=a.mk")
        idleUntil { (activity.currentFp?.getCurrentPage() as? ExtendStudio)?.getCurrentKr() is KrMk }
        val studio = activity.currentFp!!.getCurrentPage() as ExtendStudio
        val kr = studio.getCurrentKr() as KrMk
        idleUntil { kr.mXinxi.listView.childCount > 0 }
        kr.mXinxi.listView.getChildAt(0).performClick()
        ShadowLooper.idleMainLooper()
        picks.forEach { pick(it) }
        return studio to kr
    }

    private fun save(studio: ExtendStudio) {
        // ButterKnife's click debounce is re-enabled by a post to the main looper; a post left by an
        // earlier test in this JVM is dropped when Robolectric resets the looper, so enable it here.
        Class.forName("butterknife.internal.DebouncingOnClickListener").getDeclaredField("enabled")
            .apply { isAccessible = true }.setBoolean(null, true)
        studio.requireView().findViewById<View>(R.id.btnSave).performClick()
    }

    @Test
    fun aModuleTypeChosenInKrMkIsSaved() {
        val activity = startAtHome()
        val (sql, dir) = studioSite("s2")
        val mk = File(dir, "a.mk").apply { writeText("{}") }

        val (studio, kr) = chooseType(activity, sql.id, 4, 0)   // 主题, 导航
        // the type's attribute panel is shown under the info card
        assertTrue(kr.jiekou is NavModule && kr.mRoot.childCount > 1)
        save(studio)
        assertTrue(mk.readText(), mk.readText().contains("类型:\"导航\""))
    }

    // A 滚动面板 made in KrMk, its two 视图 rows picked in the file picker, opens once saved with both views.
    @Test
    fun aScrollPanelMadeInKrMkOpensWithItsViews() {
        val activity = startAtHome()
        val id = lightSite("a.mk" to "{}", "text.e3v" to "界面 = <布局>文本框.文本(\"滚动文本\")</布局>",
            "nav.mk" to "{类型:\"导航\",属性:{高度:40},数据:[{类型:\"按钮\",图标:\"\"}]}")
        val (studio, kr) = chooseType(activity, id, 1, 4)   // 布局, 滚动面板
        for (name in listOf("text.e3v", "nav.mk")) {
            (kr.jiekou as QrGunDongMianBan).childPanel().btnAdd.performClick()
            val files = find(ShadowDialog.getLatestDialog().window!!.decorView, TreeFileList::class.java)!!
            idleUntil { files.childCount > 0 && files.list.any { it.name == name } }
            files.getChildAt(files.list.indexOfFirst { it.name == name }).performClick()
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn0).performClick()
        }
        save(studio)
        val panel = openModule(activity, id, "a.mk") as QvGunMianban
        assertEquals(2, panel.mRoot.childCount)
        assertEquals("滚动文本", find(panel.mRoot.getChildAt(0), TextView::class.java)!!.text.toString())
    }

    // A file picked for a module's view is saved by its path inside the site, not this device's
    // absolute path.
    @Test
    fun aFilePickedInKrMkIsSavedByItsPathInTheSite() {
        val activity = startAtHome()
        val id = lightSite("a.mk" to "{}", "text.e3v" to "界面 = <布局>文本框.文本(\"滚动文本\")</布局>")
        val (studio, kr) = chooseType(activity, id, 1, 4)   // 布局, 滚动面板
        (kr.jiekou as QrGunDongMianBan).childPanel().btnAdd.performClick()
        val files = find(ShadowDialog.getLatestDialog().window!!.decorView, TreeFileList::class.java)!!
        idleUntil { files.childCount > 0 && files.list.any { it.name == "text.e3v" } }
        files.getChildAt(files.list.indexOfFirst { it.name == "text.e3v" }).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn0).performClick()
        save(studio)
        val mk = File(AppData.getExtendPath2(id), "a.mk")
        idleUntil { mk.readText().contains("text.e3v") }
        assertTrue(mk.readText(), mk.readText().contains("text.e3v") && !mk.readText().contains(AppData.getExtendPath2(id)))
    }

    // A 自定义 module's layout opens in the layout editor (QrEvLayoutActivity); the layout it closes
    // with comes back to the module.
    @Test
    fun aCustomModulesLayoutOpensInTheLayoutEditorAndComesBack() {
        val (activity, card, intent) = openLayoutEditor("s4", "{类型:\"自定义\"}")
        assertEquals(QrEvLayoutActivity::class.java.name, intent.component!!.className)

        val editor = Robolectric.buildActivity(QrEvLayoutActivity::class.java, intent).setup().get()
        ShadowLooper.idleMainLooper()
        val layout = editor.root.getLayoutData()
        assertTrue(layout, layout.contains("线性面板"))
        editor.finish()
        Shadows.shadowOf(activity).receiveResult(intent, Shadows.shadowOf(editor).resultCode, Shadows.shadowOf(editor).resultIntent)
        ShadowLooper.idleMainLooper()
        assertEquals(layout, card.evView.CODE)
    }

    // In the layout editor a tapped view shows its attributes in the panel; a text edited there (in
    // the dialog's value box) is kept in the layout the editor hands back.
    @Test
    fun aTextEditedInTheLayoutEditorIsKept() {
        val (_, _, intent) = openLayoutEditor("s7", "{类型:\"自定义\",界面:\"线性面板\\n>文本框.文本(\\\"旧\\\")\"}")
        val editor = Robolectric.buildActivity(QrEvLayoutActivity::class.java, intent).setup().get()
        ShadowLooper.idleMainLooper()

        find(editor.root.contentFrame, EvTextView::class.java)!!.performClick()
        val attrs = editor.root.attrView.attrList
        val row = (0 until attrs.childCount).map { attrs.getChildAt(it) as TextView }.first { it.text.startsWith("文本") }
        row.performClick()
        ShadowLooper.idleMainLooper()
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.ft0).visibility)
        dialog.findViewById<TextView>(R.id.td0).text = "新\""
        dialog.findViewById<View>(R.id.btn0).performClick()
        ShadowLooper.idleMainLooper()
        val layout = editor.root.getLayoutData()
        assertTrue(layout, layout.contains("文本(\"新\\\"\")"))
        // The text, quote included, comes back when the layout is loaded again.
        editor.root.loadLayout(layout, editor.data)
        ShadowLooper.idleMainLooper()
        assertEquals("新\"", find(editor.root.contentFrame, EvTextView::class.java)!!.text.toString())
    }
}
