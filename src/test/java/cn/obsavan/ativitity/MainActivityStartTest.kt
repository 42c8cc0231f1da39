package cn.obsavan.ativitity

import android.view.View
import android.widget.TextView
import cn.obsavan.apps.conf.SetupPreferences
import cn.obsavan.theme.mfp.Mfp
import com.tugoubutu.liulanqi.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

// The start: MainActivity shows the first-open terms, opens the built-in theme and its home page.
@RunWith(RobolectricTestRunner::class)
class MainActivityStartTest {

    private fun start(): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        return activity
    }

    @Test
    fun firstOpenShowsTheTermsAndAgreeingGoesOn() {
        val activity = start()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        val tips = dialog.findViewById<TextView>(R.id.ttTips).text.toString()
        assertTrue(tips.contains("《服务协议》") && tips.contains("《隐私条款》"))
        dialog.findViewById<View>(R.id.btnYes).performClick()
        assertFalse(dialog.isShowing)
        assertFalse(SetupPreferences.getBoolean("firstOpen", true))
        // The built-in theme is in the frame and its page is the home page.
        val fp = activity.supportFragmentManager.findFragmentByTag(activity.fpTag)
        assertTrue(fp is Mfp)
        assertEquals("m:home", activity.currentFp!!.getCurrentPage()!!.PAGE_URL)
    }

    @Test
    fun decliningTheTermsClosesTheApp() {
        val activity = start()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnNo).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun afterAgreeingTheTermsAreNotShownAgain() {
        SetupPreferences.putBoolean("firstOpen", false)
        start()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog == null || dialog.findViewById<View>(R.id.btnYes) == null)
    }
}
