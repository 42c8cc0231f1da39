package cn.obsavan.apps.utils

import android.net.Uri
import android.widget.TextView
import cn.obsavan.apps.sql.KuoZhanSql
import cn.obsavan.ativitity.idleUntil
import cn.obsavan.ativitity.startAtHome
import cn.obsavan.page.ivue.listview.ListView
import cn.obsavan.page.settings.FvExtend
import cn.obsavan.page.settings.find
import cn.obsavan.page.settings.open
import com.tugoubutu.liulanqi.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.litepal.LitePal
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

// Extensions: an .mkz (a zip with a main.eon) installs as MainActivity.loadFile opens it, lists on
// m:extend-list, and the share code the app makes of it installs it again.
@RunWith(RobolectricTestRunner::class)
class ExtendUtilsTest {

    private fun mkz(): File = File(RuntimeEnvironment.getApplication().cacheDir, "t.mkz").apply {
        ZipOutputStream(outputStream()).use {
            it.putNextEntry(ZipEntry("main.eon"))
            it.write("{名称:\"测试插件\",版本:1,类型:\"插件\",标识:\"TESTPLUGIN\"}".toByteArray())
        }
    }

    private fun installed() = LitePal.where("sign=?", "TESTPLUGIN").findFirst(KuoZhanSql::class.java)

    @Test
    fun anMkzOpenedByTheAppInstallsAndListsUnderItsType() {
        val activity = startAtHome()
        activity.loadFile("mkz", Uri.fromFile(mkz()))
        idleUntil { installed() != null }
        assertEquals("测试插件", installed()!!.name)

        open(activity, "m:extend-list")
        val fv = find(activity.window.decorView, FvExtend::class.java)!!
        idleUntil { fv.nPageAdapter.list.size > 2 }
        fv.mViewPager.currentItem = 2  // 插件
        val list = fv.nPageAdapter.list[2].view.findViewById<ListView>(R.id.listView)
        idleUntil { list.list.any { it.name == "测试插件" } }
        assertTrue(list.list.any { it.name == "测试插件" })
    }

    @Test
    fun theShareCodeOfAnExtensionInstallsItAgain() {
        val activity = startAtHome()
        activity.loadFile("mkz", Uri.fromFile(mkz()))
        idleUntil { installed() != null }
        ExtendUtils.packShort(installed()!!.id)
        ShadowLooper.idleMainLooper()
        val code = ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString()
        assertTrue(code, code.startsWith("==Φ"))
        LitePal.deleteAll(KuoZhanSql::class.java, "sign=?", "TESTPLUGIN")

        var ok: Boolean? = null
        ExtendUtils.install(code) { ok = it }
        idleUntil { installed() != null }
        assertEquals(true, ok)
        assertEquals("测试插件", installed()!!.name)
    }
}
