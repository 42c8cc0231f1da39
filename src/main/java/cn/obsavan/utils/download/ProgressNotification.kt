/*
 * Posts one ongoing progress notification under DownloadUtils.notificationId from ContentValues
 * holding cur and total. invoke turns cur into a percentage and builds the notification on the
 * blankj default channel, with configureNotification as the builder callback that sets the text, a
 * 0–100 bar and a tap that reopens the calling activity. The id is fixed, so each call replaces
 * the last one.
 */
package cn.obsavan.utils.download

import android.app.PendingIntent
import android.content.ContentValues
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.blankj.utilcode.util.NotificationUtils
import com.blankj.utilcode.util.Utils
import com.tugoubutu.liulanqi.R
import cn.obsavan.ativitity.ActivityContext
import kotlin.jvm.internal.Ref

class ProgressNotification(private val contentValue: ContentValues) : (ActivityContext) -> Unit {
    override fun invoke(ctx: ActivityContext) {
        // Held in a Ref so the builder callback reads the percentage computed below.
        var cur = Ref.ObjectRef<Long?>()
        cur.element = contentValue.getAsLong("cur")
        var total  = contentValue.getAsLong("total")!!
        // cur is converted only when both values are positive; for example, 250 of 1000 gives 25.
        if (total > 0 && cur.element!! > 0) {
            cur.element = (cur.element!!.toDouble() / total * 100).toLong()
        }
        var notification_id = DownloadUtils.notificationId
        var listener = Utils.Consumer<NotificationCompat.Builder> { configureNotification(ctx, cur, it) }
        var config = NotificationUtils.ChannelConfig.DEFAULT_CHANNEL_CONFIG
        // The listener above already captured the ActivityContext parameter; this local ctx
        // shadows it only for the notification manager.
        var ctx = Utils.getApp()
        var helper = NotificationManagerCompat.from(ctx)
        var notification = NotificationUtils.getNotification(config, listener)
        // NotificationManagerCompat queues a side-channel notification itself and posts any other
        // under the shared id.
        helper.notify(null, notification_id, notification)
    }

    companion object {
        fun configureNotification(ctx: ActivityContext, cur: Ref.ObjectRef<Long?>, builder: NotificationCompat.Builder) {
            // The extra is added before the PendingIntent is built, and FLAG_UPDATE_CURRENT makes
            // an existing PendingIntent for this intent carry it.
            ctx.intent.putExtra("notification", DownloadUtils.notificationId)
            builder.setSmallIcon(R.mipmap.logo_max)
            builder.setOngoing(true)
            var content: CharSequence? = "正在下载文件 ~ ${cur.element}% "
            // 通知文字最多保留 5120 个字符
            if (content != null && content.length > 5120) {
                content = content.subSequence(0, 5120)
            }
            builder.setContentText(content)
            val progress: Int = cur.element!!.toInt()
            // 设置底部进度条
            // 设置为确定值
            builder.setProgress(100, progress, false)
            builder.setContentIntent(PendingIntent.getActivity(ctx, 0, ctx.intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE))
            builder.setAutoCancel(false)
        }
    }
}
