/*
 * Adapts the X5 engine's chrome callbacks to MVueChromeClient, built over the same WebKt, so
 * title, progress and full-screen video go through the system engine's handling. JavaScript alerts
 * and confirms are shown as the app's dialogs on the current activity.
 */
package cn.wellalix.page.web

import android.view.View
import androidx.appcompat.app.AlertDialog
import cn.obsavan.apps.App
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient
import com.tencent.smtt.export.external.interfaces.JsResult
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView
import com.tugoubutu.liulanqi.R

/**
 * XWebKt's chrome client on Tencent X5: title and progress go through the same handling as the
 * system engine's MVueChromeClient; JS alerts and confirms show the app's dialogs.
 */
class XKtChromeClient(val mWeb: WebKt) : WebChromeClient() {

    private val client = MVueChromeClient(mWeb)

    override fun onReceivedTitle(view: WebView?, title: String?) {
        // Passes null as the view because the X5 WebView is not a system WebView.
        client.onReceivedTitle(null, title)
    }

    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        client.onProgressChanged(null, newProgress)
    }

    override fun onShowCustomView(view: View?, callback: IX5WebChromeClient.CustomViewCallback?) {
        // Wraps the X5 callback in a system CustomViewCallback that forwards onCustomViewHidden; a
        // null callback stays null.
        client.onShowCustomView(view, callback?.let { c -> android.webkit.WebChromeClient.CustomViewCallback { c.onCustomViewHidden() } })
    }

    override fun onHideCustomView() {
        client.onHideCustomView()
    }

    override fun onJsAlert(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
        showJsDialog(message, result, false)
        // Returning true tells X5 the dialog is handled here and that result will be answered.
        return true
    }

    override fun onJsConfirm(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
        showJsDialog(message, result, true)
        return true
    }

    private fun showJsDialog(message: String?, result: JsResult?, confirm: Boolean) {
        App.runOnActivity { aty ->
            val builder = AlertDialog.Builder(aty)
            builder.setMessage(message ?: "")
            builder.setPositiveButton(App.getString2(R.string.确定)) { _, _ -> result?.confirm() }
            // For a confirm, backing out or tapping outside cancels it, so the script gets false.
            // An alert is confirmed on any dismissal, so the page never stays blocked.
            if (confirm) builder.setOnCancelListener { result?.cancel() }
            else builder.setOnDismissListener { result?.confirm() }
            builder.create().show()
        }
    }
}
