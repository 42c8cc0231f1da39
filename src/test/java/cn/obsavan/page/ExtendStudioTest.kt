package cn.obsavan.page

import android.app.AlertDialog
import android.content.DialogInterface
import android.widget.EditText
import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.extend.pages.FileEditorView
import cn.obsavan.apps.extend.pages.KrMain
import cn.obsavan.apps.luyou.Mg
import cn.obsavan.apps.sql.KuoZhanSql
import cn.obsavan.ativitity.idleUntil
import cn.obsavan.ativitity.startAtHome
import com.tugoubutu.liulanqi.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import java.io.File

// The extension studio (qr:<id>) opens an extension's main.eon in KrMain; an edited name is saved
// to the file and to the extension's row.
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
        val sql = KuoZhanSql().apply { name = "站"; sign = "s3"; type = 1; save() }
        val dir = File(AppData.getExtendPath2(sql.id)).apply { mkdirs() }
        File(dir, "main.eon").writeText("{名称:\"站\",类型:\"轻站\"}")
        File(dir, "a.jian").writeText("a = (")

        Mg.load("qr:${sql.id}?file=a.jian")
        idleUntil { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil { (activity.currentFp?.getCurrentPage() as? ExtendStudio)?.getCurrentKr() is FileEditorView }
        assertTrue((activity.currentFp!!.getCurrentPage() as ExtendStudio).getCurrentKr() is FileEditorView)
    }
}
