package cn.obsavan.ativitity

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import cn.obsavan.page.HomePage
import cn.wellalix.page.web.WebPage
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import androidx.test.platform.app.InstrumentationRegistry
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.net.URLEncoder

// The home page's scan button opens ScanActivity (request 11); a picture picked there is decoded and
// its text comes back to MainActivity, which opens an address or an IP address and searches other text.
@RunWith(RobolectricTestRunner::class)
class ScanActivityTest {

    private fun qrImage(text: String): String {
        val m = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200, mapOf(EncodeHintType.CHARACTER_SET to "UTF-8"))
        val bmp = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)
        for (x in 0 until 200) for (y in 0 until 200) bmp.setPixel(x, y, if (m[x, y]) -0x1000000 else -1)
        val f = File(RuntimeEnvironment.getApplication().cacheDir, "qr${text.hashCode()}.png")
        f.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return f.path
    }

    @Test
    fun aScannedPictureDecodesAndEachKindOfTextGoesWhereMainActivitySendsIt() {
        val main = startAtHome()
        val home = main.currentFp!!.getCurrentPage() as HomePage
        fun scan(text: String): String? {
            val before = main.currentFp?.getCurrentPage()
            // ButterKnife's click debounce is re-enabled by a post to the main looper; a post left by an
            // earlier test in this JVM is dropped when Robolectric resets the looper, so enable it here.
            Class.forName("butterknife.internal.DebouncingOnClickListener").getDeclaredField("enabled")
                .apply { isAccessible = true }.setBoolean(null, true)
            home.btnScan.performClick()
            ShadowLooper.idleMainLooper()
            val started = shadowOf(main).nextStartedActivityForResult
            assertEquals(11, started.requestCode)
            val scannerLife = Robolectric.buildActivity(ScanActivity::class.java, started.intent).setup()
            val scanner = scannerLife.get()
            scanner.findViewById<android.view.View>(com.tugoubutu.liulanqi.R.id.btnLocalPic).performClick()
            val pick = shadowOf(scanner).nextStartedActivityForResult
            shadowOf(scanner).receiveResult(pick.intent, Activity.RESULT_OK, Intent()
                .putStringArrayListExtra("extra_result_selection_path", arrayListOf(qrImage(text))))
            assertTrue(scanner.isFinishing)
            val back = shadowOf(scanner).resultIntent
            assertEquals(text, back.getStringExtra("result"))
            scannerLife.pause().stop()
            shadowOf(main).receiveResult(started.intent, shadowOf(scanner).resultCode, back)
            InstrumentationRegistry.getInstrumentation().callActivityOnResume(main)
            scannerLife.destroy()
            idleUntil { main.currentFp?.getCurrentPage() != before }
            return main.currentFp?.getCurrentPage()?.PAGE_URL
        }
        assertEquals("http://127.0.0.1:8/qr", scan("http://127.0.0.1:8/qr"))
        // an IP address without a scheme opens as http
        assertEquals("http://127.0.0.1", scan("127.0.0.1"))
        assertTrue(main.currentFp?.getCurrentPage() is WebPage)
        val text = "二维码 文本"
        val searched = scan(text)!!
        assertTrue(searched, searched.contains(URLEncoder.encode(text, "utf-8")) || searched.contains(text))
        // a part above 255 is no IP address: searched
        val engine = searched.substringBefore(URLEncoder.encode(text, "utf-8")).substringBefore(text)
        val notIp = scan("127.0.0.256")!!
        assertTrue(notIp, notIp.startsWith(engine) && notIp.contains("127.0.0.256"))
    }
}
