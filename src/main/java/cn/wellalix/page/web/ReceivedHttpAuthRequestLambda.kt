/*
 * Asks the user for HTTP authentication credentials in a dialog that cannot be cancelled by
 * dismissing it. Confirming passes the name and password to the HttpAuthHandler through proceed.
 * Cancelling stops the web view's current load.
 */
package cn.wellalix.page.web

import android.app.AlertDialog
import android.text.InputType
import android.widget.EditText
import android.widget.LinearLayout
import cn.obsavan.ativitity.ActivityContext
import com.tencent.smtt.export.external.interfaces.HttpAuthHandler
import com.tencent.smtt.sdk.WebView

class ReceivedHttpAuthRequestLambda(val view: WebView?, val handler: HttpAuthHandler): (ActivityContext) -> Unit {
    override fun invoke(ctx: ActivityContext) {
        val usernameInput = EditText(ctx).apply {
            hint = "名称"
        }
        val passwordInput = EditText(ctx).apply {
            hint = "密码"
            // The password variation masks the typed characters.
            inputType =
                InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        }
        val loginLayout = LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            addView(usernameInput)
            addView(passwordInput)
        }
        AlertDialog.Builder(ctx)
            .setTitle("登录")
            .setView(loginLayout)
            .setCancelable(false)
            .setPositiveButton("确定") { dialog, _ ->
                handler.proceed(
                    usernameInput.text.toString(),
                    passwordInput.text.toString()
                )
                dialog.dismiss();
            }
            .setNegativeButton("取消") { dialog, _ ->
                dialog.dismiss();
                // The !! is backed by the check below, because the dialog is only shown when view
                // is non-null.
                view!!.stopLoading();
            }
            .apply {
                // With a null view no dialog appears, so neither button can run.
                if(view != null) show()
            }
    }
}
