/*
 * WebView on the Tencent X5 engine that plays a page's video and reports its state back to Kotlin.
 * Page scripts call VideoJsBridge under the name "webmx" to report progress and fullscreen
 * changes, which are forwarded to videoListener and videoInfoListener. The chrome client moves the
 * engine's fullscreen view into a PageMg full view and back. Speed, pause and resume go the other
 * way by evaluating JavaScript that expects a "videoPlay" element and pauseVideo and resumeVideo
 * functions on the page.
 */
package cn.obsavan.page.ivue

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import cn.wellalix.frame.view.WebwebVideoView
import cn.obsavan.apps.App
import cn.obsavan.apps.luyou.PageMg
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.page.ivue.videoplayer.VideoInfoType
import cn.obsavan.toolutils.isEmpty
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView

class X5PlayView(context: Context?) : WebView(context) {

    private var nCurProgress = 0
    private var xCustomView: View? = null

    private var nStartProgress = 0

    var videoInfoListener: ((String?,Int)->Unit)? = null
    var videoListener: ((VideoInfoType,Int)->Unit)? = null

    init {
        addJavascriptInterface(VideoJsBridge(), "webmx")
        webChromeClient = object : WebChromeClient(){

            var customViewCallback: IX5WebChromeClient.CustomViewCallback? = null

            override fun onShowCustomView(view: View?, callback: IX5WebChromeClient.CustomViewCallback?) {
                xCustomView = view
                // A show request while a PageMg full view is open closes that view instead, so the
                // request acts as a toggle.
                if(PageMg.fullView != null){
                    PageMg.closeFullView()
                    return
                }
                customViewCallback = callback
                val vv=WebwebVideoView(view!!.context)
                vv.attachX5Player(this@X5PlayView,view)
                // A false result from the full view is passed on as onCustomViewHidden, so the
                // engine's own fullscreen state ends as well.
                PageMg.showFullView(vv,true) {
                    if(!it) customViewCallback?.onCustomViewHidden()
                }
            }

            override fun onHideCustomView() {
                super.onHideCustomView()
                // Dropping videoInfoListener here means that after fullscreen ends, progress and
                // source reports no longer reach that listener.
                videoInfoListener = null
                // Skips closing when no custom view was ever shown.
                if(xCustomView==null) return
                try {
                    PageMg.closeFullView()
                }catch (e: Exception){
                    e.printStackTrace()
                }
            }

            override fun onProgressChanged(view: WebView, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                // Once the page finishes loading, a speed set earlier is applied, e.g. speed "1.5"
                // runs playbackRate=1.5.
                if(newProgress==100){
                    App.runOnActivity { 
                        if(!speed.isEmpty()) evaluateJavascript("document.getElementById('videoPlay').playbackRate=$speed",null)
                    }
                }
            }
        }

        init2()

    }
    var speed:String? = null
        set(value) {
            // Empty values are ignored and keep the previous speed.
            if(value.isEmpty()) return
            field = value
            // Applied at once only after the page has reported progress above zero; before that,
            // the load-complete branch of onProgressChanged applies it.
            if(nCurProgress>0){
                evaluateJavascript("document.getElementById('videoPlay').playbackRate=$field",null)
            }
        }

    fun setStartProgress(nStartProgress: Int) {
        this.nStartProgress = nStartProgress
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun init2(){
        settings.run {
            javaScriptEnabled=true
            allowContentAccess = true
            setSupportMultipleWindows(true)
            javaScriptCanOpenWindowsAutomatically=true
            mediaPlaybackRequiresUserGesture = false
            setGeolocationEnabled(false)
            setNeedInitialFocus(false)
        }
        // The video parameter bundle goes to the engine only when the X5 extension is present;
        // otherwise a message is shown to the user.
        if(x5WebViewExtension!=null){
            settingsExtension.setShouldTrackVisitedLinks(true)
            val params = Bundle()
            params.putBoolean("standardFullScreen",false)
            params.putBoolean("supportLiteWnd", true)
            params.putInt("DefaultVideoScreen", 1)
            x5WebViewExtension.invokeMiscMethod("setVideoParams",params)
        }else{
            DiaUtils.showMessage("未成功加载X5内核\n\n请在设置 网页设置 将内核设置为X5，然后选择X5调试进行测试后使用。")
        }
    }

    inner class VideoJsBridge {
        @JavascriptInterface
        fun videoInfo(src: String) {
            videoInfoListener?.let {
                it(src,0)
            }
        }

        @JavascriptInterface
        fun progress(e: Int) {
            // Kept so the speed setter can tell whether playback has started.
            nCurProgress = e
            videoListener?.let {
                it(VideoInfoType.info_progress_change,e)
            }
            videoInfoListener?.let {
                // videoInfoListener receives a null source for progress updates, while videoInfo
                // passes the source with 0.
                it(null,e)
            }
        }

        @JavascriptInterface
        fun canplay(e: String?) {
        }

        /**
         * 全屏与退全屏切换
         */
        @JavascriptInterface
        fun fullscreenStateChange(state: Int) {
            videoListener?.let {
                it(VideoInfoType.info_fullscreen_change,state)
            }
        }

        @JavascriptInterface
        fun callback(src: String?) {
        }

    }



    fun getChileView(v: View?) {
        if (v !is ViewGroup) {
            return
        }
        val viewGroup = v as ViewGroup?


        if (viewGroup!!.childCount == 1 && viewGroup.getChildAt(0) is ViewGroup) {

            viewGroup.getChildAt(0) as ViewGroup
        }
    }


    fun onKill(){
    }



    override fun onPause() {
        App.runOnActivity {
            // Inside App.runOnActivity, asks the page to pause its video before the view's timers
            // and the view itself are paused.
            evaluateJavascript("pauseVideo()") {  }
            super.pauseTimers()
            super.onPause()
        }

    }

    override fun onResume() {
        App.runOnActivity {
            // Mirrors onPause: the page is told to resume, then the timers and the view restart.
            evaluateJavascript("resumeVideo()") {  }
            super.resumeTimers()
            super.onResume()
        }

    }

    override fun onSizeChanged(w: Int, h: Int, ow: Int, oh: Int) {
        super.onSizeChanged(w, h, ow, oh)
    }

}
