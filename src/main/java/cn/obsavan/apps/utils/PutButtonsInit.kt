/*
 * Wires the two buttons of a four-field input dialog. Both buttons hide the keyboard and close the
 * dialog. btn0 then passes the texts of td0 to td3 to listener as header, value, jobj and job.
 */
package cn.obsavan.apps.utils

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.widget.TextView
import cn.obsavan.utils.DimenUtils
import com.tugoubutu.liulanqi.R
import androidx.appcompat.app.AppCompatActivity

internal class PutButtonsInit(val view: View, val context: AppCompatActivity, val listener: (header: String, value: String, jobj: String, job: String) -> Unit) :
    (Dialog, Activity) -> Unit {
    override fun invoke(dia: Dialog, act: Activity) {
        view.findViewById<TextView>(R.id.btn1).setOnClickListener {
            // The keyboard is hidden first, while the tapped view is still attached to the
            // dialog's window.
            DimenUtils.hideInput(context, it, true)
            dia.dismiss()
        }
        /**
         * 按钮 btn0 的点击事件：
         * 1. 关闭当前对话框。
         * 2. 将 td0、td1、td2、td3 四个输入框的文本传给 listener。
         */
        view.findViewById<TextView>(R.id.btn0).setOnClickListener {
            DimenUtils.hideInput(context, it, true)
            dia.dismiss()
            listener.invoke(
                view.findViewById<TextView>(R.id.td0).text.toString(),
                view.findViewById<TextView>(R.id.td1).text.toString(),
                view.findViewById<TextView>(R.id.td2).text.toString(),
                view.findViewById<TextView>(R.id.td3).text.toString()
            )
        }
    }
}
