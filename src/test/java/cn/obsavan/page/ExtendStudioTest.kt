package cn.obsavan.page

import android.app.AlertDialog
import android.content.DialogInterface
import android.widget.EditText
import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.extend.pages.FileEditorView
import cn.obsavan.apps.extend.pages.KrJian
import cn.obsavan.apps.extend.pages.KrMain
import cn.obsavan.apps.extend.kr.editor.CodeEditResult
import cn.obsavan.apps.luyou.Mg
import cn.obsavan.apps.sql.KuoZhanSql
import cn.obsavan.ativitity.idleUntil
import cn.obsavan.ativitity.startAtHome
import cn.obsavan.apps.extend.kr.mk_card.ListCard
import cn.obsavan.apps.extend.mk.MKView
import cn.obsavan.apps.extend.mk._theme.nav.QvNav
import cn.obsavan.page.ivue.listview.ListView
import cn.obsavan.page.ivue.listview.treelist.TreeFileList
import cn.obsavan.page.settings.find
import com.tugoubutu.liulanqi.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.io.File

// The extension studio (qr:<id>) opens an extension's main.eon in KrMain; an edited name is saved
// to the file and to the extension's row.
/** A light site 站 signed [sign] with only its main.eon; the site and its folder. */
fun studioSite(sign: String): Pair<KuoZhanSql, File> {
    val sql = KuoZhanSql().apply { name = "站"; this.sign = sign; type = 1; save() }
    val dir = File(AppData.getExtendPath2(sql.id)).apply { mkdirs() }
    File(dir, "main.eon").writeText("{名称:\"站\",类型:\"轻站\"}")
    return sql to dir
}

@RunWith(RobolectricTestRunner::class)
class ExtendStudioTest {

    @Test
    fun anExtensionOpensInTheStudioAndItsEditedMainEonIsSaved() {
        val activity = startAtHome()
        val sql = KuoZhanSql().apply { name = "旧名"; sign = "s1"; type = 1; save() }
        val main = File(AppData.getExtendPath2(sql.id), "main.eon")
        main.parentFile!!.mkdirs()
        main.writeText("{名称:\"旧名\",标识:\"s1\",类型:\"轻站\",轻站:{主页:\"home.mk\"}}")

        Mg.load("qr:${sql.id}")
        idleUntil { (activity.currentFp?.getCurrentPage() as? ExtendStudio)?.getCurrentKr() is KrMain }
        val studio = activity.currentFp!!.getCurrentPage() as ExtendStudio
        assertEquals("qr:${sql.id}?file=main.eon", studio.PAGE_URL)
        val kr = studio.getCurrentKr() as KrMain
        idleUntil { kr.vConf.listView.childCount > 1 && kr.vConf.listView.list[1].value == "旧名" }
        kr.vConf.listView.getChildAt(1).findViewById<EditText>(R.id.value).setText("新名")
        // ButterKnife's click debounce is re-enabled by a post to the main looper; a post left by an
        // earlier test in this JVM is dropped when Robolectric resets the looper, so enable it here.
        Class.forName("butterknife.internal.DebouncingOnClickListener").getDeclaredField("enabled")
            .apply { isAccessible = true }.setBoolean(null, true)
        studio.requireView().findViewById<android.view.View>(R.id.btnSave).performClick()

        assertTrue(main.readText(), main.readText().contains("名称:\"新名\""))
        assertEquals("新名", org.litepal.LitePal.find(KuoZhanSql::class.java, sql.id).name)
    }

    // A .jian file whose code does not parse: the studio says so and, once confirmed, edits it as text.
    @Test
    fun aJianFileThatDoesNotParseOpensInTheTextEditor() {
        val activity = startAtHome()
        val (sql, dir) = studioSite("s3")
        File(dir, "a.jian").writeText("a = (")

        Mg.load("qr:${sql.id}?file=a.jian")
        idleUntil { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil { (activity.currentFp?.getCurrentPage() as? ExtendStudio)?.getCurrentKr() is FileEditorView }
        assertTrue((activity.currentFp!!.getCurrentPage() as ExtendStudio).getCurrentKr() is FileEditorView)
    }

    // The 轻站 card's 主页 row takes a file picked in the studio's file picker; saved, 运行 opens it.
    @Test
    fun aFilePickedAsTheHomePageIsSavedAndRunOpensIt() {
        val activity = startAtHome()
        val (sql, dir) = studioSite("s5")
        val main = File(dir, "main.eon")
        File(dir, "home.mk").writeText("{类型:\"导航\",属性:{高度:40},数据:[{类型:\"按钮\",图标:\"\"}]}")

        Mg.load("qr:${sql.id}")
        idleUntil { ((activity.currentFp?.getCurrentPage() as? ExtendStudio)?.getCurrentKr() as? KrMain)?.vTypef?.childCount == 1 }
        val studio = activity.currentFp!!.getCurrentPage() as ExtendStudio
        val card = (studio.getCurrentKr() as KrMain).vTypef.getChildAt(0) as ListCard
        idleUntil { card.listView.childCount > 0 }
        card.listView.getChildAt(0).performClick()   // 主页
        val files = find(ShadowDialog.getLatestDialog().window!!.decorView, TreeFileList::class.java)!!
        idleUntil { files.childCount > 0 && files.list.any { it.name == "home.mk" } }
        files.getChildAt(files.list.indexOfFirst { it.name == "home.mk" }).performClick()
        ShadowDialog.getLatestDialog().findViewById<android.view.View>(R.id.btn0).performClick()

        tap(studio, R.id.btnSave)
        // the picker hands back the file's full path
        assertTrue(main.readText(), main.readText().contains("主页:\"${File(dir, "home.mk").path}\""))
        tap(studio, R.id.btnRun)
        idleUntil { ((activity.currentFp?.getCurrentPage() as? QmPage)?.contentView as? MKView)?.child is QvNav }
        assertTrue(((activity.currentFp?.getCurrentPage() as? QmPage)?.contentView as? MKView)?.child is QvNav)
    }

    // A .jian script opened in the visual editor (KrJian) and saved keeps its numbers, strings and
    // expressions, and a line the editor cannot write back (a 循环 on a condition) keeps its own text;
    // the editor adds its class line.
    @Test
    fun aJianScriptWithLiteralsIsSavedUnchangedFromTheVisualEditor() {
        val activity = startAtHome()
        val (sql, dir) = studioSite("s6")
        val code = "变量 价 = 10\n变量 名 = \"苹果\"\n若(价 > 5){\n 价 = 价 + 1.5\n}\n循环(价 < 20){ 价 += 1 }\n返回 名 + 价\n"
        val jian = File(dir, "a.jian").apply { writeText(code) }

        Mg.load("qr:${sql.id}?file=a.jian")
        idleUntil { ((activity.currentFp?.getCurrentPage() as? ExtendStudio)?.getCurrentKr() as? KrJian)?.jianView?.childCount ?: 0 > 1 }
        tap(activity.currentFp!!.getCurrentPage() as ExtendStudio, R.id.btnSave)
        // expressions are written with a space after each item
        assertEquals(("继承 功能类\n" + code).lines(), jian.readText().lines().map { it.trimEnd() })
    }

    // A script shown in the code editor's block view and turned into JS from the type menu is shown
    // as text in the text editor.
    @Test
    fun aScriptTurnedToJsFromTheBlockViewShowsInTheTextEditor() {
        val activity = startAtHome()
        val (sql, dir) = studioSite("s8")
        File(dir, "a.jian").writeText("变量 价 = 10\n")
        Mg.load("qr:${sql.id}?file=a.jian")
        idleUntil { (activity.currentFp?.getCurrentPage() as? ExtendStudio)?.getCurrentKr() is KrJian }
        val kr = (activity.currentFp!!.getCurrentPage() as ExtendStudio).getCurrentKr() as KrJian
        kr.krListener.showItemMenu(CodeEditResult(5, "变量 价 = 10"), null) {}
        val coder = kr.mCoder
        coder.e3tool_click.performClick()
        idleUntil { coder.jianView.childCount > 1 }
        coder.findViewById<android.view.View>(R.id.btnType).performClick()
        ShadowLooper.idleMainLooper()
        val menu = find(ShadowDialog.getLatestDialog().window!!.decorView, ListView::class.java)!!
        menu.nAdapter!!.onItemClickListener.onItemClick(menu.nAdapter, menu, 2)   // JS
        ShadowLooper.idleMainLooper()
        assertEquals(android.view.View.VISIBLE, coder.codeEdit.visibility)
        assertEquals(android.view.View.GONE, coder.jianViewScroll.visibility)
        assertTrue(coder.codeEdit.text.toString().contains("价"))
    }

    // The studio's file tree: a folder tapped open and closed again keeps the tree working; opened
    // once more, a file in it opens in the editor.
    @Test
    fun aFolderOpenedAndClosedInTheFileTreeStillOpensItsFile() {
        val activity = startAtHome()
        val (sql, dir) = studioSite("s7")
        File(dir, "view").mkdirs()
        File(dir, "view/a.txt").writeText("文本")

        Mg.load("qr:${sql.id}")
        idleUntil { (activity.currentFp?.getCurrentPage() as? ExtendStudio)?.getCurrentKr() is KrMain }
        val studio = activity.currentFp!!.getCurrentPage() as ExtendStudio
        val tree = studio.listFile
        val row = { name: String -> tree.findViewHolderForAdapterPosition(tree.list.indexOfFirst { it.name == name }) }
        for (name in listOf("view", "view", "view", "a.txt")) {
            idleUntil { row(name) != null }
            row(name)!!.itemView.performClick()
            ShadowLooper.idleMainLooper()
        }
        assertEquals(listOf("res", "view", "a.txt", "main.eon"), tree.list.map { it.name })
        idleUntil { studio.getCurrentKr() is FileEditorView }
        assertEquals("qr:${sql.id}?file=view/a.txt", studio.PAGE_URL)
        assertTrue(studio.getCurrentKr() is FileEditorView)
    }

    // The studio of an extension that is not there shows its error; back is left to the page.
    @Test
    fun backOnTheStudioOfAMissingExtensionIsLeftToThePage() {
        val activity = startAtHome()
        Mg.load("qr:99999")
        idleUntil { activity.currentFp?.getCurrentPage() is ExtendStudio }
        assertEquals(false, (activity.currentFp!!.getCurrentPage() as ExtendStudio).goBack())
    }

    // ButterKnife's click debounce is re-enabled by a post to the main looper that a looper reset may
    // drop (see above), so it is enabled before each tap.
    private fun tap(studio: ExtendStudio, id: Int) {
        Class.forName("butterknife.internal.DebouncingOnClickListener").getDeclaredField("enabled")
            .apply { isAccessible = true }.setBoolean(null, true)
        studio.requireView().findViewById<android.view.View>(id).performClick()
    }
}
