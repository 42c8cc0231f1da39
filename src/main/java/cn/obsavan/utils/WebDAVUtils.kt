package cn.obsavan.utils

import cn.obsavan.apps.conf.AppConfigImpl
import okhttp3.Credentials
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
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

    private fun call(request: Request.Builder): Int =
        OkHttpClient().newCall(request.header("Authorization", Credentials.basic(userName, userPass)).build()).execute().use { it.code }

    /** Uploads [file] as the backup (the folder is created first); returns the HTTP status. */
    fun upload(file: File): Int {
        call(Request.Builder().url(url(BACKUP_PATH.substringBeforeLast("/") + "/")).method("MKCOL", null))
        return call(Request.Builder().url(url(BACKUP_PATH)).put(file.asRequestBody(null)))
    }

    /** Downloads the backup to [path]; returns the HTTP status. */
    fun download(path: String): Int =
        OkHttpClient().newCall(Request.Builder().url(url(BACKUP_PATH)).header("Authorization", Credentials.basic(userName, userPass)).build()).execute().use {
            if (it.isSuccessful) it.body?.byteStream()?.use { input -> File(path).outputStream().use { out -> input.copyTo(out) } }
            it.code
        }
}
