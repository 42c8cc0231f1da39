/*
 * Opens m:video with a URL-encoded address and a name through Mg, then waits for the VideoPage's
 * player. It checks the address and title the player holds, and that its gesture overlay stays
 * shown across back-to-back slides.
 */
package cn.obsavan.page

import android.os.Looper
import android.view.View
import cn.obsavan.apps.luyou.Mg
import cn.obsavan.dkplayer.view.GestureControlView
import cn.obsavan.ativitity.idleUntil
import cn.obsavan.ativitity.startAtHome
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.URLEncoder
import java.time.Duration

// m:video opens the video page, which hands the address to the player.
@RunWith(RobolectricTestRunner::class)
class VideoPageTest {

    @Test
    fun anAddressOpenedAsVideoReachesThePlayer() {
        val activity = startAtHome()
        val address = "http://127.0.0.1:9/a.mp4"
        // The address is URL-encoded so its own ':' and '/' stay inside the url parameter; name is
        // passed as it is.
        Mg.load("m:video?url=" + URLEncoder.encode(address, "utf-8") + "&name=片")
        idleUntil { (activity.currentFp?.getCurrentPage() as? VideoPage)?.mRoot?.dkPlayer != null }
        val page = activity.currentFp!!.getCurrentPage() as VideoPage
        assertEquals(address, page.mRoot!!.dkPlayer!!.nUrl)
        assertEquals("片", page.mRoot!!.ttTitle.text.toString())
    }

    @Test
    fun aSlideStartedWhileTheLastOneFadesKeepsItsOverlay() {
        val activity = startAtHome()
        Mg.load("m:video?url=" + URLEncoder.encode("http://127.0.0.1:9/a.mp4", "utf-8") + "&name=片")
        idleUntil { (activity.currentFp?.getCurrentPage() as? VideoPage)?.mRoot?.dkPlayer != null }
        // The gesture overlay is picked from the controller's direct children by its type.
        val controller = (activity.currentFp!!.getCurrentPage() as VideoPage).mRoot!!.dkPlayer!!.controller
        val gesture = (0 until controller.childCount).map { controller.getChildAt(it) }
            .filterIsInstance<GestureControlView>().first()
        // A slide ends and the next one starts before the 300 ms fade is over.
        gesture.onStartSlide()
        // The stop starts the fade, and the next start comes before that fade can end.
        gesture.onStopSlide()
        gesture.onStartSlide()
        // Waiting 500 ms runs past the 300 ms fade, so the checks see the overlay after any
        // pending fade has had its time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertEquals(View.VISIBLE, gesture.centerContainer.visibility)
        assertEquals(1f, gesture.centerContainer.alpha)
    }
}
