/*
 * Base class for pages shown inside a window. It holds a page's sign, URL, title, progress and
 * keyword, exposes them by key through gVar and getPageContent, and reports lifecycle moments to
 * plugins through PluginUtils.fireEvent. Navigation and bookmark hooks default to doing nothing or
 * returning false, so subclasses opt in.
 */
package cn.obsavan.theme.app

import android.content.Context
import androidx.fragment.app.Fragment
import cn.obsavan.apps.App
import cn.obsavan.apps.utils.PluginUtils
import cn.obsavan.utils.DimenUtils
import cn.obsavan.ativitity.ActivityContext

abstract class Page: Fragment() {
    /**
     * Hashed from nanoTime when the instance is created, so pages made at different moments get
     * different signs.
     */
    var PAGE_SIGN = DimenUtils.hash("a"+System.nanoTime())
    var PAGE_NAME: String = ""
    var PAGE_URL: String = ""
    var PAGE_PROGRESS: Int = 0
    var PAGE_KEYWORD = ""

    var PAGE_TOUCHBACK = true

    open fun goBack(): Boolean{
        return false
    }

    open fun goForward(): Boolean{
        return false
    }

    var isLoad = false
    var PAGE_AD_SIZE = 0
    var PAGE_COLOR_HEADER = 0
    var PAGE_COLOR_BOTTOM = 0
    var PAGE_ENGINE = 0
    var on禁用手势: ((Boolean) -> Unit)? = null

    lateinit var ctx: ActivityContext

    /**
     * Five keys map to fields; any other key, including a non-string, returns null.
     */
    open fun gVar(name: Any): Any? {
        when(name){
            "地址"->{
                return PAGE_URL
            }
            "标识"->{
                return PAGE_SIGN
            }
            "标题"->{
                return PAGE_NAME
            }
            "进度"->{
                return PAGE_PROGRESS
            }
            "关键词"->{
                return PAGE_KEYWORD
            }
        }
        return null
    }

    open fun onReload(){
        PAGE_AD_SIZE = 0
        PAGE_COLOR_HEADER = 0
        PAGE_COLOR_BOTTOM = 0
    }

    var isPreLoad = 0
    var isPause = false

    open fun sendSign(sign: String){}

    open fun onWindowFocusChanged(hasFocus: Boolean){}

    override fun onAttach(context: Context) {
        super.onAttach(context)
        ctx = context as ActivityContext
    }
    override fun onStart() {
        super.onStart()
        // Setting isPreLoad to 2 makes the creation event fire only on the first onStart of this
        // instance.
        if(isPreLoad == 2) return

        isPreLoad = 2
        PluginUtils.fireEvent("页面创建完毕", this)
    }

    override fun onResume() {
        super.onResume()

        PluginUtils.fireEvent("页面恢复", this)
        upUi()
    }

    override fun onPause() {
        super.onPause()

        // Leaving the page resets any brightness override to -1f, the window's follow-system
        // value.
        if (ctx.window.attributes.screenBrightness != -1f) {
            val i = ctx.window.attributes
            i.screenBrightness = -1f
            ctx.window.attributes = i
        }
        PluginUtils.fireEvent("页面暂停", this)
    }

    override fun onDestroyView() {
        PluginUtils.fireEvent("页面销毁", this)
        super.onDestroyView()
    }

    var initViewCompleteListener: (() -> Unit)? = null
    
    /**
     * The listener runs once and is cleared, but the load event fires on every call.
     */
    fun initViewFinished(){
        initViewCompleteListener?.invoke()
        initViewCompleteListener = null

        PluginUtils.fireEvent("加载完毕", this)
    }

    open fun getPageContent(sign: String): String? {
        when(sign) {
            "url" -> return PAGE_URL
            "title" -> return PAGE_NAME
            "keyword" -> return PAGE_KEYWORD
            "images" -> return ""
        }
        return null
    }

    /**
     * The callback form reports "" where the synchronous lookup returns null.
     */
    open fun getPageContent(sign: String, callback: (String) -> Unit){
        val r = getPageContent(sign)
        callback.invoke(r ?: "")
    }

    open fun canGoBack(): Boolean{
        return false
    }

    open fun canGoForward(): Boolean{
        return false
    }

    open fun addBookmark(){

    }

    fun upUi(){
        App.runWithTheme{
            it.updateUi(this)
        }
    }

    /**
     * Stores the value first so the content fragment reads the new progress from this page.
     */
    fun upProgress(progress: Int){
        PAGE_PROGRESS = progress
        App.runWithTheme {
            it.getContentFragment()?.updateProgress(this@Page)
        }
    }
}
