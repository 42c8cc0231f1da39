/*
 * Wires the cache-clearing dialog's confirm and cancel buttons, then shows the dialog. On confirm,
 * it clears each kind of stored browser data whose checkbox is ticked in the dialog view. Clearing
 * covers both the platform WebView stack and the com.tencent.smtt SDK stack. Calls that need an
 * instance use throwaway WebView instances, which are destroyed once all the checks are done, and
 * file and image cache deletion runs on a worker thread.
 */
package cn.obsavan.page.fv

import cn.obsavan.page.settings.*

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.webkit.CookieManager
import android.webkit.GeolocationPermissions
import android.webkit.WebStorage
import android.webkit.WebView
import android.webkit.WebViewDatabase
import android.widget.CheckBox
import cn.obsavan.apps.App
import cn.obsavan.utils.AssetUtils
import com.bumptech.glide.Glide
import com.tencent.smtt.sdk.QbSdk
import com.tugoubutu.liulanqi.R

class CacheClearDialogSetup(private val view: View, private val page: UiSettingsPage): (Dialog,Activity)->Unit{
    companion object{
        fun dismissDialog(dia: Dialog, view: View){
            dia.dismiss()
        }

        fun onClearConfirmed(dia: Dialog, activity: Activity, view: View, page: UiSettingsPage, view1: View){
            // Dismisses first, so the dialog closes before the synchronous clearing work below
            // runs.
            dia.dismiss()

            // These temporary instances are used only for their instance-level clear methods. Both
            // are destroyed at the end, so every call on them must stay above that point.
            val webView = WebView(activity)
            val mtt = com.tencent.smtt.sdk.WebView(activity)
            if ((view.findViewById<View>(R.id.cache) as CheckBox).isChecked) {
                webView.clearCache(true)
                webView.clearMatches()
                webView.clearHistory()
                QbSdk.clearAllWebViewCache(activity, true)

                // Directory deletion and Glide's clearDiskCache go to a worker thread, because
                // Glide requires disk cache clearing off the main thread. This work may still be
                // running when the completion message appears.
                App.runOnWorkThread {
                    activity.externalCacheDir?.let { AssetUtils.deleteDir(it) }
                    s7.e_2.m(App.app)
                    Glide.get(activity).clearDiskCache()
                }
            }
            if ((view.findViewById<View>(R.id.form) as CheckBox).isChecked) {
                webView.clearFormData()
                mtt.clearFormData()
                WebStorage.getInstance().deleteAllData()
                val database = WebViewDatabase.getInstance(page.context)
                database.clearFormData()
                database.clearHttpAuthUsernamePassword()
                val web = WebViewDatabase.getInstance(page.context)
                web.clearFormData()
                web.clearHttpAuthUsernamePassword()
                com.tencent.smtt.sdk.WebStorage.getInstance().deleteAllData()
                GeolocationPermissions.getInstance().clearAll()
            }
            // A ticked cookie box clears cookies in both stacks. removeAllCookies gets a null
            // callback, so nothing waits for it to finish.
            if ((view.findViewById<View>(R.id.ccookie) as CheckBox).isChecked) {
                CookieManager.getInstance().removeAllCookies(null)
                WebStorage.getInstance().deleteAllData()
                com.tencent.smtt.sdk.CookieManager.getInstance().removeAllCookie()
                com.tencent.smtt.sdk.WebStorage.getInstance().deleteAllData()
            }
            if ((view.findViewById<View>(R.id.ssl) as CheckBox).isChecked) {
                webView.clearSslPreferences()
                mtt.clearSslPreferences()
            }
            webView.destroy()
            mtt.destroy()
            // Shown after every confirm, even when no box is ticked.
            App.echo("清理完毕")
        }
    }

    override fun invoke(dia: Dialog, it: Activity) {
        // Listeners are attached before show, so the buttons work as soon as the dialog appears.
        view.findViewById<View>(R.id.enter).setOnClickListener { v ->
            onClearConfirmed(dia, it, view, page, v )
        }
        view.findViewById<View>(R.id.cancel).setOnClickListener { v ->
            dismissDialog(dia, v)
        }
        dia.show()
    }
}
