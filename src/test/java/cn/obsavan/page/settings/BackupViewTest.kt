/*
 * Drives the backup settings page end to end under Robolectric. The first test writes a backup
 * through the media store into a cache file, clears the bookmark table and flips a preference,
 * then feeds that file back as the picker's result and checks that both come back. The second test
 * fills in the cloud rows, pushes to an in-process WebDAV server and restores from it. knowMbak
 * runs before the backup is written. Rows are tapped by label through the list adapter's click
 * listener, so each tap depends on that label being present in list.list.
 */
package cn.obsavan.page.settings

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.widget.TextView
import cn.obsavan.apps.conf.SetupPreferences
import cn.obsavan.apps.sql.Bookmark
import cn.obsavan.ativitity.idleUntil
import cn.obsavan.ativitity.startAtHome
import cn.obsavan.utils.WebDavServer
import com.tugoubutu.liulanqi.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.litepal.LitePal
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.io.File

/**
 * The host's part: a device's media store takes any file into Downloads, while Robolectric's takes only
 * names whose type its MIME map knows, so the map is taught the .mbak extension.
 */
private fun knowMbak() {
    // The MIME map class is reached by reflection; its default instance is rebuilt with one extra
    // mapping rather than edited in place.
    val map = Class.forName("libcore.content.type.MimeMap")
    val builder = map.getMethod("buildUpon").invoke(map.getMethod("getDefault").invoke(null))
    // addMimeMapping takes the MIME type and a list of extensions, here the single entry "mbak"
    // with no dot.
    builder.javaClass.getMethod("addMimeMapping", String::class.java, List::class.java).invoke(builder, "application/x-mbak", listOf("mbak"))
    val built = builder.javaClass.getMethod("build").invoke(builder)
    // From here on, each lookup of the default map goes through this supplier and gets the built
    // copy.
    map.getMethod("setDefaultSupplier", java.util.function.Supplier::class.java).invoke(null, java.util.function.Supplier { built })
}

// Backup (m:set-backups): a backup made on the page, restored from the picked file, brings back the
// bookmarks and the settings it held; a backup pushed to a WebDAV server is pulled back from it.
@RunWith(RobolectricTestRunner::class)
class BackupViewTest {

    @Test
    fun aRestoredBackupBringsBackItsBookmarksAndSettings() {
        val activity = startAtHome()
        val app = RuntimeEnvironment.getApplication()
        val prefs = File(app.dataDir, "shared_prefs/setup.xml")
        // Each put is followed by a commit on the "setup" preferences; commit blocks until it is
        // written, and the last check reads setup.xml from disk.
        fun setting(v: Boolean) { SetupPreferences.putBoolean("backupTest", v); app.getSharedPreferences("setup", 0).edit().commit() }
        setting(true)
        // One bookmark named K is the marker the restore is checked against, by name only.
        Bookmark().apply { name = "K"; type = 2; url = "https://example.test/k"; save() }
        // The backup goes to the shared Downloads collection; the test keeps what is written there.
        val backup = File(app.cacheDir, "b.mbak")
        val resolver = shadowOf(app.contentResolver)
        knowMbak()
        // Six Downloads URIs, with ids 0 through 5, all lead to the same cache file, so whichever
        // id the resolver's insert hands back, the backup bytes end up in b.mbak.
        for (i in 0..5) resolver.registerOutputStreamSupplier(Uri.withAppendedPath(MediaStore.Downloads.EXTERNAL_CONTENT_URI, "$i")) { backup.outputStream() }

        open(activity, "m:set-backups")
        val list = find(activity.window.decorView, BackupView::class.java)!!.getListView()
        // The list fills asynchronously; tapping before the 创建备份 row exists would pass index -1 to
        // the click listener.
        idleUntil { list.list.any { it.name == "创建备份" } }
        // indexOfFirst yields -1 for a missing label; the main looper is idled after the click so
        // that any dialog it posts exists before the next lookup.
        val tap = { name: String -> list.nAdapter!!.onItemClickListener.onItemClick(list.nAdapter!!, list, list.list.indexOfFirst { it.name == name }); ShadowLooper.idleMainLooper() }
        tap("创建备份")
        // btn0 of the dialog that the 创建备份 tap opens starts the write.
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.btn0).performClick()
        // The condition is null-safe while the latest dialog has no message view, and holds once
        // that message contains 已保存.
        idleUntil { ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message)?.text?.contains("已保存") == true }
        assertTrue(backup.length() > 0)

        // The bookmarks are cleared and the preference is set to false, so the restore has to
        // bring back both the row and the true value.
        LitePal.deleteAll(Bookmark::class.java)
        setting(false)
        tap("导入备份数据")
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        // The positive button leads to a file picker started for a result; its intent is needed to
        // answer it.
        val pick = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(backup)))
        idleUntil { LitePal.count(Bookmark::class.java) > 0 }
        assertEquals(listOf("K"), LitePal.findAll(Bookmark::class.java).map { it.name })
        // The value is read straight from setup.xml, so the restored setting must have reached the
        // file.
        assertTrue(prefs.readText().contains("name=\"backupTest\" value=\"true\""))
    }

    @Test
    fun aBackupPushedToTheWebDavServerIsPulledBack() {
        val activity = startAtHome()
        // The server runs in this process; its files map records each upload under its path.
        val dav = WebDavServer()
        Bookmark().apply { name = "K"; type = 2; url = "https://example.test/k"; save() }
        open(activity, "m:set-backups")
        val list = find(activity.window.decorView, BackupView::class.java)!!.getListView()
        idleUntil { list.list.any { it.name == "从云端恢复" } }
        val row = { name: String -> list.list.indexOfFirst { it.name == name } }
        // What typing into the server, user name and password rows hands on.
        for ((name, v) in listOf("服务器" to dav.url, "用户名" to "u", "密码" to "p")) list.nAdapter!!.onTextChange!!(v, row(name))
        val tap = { name: String -> list.nAdapter!!.onItemClickListener.onItemClick(list.nAdapter!!, list, row(name)); ShadowLooper.idleMainLooper() }
        tap("备份到云端")
        // The upload counts as done once the server's files map holds the fixed path that the page
        // pushes to.
        idleUntil { dav.files.containsKey("/dav/mbrowser/beifen.mbak") }

        // Only the bookmarks are cleared; this test checks no settings.
        LitePal.deleteAll(Bookmark::class.java)
        tap("从云端恢复")
        idleUntil { LitePal.count(Bookmark::class.java) > 0 }
        assertEquals(listOf("K"), LitePal.findAll(Bookmark::class.java).map { it.name })
    }
}
