/*
 * Binds the enter and cancel buttons of an inflated cache-clearing layout to a dialog, then shows
 * it. On confirm, onEnterClick dismisses the dialog and reads five checkboxes from that same view.
 * For each box that is checked, it clears one kind of browser data on both the platform WebView
 * stack and the com.tencent.smtt.sdk stack. Two throwaway WebView instances serve the clearing
 * calls that need an instance, and both are destroyed after the SSL step.
 */
package cn.obsavan.page.settings

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.webkit.WebStorage
import android.webkit.WebView
import android.webkit.WebViewDatabase
import android.widget.CheckBox
import cn.obsavan.apps.App
import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.sql.CacheSql
import cn.obsavan.utils.AssetUtils
import com.tencent.smtt.sdk.QbSdk
import com.tugoubutu.liulanqi.R
import org.litepal.LitePal
import java.io.File

class CacheClearDialogAction(
    private val view: View,
    private val setupPage: SetupPage
) : ((Dialog, Activity) -> Unit) {
    override fun invoke(dia: Dialog, ctx: Activity) {
        // The view must contain buttons with ids enter and cancel, or this line fails before the
        // dialog is shown.
        view.findViewById<View>(R.id.enter).setOnClickListener { onEnterClick(dia, ctx, view, setupPage, it) }
        view.findViewById<View>(R.id.cancel).setOnClickListener { onCancelClick(dia, it) }

        dia.show()
    }

    companion object{
        @JvmStatic
        fun onEnterClick(dia: Dialog,
                         activity: Activity,
                         view: View,
                         setupPage: SetupPage,
                         clickedView: View
                         ){
            dia.dismiss()

            val webView = WebView(activity)
            val tencentWebView = com.tencent.smtt.sdk.WebView(activity)
            if (view.findViewById<CheckBox>(R.id.cache).isChecked) {
                // Android's WebView cache is per application, so clearing through this fresh
                // instance empties the cache used by every WebView in the app.
                webView.clearCache(true)
                webView.clearMatches()
                webView.clearHistory()

                QbSdk.clearAllWebViewCache(activity,true)

                // File, table and Glide disk-cache deletions are grouped in this block; Glide's
                // clearDiskCache must not be called on the main thread.
                App.runOnWorkThread{
                    activity.externalCacheDir?.let {

                        AssetUtils.deleteRecursive(it)
                    }
                    QbSdk.clear(App.currentActivity)

                    AssetUtils.clearDir(AppData.cachePath)

                    LitePal.deleteAll(CacheSql::class.java)

                    com.bumptech.glide.Glide.get(activity).clearDiskCache()
                }
            }

            // 清除表单数据：密码
            if (view.findViewById<CheckBox>(R.id.form).isChecked) {

                webView.clearFormData()
                tencentWebView.clearFormData()

                // The cookie option also wipes web storage, so either box clears it.
                WebStorage.getInstance().deleteAllData()

                WebViewDatabase.getInstance(setupPage.context).run {
                    clearFormData()
                    clearHttpAuthUsernamePassword()
                }
                WebViewDatabase.getInstance(setupPage.context).run {
                    clearFormData()
                    clearHttpAuthUsernamePassword()
                }
                com.tencent.smtt.sdk.WebStorage.getInstance().deleteAllData()
            }

            if (view.findViewById<CheckBox>(R.id.ccookie).isChecked) {

                // With a null callback, the removal is not awaited and its result is not reported.
                android.webkit.CookieManager.getInstance().removeAllCookies(null)

                WebStorage.getInstance().deleteAllData()

                com.tencent.smtt.sdk.CookieManager.getInstance().removeAllCookie()

                com.tencent.smtt.sdk.WebStorage.getInstance().deleteAllData()
            }
            if (view.findViewById<CheckBox>(R.id.ssl).isChecked) {
                webView.clearSslPreferences()
                tencentWebView.clearSslPreferences()
            }

            // This comes after the SSL step, the last one to use either instance; the x5 step
            // below only touches files.
            webView.destroy()
            tencentWebView.destroy()

            // 清除x5内核
            if (view.findViewById<CheckBox>(R.id.x5).isChecked) {
                val dirArr = arrayOf("app_tbs","app_tbs_64","app_tbs_common_share")
                for (dir in dirArr) {
                    // If filesDir is /d/files, its parent is /d, which gives /d/app_tbs; a null
                    // parent leaves only the bare relative name.
                    val fullPath = "${activity.filesDir.parent?.let { "$it/" } ?: ""}$dir"
                    val f = File(fullPath)
                    if(f.exists()) com.blankj.utilcode.util.FileUtils.delete(fullPath)
                }
            }

            // This runs even when no box was checked.
            App.echo("清理完毕")

        }
        @JvmStatic fun onCancelClick(dia: Dialog,view: View){
            dia.dismiss()
        }
    }
}
