/*
 * A small .mkz is written to the cache directory and installed through MainActivity.loadFile. Each
 * test then waits until a KuoZhanSql row with the sign TESTPLUGIN exists. From there the tests
 * list the extension, turn it off, export it, or turn it into a share code. In the reinstall cases
 * the row is deleted and the extension is installed again from the code or the exported file. The
 * last test turns ad filtering off, opens m:set-ad and cancels the prompt that appears.
 */
package cn.obsavan.apps.utils

import android.app.AlertDialog
import android.content.DialogInterface
import android.net.Uri
import android.view.View
import cn.nr19.u.view.list.list_ed.EdListView
import cn.obsavan.apps.conf.AppConfigUtils
import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.luyou.Mg
import android.widget.TextView
import cn.obsavan.apps.sql.KuoZhanSql
import cn.obsavan.ativitity.idleUntil
import cn.obsavan.ativitity.startAtHome
import cn.obsavan.page.settings.extendListTab
import cn.obsavan.page.settings.find
import cn.obsavan.page.settings.open
import com.tugoubutu.liulanqi.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.litepal.LitePal
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.util.concurrent.TimeUnit
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

// Extensions: an .mkz (a zip with a main.eon) installs as MainActivity.loadFile opens it, lists on
// m:extend-list, and the share code the app makes of it installs it again.
@RunWith(RobolectricTestRunner::class)
class ExtendUtilsTest {

    /**
     * The zip holds a single main.eon entry. Its 名称 and 标识 values are what the tests look for:
     * 测试插件 in the lists and TESTPLUGIN as the stored sign. use closes the stream, which writes the
     * zip's central directory; without it the file would not read as a zip.
     */
    private fun mkz(): File = File(RuntimeEnvironment.getApplication().cacheDir, "t.mkz").apply {
        ZipOutputStream(outputStream()).use {
            it.putNextEntry(ZipEntry("main.eon"))
            it.write("{名称:\"测试插件\",版本:1,类型:\"插件\",标识:\"TESTPLUGIN\"}".toByteArray())
        }
    }

    /**
     * This stays null until the install has written the row. It serves both as the wait condition
     * and as the way to read the stored fields.
     */
    private fun installed() = LitePal.where("sign=?", "TESTPLUGIN").findFirst(KuoZhanSql::class.java)

    @Test
    fun anMkzOpenedByTheAppInstallsAndListsUnderItsType() {
        val activity = startAtHome()
        activity.loadFile("mkz", Uri.fromFile(mkz()))
        idleUntil { installed() != null }
        assertEquals("测试插件", installed()!!.name)

        val (_, list) = extendListTab(activity, 2)  // 插件
        // The tab's list can fill after the tab opens, so the test waits for the entry before
        // asserting on it.
        idleUntil { list.list.any { it.name == "测试插件" } }
        assertTrue(list.list.any { it.name == "测试插件" })
    }

    @Test
    fun anMkzOpenedFromAFileIsStillThereAfterItInstalls() {
        val activity = startAtHome()
        val file = mkz()
        activity.loadFile("mkz", Uri.fromFile(file))
        idleUntil { installed() != null }
        // Installing reads the chosen file but must not delete or move it.
        assertTrue(file.exists())
    }

    @Test
    fun theShareCodeOfAnExtensionInstallsItAgain() {
        val activity = startAtHome()
        activity.loadFile("mkz", Uri.fromFile(mkz()))
        idleUntil { installed() != null }
        // packShort shows the code in a dialog rather than returning it, so the code is read from
        // that dialog's message view.
        ExtendUtils.packShort(installed()!!.id)
        ShadowLooper.idleMainLooper()
        val code = ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString()
        assertTrue(code, code.startsWith("==Φ"))
        // Deleting the row makes installed() null again. The wait below then passes only once
        // install has written the row afresh from the code.
        LitePal.deleteAll(KuoZhanSql::class.java, "sign=?", "TESTPLUGIN")

        var ok: Boolean? = null
        ExtendUtils.install(code) { ok = it }
        idleUntil { installed() != null }
        assertEquals(true, ok)
        assertEquals("测试插件", installed()!!.name)
    }

    // The long-press menu of m:extend-list: 启用 turns the installed plugin off, and 导出文件 writes
    // an .mkz that installs the plugin back.
    @Test
    fun theLongPressMenuDisablesAndExportsAnInstalledExtension() {
        val activity = startAtHome()
        activity.loadFile("mkz", Uri.fromFile(mkz()))
        idleUntil { installed() != null }
        val (_, list) = extendListTab(activity, 2)  // 插件
        idleUntil { list.list.any { it.name == "测试插件" } }

        fun tapInMenu(name: String) {
            // This long-presses the plugin's row and finds the EdListView in the dialog that
            // opens. It then scrolls the named entry into view so that it has a holder, and clicks
            // that holder's view.
            list.layoutManager!!.findViewByPosition(list.list.indexOfFirst { it.name == "测试插件" })!!.performLongClick()
            ShadowLooper.idleMainLooper()
            val menu = find(ShadowDialog.getLatestDialog().window!!.decorView, EdListView::class.java)!!
            val i = menu.list.indexOfFirst { it.name == name }
            menu.scrollToPosition(i)  // the menu is taller than the test screen
            // The short timed idle lets the scroll settle. findViewHolderForAdapterPosition
            // returns null for a position that has not been laid out.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            menu.findViewHolderForAdapterPosition(i)!!.itemView.performClick()
            ShadowLooper.idleMainLooper()
        }
        assertTrue(installed()!!.enable)
        // The extension starts enabled, and one tap on 启用 leaves enable false.
        tapInMenu("启用")
        assertFalse(installed()!!.enable)

        tapInMenu("导出文件")
        // btn0 confirms the export dialog. The file is named after the extension's 名称 and is
        // written under AppData.downloadPath, which is where the next line looks.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn0).performClick()
        val out = File(AppData.downloadPath + File.separator + "测试插件.mkz")
        assertTrue(out.exists())
        // Removing the row first proves that the reinstall that follows comes from the exported
        // file.
        LitePal.deleteAll(KuoZhanSql::class.java, "sign=?", "TESTPLUGIN")
        activity.loadFile("mkz", Uri.fromFile(out))
        idleUntil { installed() != null }
        assertEquals("测试插件", installed()!!.name)
    }

    // m:set-ad with ad filtering off asks to turn it on first; 取消 leaves it off and the page unopened.
    @Test
    fun cancellingTheAdFilterPromptLeavesItOff() {
        val activity = startAtHome()
        // With the flag off, m:set-ad shows its enable prompt instead of opening the page straight
        // away.
        AppConfigUtils.adblockEnabled = false
        Mg.load("m:set-ad")
        idleUntil { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        // Idling after the cancel click runs any posted work before the flag and the current page
        // are checked.
        ShadowLooper.idleMainLooper()
        assertFalse(AppConfigUtils.adblockEnabled)
        assertNotEquals("m:set-ad", activity.currentFp?.getCurrentPage()?.PAGE_URL)
    }
}
