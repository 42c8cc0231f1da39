/*
 * Puts a touch gesture layer over a video that plays inside a web page, hosted by either a WebKt
 * or an X5PlayView. Each attach method places the given video view and a fresh PlayerControl in
 * this layout, sets a listener for the page's reports, then injects a script that finds the page's
 * video and reports its info and its timeupdate progress. The listener keeps duration and position
 * in whole seconds. PlayerControl hands them out in milliseconds and sends speed and seek changes
 * back to the page as script. Touches reach the gesture layer only after an attach method has
 * created it.
 */
package cn.wellalix.frame.view

import android.annotation.SuppressLint
import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import cn.wellalix.page.web.WebKt
import cn.obsavan.apps.App
import cn.obsavan.page.ivue.X5PlayView
import org.json.JSONObject

@SuppressLint("ClickableViewAccessibility")
class WebwebVideoView(context: Context) : FrameLayout(context) {
    /**
     * Only one attach method sets each of these hosts, and neither method clears the other one, so
     * PlayerControl scripts go to every host that is non-null.
     */
    var mWeb : WebKt? = null
    var mWeb2 : X5PlayView? = null

    var mVideoView : View? = null

    /**
     * Both values are whole seconds as the page reports them. They stay 0 until the first report
     * arrives.
     */
    private var currentPosition = 0
    private var duration = 0

    @SuppressLint("ClickableViewAccessibility")
    fun attachWeb(web:WebKt,videoView:View){
        this.mWeb = web
        this.mVideoView = videoView
        // A new control is made on each attach. removeAllViews then drops the old one along with
        // the old video view.
        this.gesture = PlayerControl(context)
        removeAllViews()
        addView(this.mVideoView)
        // The control is added after the video view, so it is drawn on top of it and spans the
        // same FrameLayout.
        addView(gesture)
        // A null info is a progress report whose position is already in seconds. The text "error"
        // means the page had no video element. Any other text is the JSON info object.
        mWeb?.webData?.mx?.setVideoInfoListener { info, currentPosition ->
            if(info == null){
                this.currentPosition = currentPosition
            }else if(info.equals("error", ignoreCase = true)){
                duration = 0
            }else{
                val json = JSONObject(info)
                // Fractions are cut off, so a duration of 125.8 is stored as 125. If the key is
                // missing, 0 is stored.
                this.duration = json.optDouble("duration", 0.0).toInt()
                val src = json.getString("src")
            }
        }
        // Picks the widest <video> on the page and reports its info and playback progress to window.webmx
        mWeb?.evaluateJavascript("var videoObj = null;\n" +
                "var videos = document.getElementsByTagName('video');\n" +
                "for(var i=0;i<videos.length;i++){\n" +
                "    var element = videos[i];\n" +
                "    if(videoObj === null) {videoObj = element}\n" +
                "    else if(element.clientWidth > videoObj.clientWidth) {videoObj = element;}\n" +
                "}\n" +
                "if(videoObj === null) {\n" +
                "    window.webmx.videoInfo('error');\n" +
                "}else{\n" +
                "    let json = {\n" +
                "        'width' : videoObj.clientWidth,\n" +
                "        'height' : videoObj.clientHeight,\n" +
                "        'src' : videoObj.currentSrc,\n" +
                "        'duration' : videoObj.duration,\n" +
                "        'playbackRate' : videoObj.playbackRate,\n" +
                "        'played' : videoObj.played\n" +
                "    }\n" +
                "    window.webmx.videoInfo(JSON.stringify(json));\n" +
                "    videoObj.addEventListener(\"timeupdate\", function(){\n" +
                "        window.webmx.videoProgress(videoObj.currentTime);\n" +
                "    });\n" +
                "}")
    }

    @SuppressLint("ClickableViewAccessibility")
    fun attachX5Player(web:X5PlayView,videoView:View){
        this.mWeb2 = web
        this.mVideoView = videoView
        this.gesture = PlayerControl(context)
        removeAllViews()
        addView(this.mVideoView)
        addView(gesture)
        web.videoInfoListener = { info, currentPosition ->
            if(info == null){
                this.currentPosition = currentPosition
            }else if(info.equals("error", ignoreCase = true)){
                duration = 0
            }else{
                val json = JSONObject(info)
                this.duration = json.optDouble("duration", 0.0).toInt()
                val src = json.getString("src")
            }
        }
        // This is the same script as in attachWeb. The null callback means its result is ignored.
        web.evaluateJavascript("var videoObj = null;\n" +
                "var videos = document.getElementsByTagName('video');\n" +
                "for(var i=0;i<videos.length;i++){\n" +
                "    var element = videos[i];\n" +
                "    if(videoObj === null) {videoObj = element}\n" +
                "    else if(element.clientWidth > videoObj.clientWidth) {videoObj = element;}\n" +
                "}\n" +
                "if(videoObj === null) {\n" +
                "    window.webmx.videoInfo('error');\n" +
                "}else{\n" +
                "    let json = {\n" +
                "        'width' : videoObj.clientWidth,\n" +
                "        'height' : videoObj.clientHeight,\n" +
                "        'src' : videoObj.currentSrc,\n" +
                "        'duration' : videoObj.duration,\n" +
                "        'playbackRate' : videoObj.playbackRate,\n" +
                "        'played' : videoObj.played\n" +
                "    }\n" +
                "    window.webmx.videoInfo(JSON.stringify(json));\n" +
                "    videoObj.addEventListener(\"timeupdate\", function(){\n" +
                "        window.webmx.videoProgress(videoObj.currentTime);\n" +
                "    });\n" +
                "}", null)
    }

    private var gesture : WebviewVideoGesture? = null
    inner class PlayerControl(context: Context) : WebviewVideoGesture(context){
        override fun getCurrentPosition(): Int {
            // The stored position is whole seconds, so 42 is reported as 42000 ms.
            return this@WebwebVideoView.currentPosition * 1000
        }

        override fun getDuration(): Int {
            return this@WebwebVideoView.duration * 1000
        }

        override fun setSpeed(speed: String) {
            // videoObj is the page-level variable set by the script injected in attachWeb or
            // attachX5Player, so this only acts after that script has run. speed is inserted into the
            // script as raw text.
            mWeb?.evaluateJavascript("if(videoObj != null) videoObj.playbackRate=$speed")
            mWeb2?.evaluateJavascript("if(videoObj != null) videoObj.playbackRate=$speed", null)
        }

        /**
         * Integer division converts milliseconds to whole seconds for the page, so 65500 ms seeks
         * to 65.
         */
        override fun seekTo(position: Long) {
            mWeb?.evaluateJavascript("if(videoObj != null) videoObj.currentTime = ${position / 1000}")
            mWeb2?.evaluateJavascript("if(videoObj != null) videoObj.currentTime = ${position / 1000}", null)
        }

        override fun toggleState() {
            // This only writes a log entry; it does not pause or resume the page video.
            App.log("toggleState")
        }

        override fun onFling(e1: MotionEvent, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            // The base class still handles the fling, but returning false reports it as not
            // consumed.
            super.onFling(e1, e2, velocityX, velocityY)
            return false
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        // Every touch is copied to the gesture control, and the default interception result is
        // kept. This lets the control track gestures without taking the touch stream from the
        // child views.
        gesture?.onTouchEvent(ev!!)
        return super.onInterceptTouchEvent(ev)
    }
}
