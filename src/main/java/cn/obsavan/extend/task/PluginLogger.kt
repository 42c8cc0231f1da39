/*
 * Shows a running plugin's error and failure callbacks in one alert dialog builder shared through
 * the owning PluginTask, tagging each message with the plugin's name. Both callbacks post to the
 * UI thread, where the task's errorText records the messages already shown so that repeats are
 * dropped; pressing OK clears that record.
 */
package cn.obsavan.extend.task

import android.app.AlertDialog
import cn.obsavan.apps.App
import cn.obsavan.apps.sql.KuoZhanSql
import cn.nr19.jian.JianLogger
import com.tugoubutu.liulanqi.R

class PluginLogger(private val task: PluginTask,private val sql: KuoZhanSql): JianLogger {

    override fun onError(msg: String) {
        val s = "插件报错["+sql.name+"]：$msg"
        App.runOnUi {
            if(task.dialogBuilder == null){
                task.errorText = s
                // The builder is created once per PluginTask and then reused by every plugin's
                // logger, built on the current App context.
                task.dialogBuilder = AlertDialog.Builder(App.getCurrent().ctx)
            }else{
                // A message already held in errorText is skipped, so a plugin that repeats the
                // same error opens the dialog only once until OK clears errorText.
                if(task.errorText.contains(s)) return@runOnUi
                task.errorText = "${task.errorText}\n$s"
            }
            task.dialogBuilder?.setMessage(s)
            task.dialogBuilder?.setPositiveButton(App.getString(R.string.确定)) { dialog, which ->
                task.errorText = ""
                dialog?.dismiss()
            }
            task.dialogBuilder?.show()
        }
    }

    /**
     * Same handling and message text as onError.
     */
    override fun onFail(msg: String) {
        val s = "插件报错["+sql.name+"]：$msg"
        App.runOnUi {
            if(task.dialogBuilder == null){
                task.errorText = s
                task.dialogBuilder = AlertDialog.Builder(App.getCurrent().ctx)
            }else{
                if(task.errorText.contains(s)) return@runOnUi
                task.errorText = "${task.errorText}\n$s"
            }
            task.dialogBuilder?.setMessage(s)
            task.dialogBuilder?.setPositiveButton(App.getString(R.string.确定)) { dialog, which ->
                task.errorText = ""
                dialog?.dismiss()
            }
            task.dialogBuilder?.show()
        }
    }

    override fun onLog(level: Int, msg: String, msg2: String, code: String) {
        val title = "插件输出 ${sql.name}："
    }

}
