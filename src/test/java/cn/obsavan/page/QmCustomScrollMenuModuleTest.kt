package cn.obsavan.page

import android.widget.TextView
import cn.obsavan.apps.extend.mk._ev.QvEv
import cn.obsavan.ativitity.MainActivity
import cn.obsavan.ativitity.startAtHome
import cn.obsavan.page.settings.find
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

// The module kinds the editor makes as 自定义, 滚动面板 and 菜单, each the .mk a light site's page
// opens: a custom module shows its 界面.
@RunWith(RobolectricTestRunner::class)
class QmCustomScrollMenuModuleTest {

    private lateinit var activity: MainActivity

    private fun open(file: String, vararg files: Pair<String, String>): Any {
        activity = startAtHome()
        return openModule(activity, lightSite(*files), file)
    }

    @Test
    fun aCustomModuleShowsItsLayout() {
        val custom = open("custom.mk", "custom.mk" to """{类型:"自定义",界面:"文本框.文本(\"自定义文本\")"}""") as QvEv
        assertEquals("自定义文本", find(custom, TextView::class.java)!!.text.toString())
    }
}
