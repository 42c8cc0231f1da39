package cn.obsavan.page

import cn.obsavan.apps.luyou.Mg
import cn.obsavan.ativitity.idleUntil
import cn.obsavan.ativitity.startAtHome
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.URLEncoder

// m:video opens the video page, which hands the address to the player.
@RunWith(RobolectricTestRunner::class)
class VideoPageTest {

    @Test
    fun anAddressOpenedAsVideoReachesThePlayer() {
        val activity = startAtHome()
        val address = "http://127.0.0.1:9/a.mp4"
        Mg.load("m:video?url=" + URLEncoder.encode(address, "utf-8") + "&name=片")
        idleUntil { (activity.currentFp?.getCurrentPage() as? VideoPage)?.mRoot?.dkPlayer != null }
        val page = activity.currentFp!!.getCurrentPage() as VideoPage
        assertEquals(address, page.mRoot!!.dkPlayer!!.nUrl)
        assertEquals("片", page.mRoot!!.ttTitle.text.toString())
    }
}
