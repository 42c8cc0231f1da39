package cn.obsavan.apps.extend.pages

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.extend.e3.e3v.EvTextView
import cn.obsavan.apps.extend.mk._ev.EvCard
import cn.obsavan.apps.extend.mk._theme.nav.NavModule
import cn.obsavan.ativitity.MainActivity
import cn.obsavan.ativitity.QrEvLayoutActivity
import cn.obsavan.apps.luyou.Mg
import cn.obsavan.apps.sql.KuoZhanSql
import cn.obsavan.ativitity.idleUntil
import cn.obsavan.ativitity.startAtHome
import cn.obsavan.page.ExtendStudio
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
        val sql = KuoZhanSql().apply { name = "站"; this.sign = sign; type = 1; save() }
        val dir = File(AppData.getExtendPath2(sql.id)).apply { mkdirs() }
        File(dir, "main.eon").writeText("{名称:\"站\",类型:\"轻站\"}")
        File(dir, "a.mk").writeText(mk)

        Mg.load("qr:${sql.id}?file=a.mk")
        idleUntil { ((activity.currentFp?.getCurrentPage() as? ExtendStudio)?.getCurrentKr() as? KrMk)?.jiekou is EvCard }
        val card = ((activity.currentFp!!.getCurrentPage() as ExtendStudio).getCurrentKr() as KrMk).jiekou as EvCard
        card.evView.findViewById<View>(R.id.btnEdit).performClick()
        ShadowLooper.idleMainLooper()
        return Triple(activity, card, Shadows.shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun aModuleTypeChosenInKrMkIsSaved() {
        val activity = startAtHome()
        val sql = KuoZhanSql().apply { name = "站"; sign = "s2"; type = 1; save() }
        val dir = File(AppData.getExtendPath2(sql.id)).apply { mkdirs() }
        File(dir, "main.eon").writeText("{名称:\"站\",类型:\"轻站\"}")
        val mk = File(dir, "a.mk").apply { writeText("{}") }

        Mg.load("qr:${sql.id}?file=a.mk")
        idleUntil { (activity.currentFp?.getCurrentPage() as? ExtendStudio)?.getCurrentKr() is KrMk }
        val studio = activity.currentFp!!.getCurrentPage() as ExtendStudio
        val kr = studio.getCurrentKr() as KrMk
        idleUntil { kr.mXinxi.listView.childCount > 0 }
        kr.mXinxi.listView.getChildAt(0).performClick()
        ShadowLooper.idleMainLooper()
        pick(4)   // 主题
        pick(0)   // 导航
        // the type's attribute panel is shown under the info card
        assertTrue(kr.jiekou is NavModule && kr.mRoot.childCount > 1)
        // ButterKnife's click debounce is re-enabled by a post to the main looper; a post left by an
        // earlier test in this JVM is dropped when Robolectric resets the looper, so enable it here.
        Class.forName("butterknife.internal.DebouncingOnClickListener").getDeclaredField("enabled")
            .apply { isAccessible = true }.setBoolean(null, true)
        studio.requireView().findViewById<View>(R.id.btnSave).performClick()
        assertTrue(mk.readText(), mk.readText().contains("类型:\"导航\""))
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
        dialog.findViewById<TextView>(R.id.td0).text = "新"
        dialog.findViewById<View>(R.id.btn0).performClick()
        ShadowLooper.idleMainLooper()
        val layout = editor.root.getLayoutData()
        assertTrue(layout, layout.contains("文本(\"新\")"))
    }
}
