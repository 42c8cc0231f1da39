package cn.wellalix.page.web.c

import android.webkit.JavascriptInterface
import cn.obsavan.apps.App
import cn.obsavan.apps.utils.Widget
import cn.wellalix.page.web.WebKt

/**
 * The object a page's scripts reach as window.mbrowser / webmx / via: the document's ready state,
 * the page's HTML, the selectors of its element hiding rules, selected text to translate, and the playing video's info and progress.
 */
open class WebMx(val web: WebKt) {

    private var videoInfoListener: ((String?, Int) -> Unit)? = null

    fun setVideoInfoListener(listener: (String?, Int) -> Unit) {
        videoInfoListener = listener
    }

    @JavascriptInterface
    fun readyState(state: String) {
        App.runOnActivity {
            when (state) {
                "interactive" -> web.onLoadBodyEnd()
                "complete" -> web.onLoadComplete()
            }
        }
    }

    @JavascriptInterface
    fun htmlCallback(html: String) {
        val listener = web.getHtmlListener ?: return
        web.getHtmlListener = null
        App.runOnActivity { listener(html) }
    }

    /** The selectors WebKt.onStart matched for the page, one a line, for webmx_hideElement (js/mbrowser.js). */
    @JavascriptInterface
    fun hideRules(): String = web.webData.adRuleText

    /** Type 2 is the selection's 翻译 menu item. */
    @JavascriptInterface
    fun longTextCallBack(type: Int, text: String) {
        if (type == 2 && text.isNotEmpty()) Widget.showTranslateDialog(text)
    }

    /** The element tools report the picked element. */
    @JavascriptInterface
    fun selChange(i: Int, code: String) {
        App.runOnActivity { web.elementToolsListener?.selChange(i, code) }
    }

    @JavascriptInterface
    fun videoInfo(info: String) {
        App.runOnActivity { videoInfoListener?.invoke(info, 0) }
    }

    @JavascriptInterface
    fun videoProgress(seconds: Double) {
        App.runOnActivity { videoInfoListener?.invoke(null, seconds.toInt()) }
    }
}
