package cn.obsavan.utils.download

import android.app.Notification
import android.app.PendingIntent
import android.content.ContentValues
import com.blankj.utilcode.util.o_2
import com.blankj.utilcode.util.Utils
import com.tugoubutu.liulanqi.R
import cn.obsavan.ativitity.ActivityContext
import kotlin.jvm.internal.Ref
import notify.NotifyHelper
import notify.TextClickListener

class ProgressNotification(private val contentValue: ContentValues) : (ActivityContext) -> Unit {
    override fun invoke(ctx: ActivityContext) {
        // Held in a Ref so ParserListener reads the percentage computed below.
        var cur = Ref.ObjectRef<Long?>()
        cur.element = contentValue.getAsLong("cur")
        var total  = contentValue.getAsLong("total")!!
        // Bytes become a percentage only when both values are positive, e.g. 512 of 2048 gives 25;
        // otherwise cur is shown unchanged.
        if (total > 0 && cur.element!! > 0) {
            cur.element = (cur.element!!.toDouble() / total * 100).toLong()
        }
        var notification_id = DownloadUtils.notificationId
        var listener = ParserListener(ctx,cur)
        var config = o_2.a_2.b
        var ctx = Utils.getApp()
        var helper = NotifyHelper(ctx)
        var notification = o_2.a(config, listener)
        var extra = notification.extras
        // With the side-channel flag set, the notification is queued to NotifyHelper's side
        // channel and the direct one is cancelled. Otherwise it is posted under the shared id.
        if (extra != null && extra.getBoolean("android.support.useSideChannel")) {
            var task = NotifyHelper.Task(ctx.packageName,notification_id,notification)
            // Created once under the lock so concurrent callers share one side-channel manager.
            synchronized(NotifyHelper.sideChannelLock) {
                if (NotifyHelper.sideChannelManager == null) {
                    NotifyHelper.sideChannelManager = NotifyHelper.SideChannel(ctx.applicationContext)
                }
                NotifyHelper.sideChannelManager!!.handler.obtainMessage(0, task).sendToTarget()
            }
            helper.manager.cancel(null, notification_id)
        } else {
            helper.manager.notify(null, notification_id, notification)
        }

    }

    companion object {
        fun configureNotification(ctx: ActivityContext, cur: Ref.ObjectRef<Long?>, builder: TextClickListener) {
            ctx.intent.putExtra("notification", DownloadUtils.notificationId)
            builder.notification.icon = R.mipmap.logo_max
            builder.ongoing = true
            var content: CharSequence? = "正在下载文件 ~ ${cur.element}% "
            // 通知文字最多保留 5120 个字符
            if (content != null && content.length > 5120) {
                content = content.subSequence(0, 5120)
            }
            builder.contentText = content
            builder.notification.flags =
                builder.notification.flags or Notification.FLAG_ONGOING_EVENT
            // cur.element must be non-null here and is expected in 0..100.
            val progress: Int = cur.element!!.toInt()
            // 设置底部进度条
            builder.progressMax = 100
            builder.progress = progress
            // 设置为确定值
            builder.indeterminate = false
            builder.contentIntent = PendingIntent.getActivity(ctx, 0, ctx.intent, PendingIntent.FLAG_UPDATE_CURRENT)
            // Auto-cancel is cleared so tapping does not dismiss an ongoing download notification.
            builder.notification.flags = builder.notification.flags and Notification.FLAG_AUTO_CANCEL.inv()
        }
    }
}
