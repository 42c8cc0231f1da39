package cn.obsavan.utils.pw

import android.Manifest
import android.net.Uri
import android.os.Build
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import android.content.pm.PackageManager
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.Utils
import java.util.concurrent.atomic.AtomicInteger

/**
 * Storage permission gate: the block runs once reading and writing shared storage is allowed,
 * asking the user first where it is not yet granted. From Android 11 on the app works in its own
 * and scoped folders, which need no such grant, so the block runs at once.
 */
object Pw {

    private val STORAGE = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    private val seq = AtomicInteger()

    @JvmStatic
    fun request(block: () -> Unit) {
        val app = Utils.getApp()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ||
            STORAGE.all { ContextCompat.checkSelfPermission(app, it) == PackageManager.PERMISSION_GRANTED }) {
            block()
            return
        }
        val activity = ActivityUtils.getTopActivity() as? ComponentActivity ?: return
        lateinit var launcher: androidx.activity.result.ActivityResultLauncher<Array<String>>
        launcher = activity.activityResultRegistry.register(
            "pw_storage_" + seq.incrementAndGet(), ActivityResultContracts.RequestMultiplePermissions()
        ) { result ->
            launcher.unregister()
            if (result.values.all { it }) block()
            else Toast.makeText(app, "没有存储权限", Toast.LENGTH_SHORT).show()
        }
        launcher.launch(STORAGE)
    }
    /**
     * Asks for the given permissions where they are not yet granted; callback gets true when all are
     * allowed, false otherwise. Storage counts as allowed from Android 11 on, as in request.
     */
    @JvmStatic
    operator fun invoke(callback: (Boolean) -> Unit, vararg permissions: String) {
        val app = Utils.getApp()
        val needed = permissions.filter { Build.VERSION.SDK_INT < Build.VERSION_CODES.R || it !in STORAGE }.toTypedArray()
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && permissions.all { it in STORAGE }) ||
            needed.all { ContextCompat.checkSelfPermission(app, it) == PackageManager.PERMISSION_GRANTED }) {
            callback(true)
            return
        }
        val activity = ActivityUtils.getTopActivity() as? ComponentActivity ?: return callback(false)
        lateinit var launcher: androidx.activity.result.ActivityResultLauncher<Array<String>>
        launcher = activity.activityResultRegistry.register(
            "pw_perm_" + seq.incrementAndGet(), ActivityResultContracts.RequestMultiplePermissions()
        ) { result ->
            launcher.unregister()
            callback(result.values.all { it })
        }
        launcher.launch(needed)
    }

    @JvmStatic fun requestStorage(block: () -> Unit) = request(block)
    @JvmStatic fun execute(block: () -> Unit) = request(block)
    @JvmStatic fun withStoragePermission(block: () -> Unit) = request(block)
    @JvmStatic fun runWithPermission(block: () -> Unit) = request(block)

    /** Like request, but the block runs on a worker thread. */
    @JvmStatic
    fun runAsync(block: () -> Unit) = request { Thread(block).start() }

    /** Lets the user pick files (any type); callback gets their Uris, or null when none was picked. */
    @JvmStatic
    fun selectFiles(callback: (Array<Uri>?) -> Unit) {
        request {
            val activity = ActivityUtils.getTopActivity() as? ComponentActivity
            if (activity == null) {
                callback(null)
                return@request
            }
            lateinit var launcher: androidx.activity.result.ActivityResultLauncher<String>
            launcher = activity.activityResultRegistry.register(
                "pw_files_" + seq.incrementAndGet(), ActivityResultContracts.GetMultipleContents()
            ) { uris ->
                launcher.unregister()
                callback(if (uris.isNullOrEmpty()) null else uris.toTypedArray())
            }
            launcher.launch("*/*")
        }
    }
}
