package cn.obsavan.apps

import android.os.Environment
import cn.obsavan.apps.extend.e3.run.ERunManager
import com.liulishuo.okdownload.OkDownload
import org.robolectric.shadows.ShadowEnvironment

// Robolectric runs the manifest's App through this class (its Test<Name> convention) in every test:
// the app sets OkDownload's process-wide instance once per process, and the tests start it many
// times in one JVM, so the previous test's instance is cleared first, and so are the previous start's
// extension tasks (ERunManager keeps them by extension id, with their folder under that test's files dir). External storage is mounted, as
// on a device, so the download folder lies under Robolectric's storage and not at the file system's root.
class TestApp : App() {
    override fun onCreate() {
        OkDownload::class.java.getDeclaredField("singleton").apply { isAccessible = true }.set(null, null)
        ERunManager.tasks.clear()
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        super.onCreate()
    }
}
