/*
 * Shows a video player page in one of two ways. A page built by create() carries a "tmp" argument;
 * onCreateView gives it a fresh PageView, and onStart decodes the argument once into a one-entry
 * playlist. A page without arguments takes over the floating player view from FloatPlayerUtils.
 * Back, pause, resume and view teardown are all passed on to whichever player view is held in
 * mRoot.
 */
package cn.obsavan.page

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cn.wellalix.frame.vue.videoplayer.VideoPlayerConfig
import cn.wellalix.frame.vue.videoplayer.VideoPlayerView
import cn.obsavan.apps.App
import cn.nr19.jian.utils.OItem
import cn.obsavan.apps.item.OItems
import cn.obsavan.apps.luyou.Mg
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.apps.utils.FloatPlayerUtils
import cn.obsavan.theme.app.Page
import cn.nr19.jian.`object`.EON
import com.tugoubutu.liulanqi.R

class VideoPage : Page() {
    var mRoot: VideoPlayerView? = null

    /**
     * Back is claimed only while the player is full screen, so the first back press leaves full
     * screen instead of closing the page.
     */
    override fun canGoBack(): Boolean {
        if(mRoot?.dkPlayer?.isFullScreen == true){return true}
        return false
    }

    override fun goBack(): Boolean {
       // Returns false when there is no view or no underlying player.
       return mRoot?.dkPlayer?.onBackPressed()?:false
    }

    override fun onPause() {
        super.onPause()
        mRoot?.pause()
    }

    override fun onResume() {
        super.onResume()
        mRoot?.resume()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return if(arguments == null){

            // without arguments the page takes over the floating player
            val view = FloatPlayerUtils.videoView
            if(view != null){
                mRoot = view
                PAGE_NAME = mRoot?.ttTitle?.text.toString()
                return mRoot
            }else{
                // The cast needs the f_error layout root to be a TextView.
                View.inflate(inflater.context, R.layout.f_error,null).apply{
                    (this as TextView).text = "加载页面失效"
                }
            }
        }else{
            // The PageView starts empty and only gets its playlist in onStart.
            mRoot = PageView(inflater.context)
            mRoot
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // kill() also runs on a floating player view that was taken over.
        mRoot?.kill()
    }



    /**
     * A minimal player with a fixed config. It reports a zero recorded progress and an empty
     * source URL, and ignores progress and item-change callbacks.
     */
    class PageView(context: Context) : VideoPlayerView(context) {
        /**
         * Holds a nested "qm" object. When it is present, the plain url playlist below is not
         * built.
         */
        var qm:EON? = null
        val config: VideoPlayerConfig = VideoPlayerConfig()
        override fun getConfigs(): VideoPlayerConfig {
            return config
        }

        override fun getSourceAbsUrl(): String = ""

        override fun onPlayItemChange(index: Int, parentIndex: Int) {
        }

        override fun onProgressChange(time: Int) {
        }

        override fun getRecordProgress(): Int = 0

        override fun onStartParserVideoUrl(url: String): Boolean {
            return false
        }

    }

    override fun onStart() {
        super.onStart()
        // The isLoad guard makes this run once. isLoad is set even when decoding fails,
        // so a failed open is not retried.
        if(!isLoad && arguments != null){
            val pageView = mRoot
            if (pageView is PageView){
                val str = requireArguments().getString("tmp")?:""
                try {
                    // Looks up the text that create() stored through Mg.saveTmp and parses it as
                    // an EON object.
                    val qm = EON(Mg.resolveTmpSign(str))
                    pageView.qm = qm.getEON("qm")
                    if(pageView.qm == null){

                        val url = qm.getStr("url")?:""
                        // Without a name the URL doubles as the title.
                        val name = qm.getStr("name")?: url

                        // A missing flag falls back to true, the same default that create() uses.
                        pageView.config.notWebParser = qm.getBoolean("notWebParser")?:true

                        var items = OItems()
                        items.name = App.getString(R.string.播放列表)

                        items.list = arrayListOf(OItem(name,url))

                        pageView.setPlayData(arrayListOf(items))

                        pageView.ttName.text = name
                    }
                }catch (e:Exception){
                    e.printStackTrace()
                    DiaUtils.toast("打开失败 $e")
                }
            }
        }
        // Set even when there were no arguments or the view is not a PageView.
        isLoad = true
    }

    companion object {
        fun create(name:String,url:String,notWebParser:Boolean = true):VideoPage{

            val item = VideoPage()
            val qm = EON()
            qm.put("name",name)
            qm.put("url",url)
            qm.put("notWebParser",notWebParser)
            val str = Mg.saveTmp(qm.toString())
            item.arguments = Bundle().also {
                 it.putString("tmp",str)
            }
            return item
        }
    }
}
