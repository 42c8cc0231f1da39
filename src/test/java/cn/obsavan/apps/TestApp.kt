package cn.obsavan.apps

import com.liulishuo.okdownload.OkDownload

// Robolectric runs the manifest's App through this class (its Test<Name> convention) in every test:
// the app sets OkDownload's process-wide instance once per process, and the tests start it many
// times in one JVM, so the previous test's instance is cleared first.
class TestApp : App() {
    override fun onCreate() {
        OkDownload::class.java.getDeclaredField("singleton").apply { isAccessible = true }.set(null, null)
        super.onCreate()
    }
}
