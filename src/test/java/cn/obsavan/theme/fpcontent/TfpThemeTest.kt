/*
 * Writes a theme extension to disk, sets it as the default theme, then starts the app and checks
 * the layout: the current container is a Tfp whose TFpContent gets a bottomNav, with the home page
 * shown. The theme's files sit in a folder named by getMd5 of Q followed by the record id, so the
 * record is saved first to get that id. Clicking the bar's one button must flip
 * AppConfigUtils.noImage.
 */
package cn.obsavan.theme.fpcontent

import cn.obsavan.apps.conf.AppConfigUtils
import cn.obsavan.apps.extend.mk._theme.nav.QvNavBtn
import cn.obsavan.apps.sql.KuoZhanSql
import cn.obsavan.ativitity.idleUntil
import cn.obsavan.ativitity.startAtHome
import cn.obsavan.page.HomePage
import cn.obsavan.page.fv.SetDefaultThemeAction
import cn.obsavan.utils.DimenUtils
import cn.wellalix.widget.listview.ListItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

// A theme extension set as the default theme lays out the app at the next start: its bottom bar (a
// nav module) under the home page; the bar's button runs its script, an app command (M.无图模式).
@RunWith(RobolectricTestRunner::class)
class TfpThemeTest {

    @Test
    fun aDefaultThemeShowsItsBarAndItsButtonRunsAnAppCommand() {
        val sql = KuoZhanSql().apply { name = "我的主题"; sign = "mytheme"; type = 2; save() }
        File(RuntimeEnvironment.getApplication().filesDir, "qm/kuozhan/" + DimenUtils.getMd5("Q${sql.id}")).apply {
            mkdirs()
            // main.eon names nav.mk as the bar, and nav.mk declares one button with the given
            // click script.
            File(this, "main.eon").writeText("{名称:\"我的主题\",类型:\"主题\",主题:{底栏:\"nav.mk\"}}")
            File(this, "nav.mk").writeText("{类型:\"导航\",属性:{高度:48},数据:[{类型:\"按钮\",图标:\"\",点击:'M.无图模式()'}]}")
        }
        // invoke(0) runs the action for the item holding the record's id; it comes before
        // startAtHome so the theme is read at start.
        SetDefaultThemeAction(ListItem(sql.id.toInt(), "我的主题")).invoke(0)

        val activity = startAtHome()
        val fp = activity.currentFp as Tfp
        val content = fp.getContentFragment() as TFpContent
        idleUntil { content.bottomNav != null }
        assertTrue(fp.getCurrentPage() is HomePage)
        val nav = content.bottomNav!!.nav
        // One button in nav.mk's data gives one child in the nav.
        assertEquals(1, nav.childCount)

        val before = AppConfigUtils.noImage
        (nav.getChildAt(0) as QvNavBtn).performClick()
        // Comparing with the value read before the click works whichever state the setting starts
        // in.
        idleUntil { AppConfigUtils.noImage != before }
        assertEquals(!before, AppConfigUtils.noImage)
    }
}
