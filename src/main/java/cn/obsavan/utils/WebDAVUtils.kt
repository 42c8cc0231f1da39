package cn.obsavan.utils

import cn.obsavan.apps.conf.AppConfigImpl
import com.thegrizzlylabs.sardineandroid.impl.OkHttpSardine
import java.io.File

/**
 * The WebDAV account BackupView syncs with (server URL, user name, password, kept under the same
 * settings keys FvBackups uses) and the transfer of the backup file, BACKUP_PATH under the server URL.
 */
object WebDAVUtils {
    const val BACKUP_PATH = "mbrowser/beifen.mbak"

    @JvmField
    var URL: String = AppConfigImpl.get("webdav_url", "https://dav.jianguoyun.com/dav/")

    @JvmField
    var userName: String = AppConfigImpl.get("webdav_user_name", "")

    @JvmField
    var userPass: String = AppConfigImpl.get("webdav_user_pass", "")

    fun save() {
        AppConfigImpl.putString("webdav_url", URL)
        AppConfigImpl.putString("webdav_user_name", userName)
        AppConfigImpl.putString("webdav_user_pass", userPass)
    }

    private fun url(path: String) = (if (URL.endsWith("/")) URL else "$URL/") + path

    private fun sardine() = OkHttpSardine().apply { setCredentials(userName, userPass) }

    /** Uploads [file] as the backup (the folder is created first when absent); throws on failure. */
    fun upload(file: File) {
        val client = sardine()
        val dir = url(BACKUP_PATH.substringBeforeLast("/") + "/")
        if (!client.exists(dir)) client.createDirectory(dir)
        client.put(url(BACKUP_PATH), file, null)
    }

    /** Downloads the backup to [path]; throws on failure. */
    fun download(path: String) {
        sardine().get(url(BACKUP_PATH)).use { input -> File(path).outputStream().use { out -> input.copyTo(out) } }
    }
}
