/*
 * Merges a finished M3u8Task's downloaded segment files into one output and then clears the task's
 * temporary state. On API 30 and above, the output is a new MediaStore Downloads entry under the
 * mbrowser folder. Below that, it is a plain file under AppData.downloadPath. Segments are read
 * from tmpPath as t1.ts, t2.ts and so on, in segment order, and any file that does not exist is
 * skipped. On success the code saves state 8, deletes the temp directory, calls onCompleted and
 * then deletes the record; any exception calls onFailed with its text.
 */
package cn.wellalix.utils.m3u8

import android.content.ContentValues
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import cn.obsavan.apps.App
import cn.obsavan.apps.data.AppData
import cn.obsavan.utils.AssetUtils
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.OutputStream
import org.apache.commons.io.IOUtils

/**
 * Implements the no-argument function type, so it can be passed as a () -> Unit callback; invoking
 * it runs the whole merge on the caller's thread.
 */
class M3u8TaskDownloadCompleteAction(private val task: M3u8Task) : () -> Unit {
    override fun invoke() {
        downloadComplete()
    }

    private fun downloadComplete() {
        try {
            val osteam: OutputStream?
            if (Build.VERSION.SDK_INT >= 30) {
                val context = App.getAppContext()
                val filename = task.sql.fileName
                val values = ContentValues()
                values.put(MediaStore.Images.Media.DISPLAY_NAME, filename)
                values.put(MediaStore.Images.Media.TITLE, filename)
                // RELATIVE_PATH是相对路径不是绝对路径
                values.put(
                    MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + "/mbrowser")
                val external = MediaStore.Downloads.EXTERNAL_CONTENT_URI
                val resolver = context.contentResolver
                // insert can return null and openOutputStream can throw; both cases end in a null
                // stream, which is reported as a failure below.
                val insertUri = resolver.insert(external, values)
                osteam =
                    try {
                        if (insertUri != null) {
                            resolver.openOutputStream(insertUri)
                        } else null
                    } catch (e: Exception) {
                        e.printStackTrace()
                        null
                    }
            } else {
                val filename: String = AppData.downloadPath + task.sql.fileName
                val output: File = File(filename)
                osteam = FileOutputStream(output)
            }

            if (osteam == null) {
                task.listener?.onFailed(task, "无法创建存储项目")
                return
            }

            var i = 0
            try {
                for (tsUrl in task.segments) {
                    // i is incremented before the name is built, so the first segment maps to
                    // t1.ts. The url is only counted here, never read.
                    i++
                    val filename: String = task.sql.tmpPath + "t" + i + ".ts"
                    var ex = false
                    try {
                        ex = File(filename).exists()
                    } catch (e: Exception) {
                    }
                    if (ex) {
                        val input = File(filename)
                        FileInputStream(input).use { IOUtils.copyLarge(it, osteam) }
                    }
                }
            } finally {
                // The output is closed even when a copy throws, and that exception then reaches
                // the outer catch and onFailed.
                osteam.close()
            }

            // 标记为已完成
            task.sql.state = 8
            task.sql.save()

            AssetUtils.deleteDir(task.sql.tmpPath)
            task.listener?.onCompleted(task)
            // The record is deleted only after onCompleted returns, so the listener runs while it
            // still exists.
            task.sql.delete()
        } catch (e: Exception) {
            e.printStackTrace()
            task.listener?.onFailed(task, e.toString())
        }
    }
}
