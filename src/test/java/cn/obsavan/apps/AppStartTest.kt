package cn.obsavan.apps

import cn.obsavan.utils.DownloadConnection
import com.liulishuo.okdownload.OkDownload
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

// The manifest's Application, cn.obsavan.apps.App, is created and its onCreate run by Robolectric.
@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Test
    fun onCreateSetsUpTheAppFacade() {
        assertSame(RuntimeEnvironment.getApplication(), App.instance)
        assertSame(App.instance.baseContext, App.getContext())
        // The download engine runs over the app's own OkHttp connections, and the worker pool runs tasks.
        assertTrue(OkDownload.with().connectionFactory() is DownloadConnection.Factory)
        val done = CountDownLatch(1)
        App.runOnWorkThread { done.countDown() }
        assertTrue(done.await(5, TimeUnit.SECONDS))
    }

    // A plugin's page-load handlers run this way, each with 10 s; a blocking one is interrupted when the time is up.
    @Test
    fun aBlockingTaskIsInterruptedAtItsTimeout() {
        val interrupted = CountDownLatch(1)
        App.runWithTimeout(200) {
            try { Thread.sleep(10_000) } catch (e: InterruptedException) { interrupted.countDown() }
        }
        assertTrue(interrupted.await(5, TimeUnit.SECONDS))
    }
}
