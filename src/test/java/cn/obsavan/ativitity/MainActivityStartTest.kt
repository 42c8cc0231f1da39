package cn.obsavan.ativitity

import android.view.View
import android.widget.TextView
import cn.obsavan.apps.conf.SetupPreferences
import cn.obsavan.theme.fpcontent.Tfp
import com.tugoubutu.liulanqi.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.io.File

/**
 * The start decrypts a script bundled as an encrypted asset (js/hz) into files/tmp/w_yy.txt once; that
 * asset is hidden from the reader and stays absent, so the tests stand in for an installed app whose
 * script is already in place (empty) and the start skips the decryption.
 */
fun startMainActivity(): MainActivity {
    File(RuntimeEnvironment.getApplication().filesDir, "tmp/w_yy.txt").apply { parentFile!!.mkdirs(); writeText("") }
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    ShadowLooper.idleMainLooper()
    return activity
}

// The start: MainActivity shows the first-open terms, opens the built-in theme and its home page.
@RunWith(RobolectricTestRunner::class)
class MainActivityStartTest {

    private fun start() = startMainActivity()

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
        ShadowLooper.idleMainLooper()
        // The first start installs the bundled extensions (assets/ext) and makes the first theme among
        // them the app's theme, which is in the frame.
        val fp = activity.supportFragmentManager.findFragmentByTag(activity.fpTag)
        assertTrue("theme: $fp", fp is Tfp)
        assertEquals(fp, activity.currentFp)
    }

    @Test
    fun theThemeOpensTheHomePage() {
        SetupPreferences.putBoolean("firstOpen", false)
        val activity = start()
        val deadline = System.currentTimeMillis() + 5000
        while (activity.currentFp?.getCurrentPage() == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            ShadowLooper.idleMainLooper()
        }
        assertEquals("m:home", activity.currentFp?.getCurrentPage()?.PAGE_URL)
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
