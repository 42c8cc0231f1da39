/*
 * Opens the web settings page, checks that its 无图模式 switch starts off, turns it on through the
 * list's checkListener, then opens a web address and checks that the WebView it gets has
 * blockNetworkImage set.
 */
package cn.obsavan.page.settings

import android.webkit.WebView
import cn.nr19.u.view.list.list_ed.EdListView
import cn.obsavan.ativitity.idleUntil
import cn.obsavan.ativitity.startAtHome
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

// Settings (m:setup → set-web): a switch turned on its page is what the next web page uses.
@RunWith(RobolectricTestRunner::class)
class WebSettingsPageTest {

    @Test
    fun noImageModeTurnedOnInWebSettingsBlocksImagesInTheNextPage() {
        val activity = startAtHome()
        open(activity, "m:set-web")
        // The list is the first EdListView inside the WebSettingsPage, found in two steps.
        val list = find(find(activity.window.decorView, WebSettingsPage::class.java)!!, EdListView::class.java)!!
        idleUntil { list.list.any { it.name == "无图模式" } }
        val row = list.list.indexOfFirst { it.name == "无图模式" }
        // The row's value is a string read with toBoolean, so any text other than true counts as
        // off.
        assertFalse(list.list[row].value.toBoolean())
        list.nAdapter!!.checkListener!!(true, row)

        open(activity, "https://example.test/p")
        assertTrue(find(activity.window.decorView, WebView::class.java)!!.settings.blockNetworkImage)
    }
}
