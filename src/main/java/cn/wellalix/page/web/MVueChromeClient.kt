/*
 * Connects a WebView's browser-side callbacks to the app's dialogs, page manager and the owning
 * WebKt. JavaScript alerts, confirms, prompts and before-unload events become app dialogs or
 * PageMg calls, and each returns true so the page waits for the result set later. Geolocation,
 * camera and microphone requests ask the user before answering, and geolocation choices are stored
 * per origin with LitePal. Progress events run on App's fixed thread: they start the load once,
 * show the page and smooth the last steps to 100 before passing them to mWeb.nEventListener. New
 * windows and full-screen video are sent back into mWeb and PageMg.
 */
package cn.wellalix.page.web

import android.Manifest
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Message
import android.view.View
import android.webkit.ConsoleMessage
import android.webkit.GeolocationPermissions
import android.webkit.JsPromptResult
import android.webkit.JsResult
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.appcompat.app.AlertDialog

import cn.wellalix.frame.view.WebwebVideoView
import cn.obsavan.apps.App
import cn.obsavan.apps.data.PageState
import cn.obsavan.apps.luyou.PageMg
import cn.obsavan.apps.sql.WeizhiRecoredSql
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.utils.pw.Pw

import com.tugoubutu.liulanqi.R

import org.litepal.LitePal

class MVueChromeClient(web: WebKt) : WebChromeClient() {
    var mWeb: WebKt = web
    /**
     * Last progress sent to the listener; used on the fixed thread to drop repeated values.
     */
    var curProgress = 0
    /**
     * Counts distinct progress values at or above 95 in a row; any lower value resets it to zero.
     */
    var set100Time: Long = 0

    /**
     * Kept from onShowCustomView so the full view can be told it was hidden; onHideCustomView
     * clears it.
     */
    private var nCallback: CustomViewCallback? = null

    override fun onJsConfirm(
        view: WebView?,
        url: String?,
        message: String?,
        result: JsResult?
    ): Boolean {
        // The dialog is built later on the activity, so the page stays blocked until confirm (OK)
        // or cancel (dialog cancelled) is called on result.
        App.runOnActivity { aty ->
            val builder = AlertDialog.Builder(aty)
            builder.setMessage(message ?: "")
            builder.setPositiveButton(App.getString2(R.string.确定)) { _, _ ->
                result?.confirm()
            }
            builder.setOnCancelListener {
                result?.cancel()
            }
            builder.create().show()
        }
        return true
    }

    override fun onGeolocationPermissionsShowPrompt(
        s: String?,
        callback: GeolocationPermissions.Callback?
    ) {
        if (s == null || callback == null) return
        // For these three search origins the method returns without prompting or calling the
        // callback.
        if (s == "https://m.baidu.com/" || s.contains("cn.bing.com/search") || s.contains("m.so.com"))
            return

        // One stored row per origin: with none the user is asked, with can false the request is
        // denied silently, otherwise Pw is run again.
        val ff = LitePal.where("domain=?", s).findFirst(WeizhiRecoredSql::class.java)
        if (ff == null) {
            DiaUtils.showConfirm(s + "请求获取您的地址位置", "允许", "拒绝") {
                if (it == 0) {
                    // The answer from Pw is passed to the callback with retain set to true, and
                    // the choice is saved with the page title, or the origin when there is no
                    // title.
                    Pw({ caban ->
                        if (!caban) {
                            App.echo(App.getString2(R.string.没有位置权限))
                            callback.invoke(s, false, true)
                        } else {
                            callback?.invoke(s, caban, true)
                        }
                        WeizhiRecoredSql(mWeb.getTitle() ?: s, s, caban).save()
                    }, *arrayOf(Manifest.permission.ACCESS_FINE_LOCATION))
                } else {
                    // Refusing in the dialog is also saved, so later requests from this origin
                    // take the silent-deny branch.
                    callback.invoke(s, false, true)
                    WeizhiRecoredSql(mWeb.getTitle() ?: s, s, false).save()
                }
            }
        } else if (!ff.can) {
            return callback.invoke(s, false, true)
        } else {
            Pw({ caban ->
                if (!caban) {
                    App.echo(App.getString2(R.string.没有位置权限))
                } else {
                    callback.invoke(s, caban, true)
                }
            }, *arrayOf(Manifest.permission.ACCESS_FINE_LOCATION))
        }
    }

    override fun onReceivedTitle(view: WebView?, s: String?) {
        App.runWhenReady {
            mWeb.nEventListener?.onReceivedTitle(s ?: "", mWeb.getUrl())
        }
    }

    override fun onHideCustomView() {
        PageMg.closeFullView()
        if (nCallback != null)
            nCallback = null
    }

    override fun onShowCustomView(view: View?, nCallback: CustomViewCallback?) {
        // A second show while a full view is open only closes the current one, and nCallback is
        // not replaced.
        if (PageMg.fullView != null) {
            PageMg.closeFullView()
            return
        }
        this.nCallback = nCallback

        val videoView = WebwebVideoView(view!!.context)
        videoView.attachWeb(mWeb, view)
        PageMg.showFullView(videoView, true) {
            // When the showFullView callback reports false, the stored callback is told the custom
            // view is hidden.
            if (!it && nCallback != null) {
                this.nCallback?.onCustomViewHidden()
            }
        }
    }

    /**
     * 当进度改变的时候
     */

    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        super.onProgressChanged(view, newProgress)

        // An unchanged value only refreshes the header color; progress is saved below, after the
        // work for new values has been posted.
        if (mWeb.webData.progress == newProgress) {
            App.runOnFixedThread {
                mWeb.getHeadColor()
            }
            return
        }

        App.runOnFixedThread {
            // Runs once per load once progress reaches 20: it starts the load if the page is
            // ready, otherwise it injects the state script.
            if (!mWeb.webData.startSent && newProgress >= 20) {
                mWeb.webData.startSent = true
                if (mWeb.webData.pageState == PageState.ready) {
                    mWeb.onLoadStart()
                } else {
                    // 注入状态脚本
                    mWeb.putStateScript()
                }

            }
        }


        App.runOnFixedThread {
            // Skips values that were already handled by an earlier posted block.
            if (curProgress != newProgress)
                curProgress = newProgress
            else
                return@runOnFixedThread

            // The first value at or above 20 while hidden only shows the page; the listener does
            // not get this value.
            if (!mWeb.webData.isShow) {
                if (newProgress >= 20) {
                    mWeb.show("onProgressChanged")
                    return@runOnFixedThread
                }
            }

            // Example: 96, 98 and 99 raise set100Time to 1, 2 and 3. 96 and 98 are sent as they
            // are, 99 is sent as 100, and a later 100 then matches curProgress and is dropped.
            if (newProgress >= 95) {
                set100Time++
                if (set100Time > 2) {
                    if (curProgress >= 100)
                        return@runOnFixedThread

                    curProgress = 100
                    mWeb.nEventListener?.onProgressChanged(view, 100)
                    return@runOnFixedThread
                }
            } else set100Time = 0

            mWeb.nEventListener?.onProgressChanged(view, curProgress)
        }
        mWeb.webData.progress = newProgress
    }

    override fun onJsPrompt(
        view: WebView,
        url: String?,
        message: String,
        defaultValue: String,
        result: JsPromptResult
    ): Boolean {
        // Only the entered text resolves the prompt; the result is confirmed with it.
        DiaUtils.showInputWithText(null, message, defaultValue) {
            result.confirm(it)
        }
        return true
    }

    override fun onPermissionRequest(request: PermissionRequest?) {
        if (request == null)
            return

        // Each requested resource is checked in turn, and the origin names the page in the
        // dialogs.
        val arr = request.resources
        val res = arr.toList()
        var res2: ArrayList<String> = ArrayList(res)
        val result = ArrayList<String>()
        val name = request.origin.toString()

        getPw(name, res2, result) {
            // The loop ends on its first pass, so it grants every allowed resource together when
            // at least one was allowed, and denies the request when none were.
            for (re: String in result) {
                request.grant(result.toTypedArray())
                return@getPw
            }
            request.deny()
        }
    }

    /**
     * Takes resources from the front of res one at a time and waits for each answer before asking
     * for the next, so dialogs never overlap. Allowed resources go into result, and callbak runs
     * once res is empty. Example: [video, audio] with camera allowed and microphone refused leaves
     * result as [video].
     */
    fun getPw(name: String, res: ArrayList<String>, result: ArrayList<String>, callbak: () -> Unit) {
        if (res.size > 0) {
            val pw = res[0]
            res.removeAt(0)
            getPw(name, pw) {
                if (it) {
                    result.add(pw)
                }
                getPw(name, res, result, callbak)
            }
        } else
            callbak()
    }

    /**
     * Only video and audio capture show a dialog and call Pw; any other resource is reported as
     * allowed at once.
     */
    fun getPw(name: String, pw: String, callbak: (Boolean) -> Unit) {
        if (pw == PermissionRequest.RESOURCE_VIDEO_CAPTURE) {
            DiaUtils.showFullDialog(
                null,
                name + " 请求打开摄像头，是否允许？\n （为保护隐私，此操作不被记录，网页如需使用权限时必须再次提示允许或否）\n",
                "允许","拒绝"){
                // Index 0 is the allow button, and Pw's result decides the final answer.
                if (it == 0)
                    Pw({ callbak.invoke(it) }, *arrayOf(Manifest.permission.CAMERA))
                else callbak.invoke(false)
            }

            return
        }
        if (pw == PermissionRequest.RESOURCE_AUDIO_CAPTURE) {
            DiaUtils.showFullDialog(
                null,
                name + " 请求打开麦克风，是否允许？\n （为保护隐私，此操作不被记录，网页如需使用权限时必须再次提示允许或否）\n",
                "允许","拒绝"){
                if (it == 0)
                    Pw({ callbak.invoke(it) }, *arrayOf(Manifest.permission.RECORD_AUDIO))
                else callbak.invoke(false)
            }

            return
        }
        callbak.invoke(true)
    }

    override fun onPermissionRequestCanceled(request: PermissionRequest?) {
        super.onPermissionRequestCanceled(request)
    }

    override fun onRequestFocus(view: WebView?) {
        super.onRequestFocus(view)
    }

    override fun onGeolocationPermissionsHidePrompt() {
        super.onGeolocationPermissionsHidePrompt()
    }

    override fun onJsBeforeUnload(
        view: WebView?,
        url: String?,
        message: String?,
        result: JsResult?
    ): Boolean {
        // Returning true hands the result to PageMg, which must confirm or cancel it.
        PageMg.handleBeforeUnload(result)
        return true
    }

    override fun getDefaultVideoPoster(): Bitmap? {
        try {
        // Decoding errors fall back to the platform's default poster.
        return BitmapFactory.decodeResource(
            mWeb.ctx.resources,
            R.mipmap.baidi
        )
        } catch (e: Exception) {
            return super.getDefaultVideoPoster()
        }
    }

    override fun onShowFileChooser(
        webView: WebView?,
        filePathCallback: ValueCallback<Array<Uri>>?,
        fileChooserParams: FileChooserParams?
    ): Boolean {
        // Files chosen through Pw.selectFiles go to the page; fileChooserParams is not used.
        Pw.selectFiles { uris ->
            filePathCallback?.onReceiveValue(uris)
        }

        return true
    }

    override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
        // Returning true marks every console message as handled.
        return true
    }

    override fun onCreateWindow(
        webView: WebView,
        isDialog: Boolean,
        isUserGesture: Boolean,
        resultMsg: Message
    ): Boolean {
        App.runOnActivity {
            // The new window is a WebView that is never shown. Every navigation in it is cancelled
            // and its URL is opened through mWeb.onNewUrl instead.
            val transport = resultMsg.obj as WebView.WebViewTransport

            val childWebView = WebView(it)

            childWebView.webViewClient = object : WebViewClient() {

                override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                  mWeb.onNewUrl(request.url.toString(),null)
                    return true
                }

                override fun shouldOverrideUrlLoading(webView: WebView, url: String): Boolean {
                   mWeb.onNewUrl(url,null)
                    return true
                }
            }

            transport.webView = childWebView
            // Sends the transport back so the WebView can attach the child window; it is sent on
            // the activity after the method has already returned true.
            resultMsg.sendToTarget()
        }

        return true
    }

    override fun onJsAlert(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
        // This one alert message is confirmed without showing a dialog.
        if (message != null && message.equals("[object HTMLDivElement]", ignoreCase = true)) {
            result?.confirm()
                return true
        }

        App.runOnActivity { aty ->
            val builder = AlertDialog.Builder(aty)
            builder.setMessage(message ?: "")
            builder.setPositiveButton(App.getString2(R.string.确定)) { _, _ ->
            }
            // Confirming on dismiss frees the page however the dialog is closed, whether by the
            // button or by going back.
            builder.setOnDismissListener {
                result?.confirm()
            }
            builder.create().show()
        }
        return true
    }
}
