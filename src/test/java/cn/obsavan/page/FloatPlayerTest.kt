/*
 * Robolectric tests that open the video page or the floating player through Mg.load and then use
 * idleUntil to wait for asynchronous setup to finish. Floating state is read from FloatPlayerUtils
 * (isShowing, container, player), which the page, the player's buttons and these tests all share.
 * Each test starts from the home page with startAtHome, so it does not depend on the page left by
 * another test.
 */
package cn.obsavan.page

import android.view.KeyEvent
import android.view.View
import cn.obsavan.apps.luyou.Mg
import cn.obsavan.apps.utils.FloatPlayerUtils
import cn.obsavan.ativitity.idleUntil
import cn.obsavan.ativitity.startAtHome
import com.tugoubutu.liulanqi.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowSettings

// The player's 后台 button moves its player into the floating window; the default mode takes it back.
// Back leaves the player's full screen before it leaves the page.
@RunWith(RobolectricTestRunner::class)
class FloatPlayerTest {

    @Test
    fun thePlayerFloatsAndComesBack() {
        ShadowSettings.setCanDrawOverlays(true) // the user has allowed overlay windows
        val activity = startAtHome()
        Mg.load("m:video?url=http://127.0.0.1:9/a.mp4&name=片")
        // mRoot and its dkPlayer exist only once the page has loaded, so the test waits for them
        // before reading them.
        idleUntil { (activity.currentFp?.getCurrentPage() as? VideoPage)?.mRoot?.dkPlayer != null }
        val view = (activity.currentFp!!.getCurrentPage() as VideoPage).mRoot!!
        val player = view.dkPlayer!!

        view.findViewById<View>(R.id.btnBackTask).performClick()
        // The parent is compared by identity, so the wait ends only when this same player view has
        // moved into the floating container, not merely when a window is showing.
        idleUntil { FloatPlayerUtils.isShowing() && player.parent != null && player.parent === FloatPlayerUtils.container }
        assertTrue(FloatPlayerUtils.isShowing())
        assertSame(FloatPlayerUtils.container, player.parent)

        view.findViewById<View>(R.id.modeDf).performClick()
        idleUntil { !FloatPlayerUtils.isShowing() }
        // Coming back puts the player into the page's frameDf, and the floating window closes.
        assertSame(view.frameDf, player.parent)
        assertFalse(FloatPlayerUtils.isShowing())
    }

    @Test
    fun backLeavesFullScreenAndKeepsThePage() {
        val activity = startAtHome()
        Mg.load("m:video?url=http://127.0.0.1:9/a.mp4&name=片")
        idleUntil { (activity.currentFp?.getCurrentPage() as? VideoPage)?.mRoot?.dkPlayer != null }
        val page = activity.currentFp!!.getCurrentPage() as VideoPage
        val player = page.mRoot!!.dkPlayer!!

        player.findViewById<View>(R.id.btnFullScreen).performClick()
        idleUntil { player.isFullScreen }
        assertTrue(player.isFullScreen)
        // Back is sent through the activity's onKeyDown as a key press, and idling the looper lets
        // any posted work run before the checks.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        ShadowLooper.idleMainLooper()
        assertFalse(player.isFullScreen)
        // The same page instance is still current, because this back press was used up by leaving
        // full screen.
        assertSame(page, activity.currentFp!!.getCurrentPage())
    }

    // m:fvideo plays an address in the floating window; the window's exit button closes it.
    @Test
    fun anAddressOpenedAsFloatingVideoPlaysAndExits() {
        ShadowSettings.setCanDrawOverlays(true)
        startAtHome()
        Mg.load("m:fvideo?url=http://127.0.0.1:9/b.mp4&name=片")
        idleUntil { FloatPlayerUtils.isShowing() && FloatPlayerUtils.player?.parent === FloatPlayerUtils.container }
        val player = FloatPlayerUtils.player!!
        // nUrl holds the url query parameter exactly as it was given.
        assertEquals("http://127.0.0.1:9/b.mp4", player.nUrl)

        player.findViewById<View>(R.id.btnExit2).performClick()
        idleUntil { !FloatPlayerUtils.isShowing() }
        assertFalse(FloatPlayerUtils.isShowing())
        // Exiting also clears the shared player reference, so the next floating video starts with
        // none.
        assertNull(FloatPlayerUtils.player)
    }
}
