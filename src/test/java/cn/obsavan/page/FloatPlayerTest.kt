package cn.obsavan.page

import android.view.View
import cn.obsavan.apps.luyou.Mg
import cn.obsavan.apps.utils.FloatPlayerUtils
import cn.obsavan.ativitity.idleUntil
import cn.obsavan.ativitity.startAtHome
import com.tugoubutu.liulanqi.R
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowSettings

// The player's 后台 button moves its player into the floating window; the default mode takes it back.
@RunWith(RobolectricTestRunner::class)
class FloatPlayerTest {

    @Test
    fun thePlayerFloatsAndComesBack() {
        ShadowSettings.setCanDrawOverlays(true) // the user has allowed overlay windows
        val activity = startAtHome()
        Mg.load("m:video?url=http://127.0.0.1:9/a.mp4&name=片")
        idleUntil { (activity.currentFp?.getCurrentPage() as? VideoPage)?.mRoot?.dkPlayer != null }
        val view = (activity.currentFp!!.getCurrentPage() as VideoPage).mRoot!!
        val player = view.dkPlayer!!

        view.findViewById<View>(R.id.btnBackTask).performClick()
        idleUntil { FloatPlayerUtils.isShowing() && player.parent != null && player.parent === FloatPlayerUtils.container }
        assertTrue(FloatPlayerUtils.isShowing())
        assertSame(FloatPlayerUtils.container, player.parent)

        view.findViewById<View>(R.id.modeDf).performClick()
        idleUntil { !FloatPlayerUtils.isShowing() }
        assertSame(view.frameDf, player.parent)
        assertFalse(FloatPlayerUtils.isShowing())
    }
}
