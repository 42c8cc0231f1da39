package cn.obsavan.utils.download

import cn.obsavan.utils.download.ProgressNotification
import android.content.ContentValues
import android.os.Handler
import android.os.Message
import androidx.core.app.NotificationManagerCompat
import cn.obsavan.apps.App
import cn.obsavan.apps.sql.DownloadSql
import com.blankj.utilcode.util.Utils
import org.litepal.LitePal

/**
 * Applies DownloadUtils' messages (arg1 the task id) to the task's DownloadSql row and tells the
 * download page through DownloadUtils.progressCallback: 1 progress (curProgress/totalProgress),
 * 6 pause (or start, for a queued row once nothing runs), 8 complete, 16 failed. The progress
 * notification shows the running task; when a task stops, the next queued row (state 6) starts.
 */
class DownloadHandlerCallback : Handler.Callback {

    override fun handleMessage(msg: Message): Boolean {
        val id = msg.arg1.toLong()
        val sql = LitePal.find(DownloadSql::class.java, id) ?: return true
        val current = DownloadUtils.current
        when (msg.what) {
            1 -> {
                // Progress that arrives after the task was paused or cancelled is dropped.
                if (current?.taskId != id) return true
                sql.cur = msg.data.getLong("curProgress")
                sql.total = msg.data.getLong("totalProgress")
                sql.state = 1
                sql.save()
                val values = ContentValues()
                values.put("cur", sql.cur)
                values.put("total", sql.total)
                App.runOnActivity(ProgressNotification(values))
                DownloadUtils.progressCallback?.invoke(id, 1, sql.cur, sql.total)
                return true
            }
            6 -> {
                if (current?.taskId == id) {
                    current.m3u8Task?.stop()
                    current.task?.cancel()
                } else if (current == null && sql.state == 6) {
                    DownloadUtils.startTask(id)
                    return true
                }
                sql.state = 5
            }
            8 -> sql.state = 8
            16 -> sql.state = 16
            else -> return false
        }
        sql.save()
        if (current?.taskId == id) {
            DownloadUtils.current = null
            NotificationManagerCompat.from(Utils.getApp()).cancel(null, DownloadUtils.notificationId)
        }
        DownloadUtils.progressCallback?.invoke(id, sql.state, sql.cur, sql.total)
        if (DownloadUtils.current == null) {
            val next = LitePal.where("state=?", "6").findFirst(DownloadSql::class.java)
            if (next != null) DownloadUtils.startTask(next.id)
        }
        return true
    }
}
