/*
 * Hosts a web page whose web view is built lazily in loadPage, since onCreateView returns only an
 * empty FrameLayout. loadPage picks one of two web view types, optionally wraps it in a
 * swipe-to-refresh layout, and then loads the "url" argument once per view, as a POST when a
 * "post" argument is present. Navigation to new URLs goes to Mg.load, and load progress drives the
 * refresh spinner, onLoadFinished and progressCallback. onDestroyView kills the web view and
 * clears urlLoaded, so the next view loads the page again.
 */
package cn.obsavan.page.mso

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import cn.wellalix.page.web.WebKt
import cn.wellalix.page.web.XWebKt
import cn.obsavan.apps.App
import cn.obsavan.apps.conf.AppConfigUtils
import cn.obsavan.apps.luyou.Mg
import cn.obsavan.page.ivue.MySwipeRefreshLayout
import cn.obsavan.page.web.mvue.MWebKt
import cn.obsavan.utils.Fun
import com.tugoubutu.liulanqi.R
import cn.wellalix.page.web.WebEventListener

class WebFragment: Fragment() {
    private var rootLayout: FrameLayout?=null
    private var swipeRefresh: MySwipeRefreshLayout?=null
    private var webView: WebKt? = null
    private var webContainer: FrameLayout?=null
    var onLoadFinished: (() -> Unit)? = null
    var progressCallback: ((Int) -> Unit)? = null

    /**
     * Guards loadPage so the URL is loaded only once per view, even when loadPage is called again.
     */
    private var urlLoaded = false

    override fun onCreateView(
        inflater: LayoutInflater,
        group: ViewGroup?,
        bundle: Bundle?
    ): View? {
        rootLayout = FrameLayout(inflater.context)

        // Fails immediately when the "url" argument is missing, because loadPage depends on it
        // with a non-null assertion.
        requireArguments().getString("url")!!

        return rootLayout
    }

    /**
     * Set only when a web view existed at pause time. onResume does not touch the web view, so it
     * stays paused until resumeIfPaused is called.
     */
    private var resumePending = false

    override fun onPause() {
        webView?.let {
            resumePending = true
            it.onPause()
        }

        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onStart() {
        super.onStart()

        // Only a fragment created with "isFirst" loads on start; other instances wait for an
        // explicit loadPage call.
        if (requireArguments().getBoolean("isFirst")) {
            loadPage()
        }
    }

    fun loadPage() {
        if (webView == null) {
            App.runOnActivity { ctx ->
                val ct = rootLayout ?: return@runOnActivity

                ct.removeAllViews()

                val event = object : WebEventListener() {
                    // Swipe refresh is disabled on any scroll and re-enabled at the top, so
                    // pull-to-refresh only triggers from the top of the page.
                    override fun scroll(dx: Float, dy: Float) {
                        swipeRefresh?.isEnabled = false
                    }

                    override fun scrollToTop() {
                        swipeRefresh?.isEnabled = true
                    }


                    override fun colorChanged(color1: Int, color2: Int) {

                    }

                    override fun onInterceptAdSizeChange(size: Int) {

                    }

                    // Returning true marks the URL as handled, so the navigation goes through
                    // Mg.load with its referer.
                    override fun onNewUrl(view: View?, url: String, referer: String): Boolean {
                        Mg.load(url, referer)

                        return true
                    }

                    // The spinner shows while progress is below 100. The callback value is offset
                    // by 10, so for example 40 becomes 50 and 100 becomes 110.
                    override fun onProgressChanged(view: View?, progress: Int) {
                        App.runOnActivity {
                            swipeRefresh?.isRefreshing = progress < 100

                            if (progress == 100) {
                                onLoadFinished?.invoke()
                            }

                            // 基础进度10 +  单页加载进度
                            progressCallback?.invoke(10 + progress)
                        }
                    }

                    override fun onReceivedTitle(title: String, extra: String?) {

                    }

                    override fun openAdblockMode(enabled: Boolean) {
                        App.toast("聚搜模式下不支持标记")
                    }

                    override fun openElementDebugMode(enabled: Boolean) {
                        App.toast("聚搜模式下不支持")
                    }
                }

                // The "core" argument defaults to 0, so the MWebKt branch needs both a missing or
                // zero "core" and a global webKernel of 0.
                val useMultiCore = arguments?.getInt("core", 0) == 0
                        && AppConfigUtils.webKernel == 0

                webView = if (useMultiCore) {
                    // The nanoTime suffix makes each identifier distinct, and its MD5 hash is what
                    // is passed to MWebKt.
                    val id = "dfs" + Fun.随机颜色() + System.nanoTime()

                    MWebKt(ctx, event, Fun.getMD5(id))
                }else {
                    XWebKt(ctx, event)
                }

                webContainer = FrameLayout(ctx)

                webContainer!!.addView(
                    (webView as View).apply {
                        layoutParams = FrameLayout.LayoutParams(
                            MATCH_PARENT, MATCH_PARENT
                        )
                    }
                )

                webContainer!!.id = R.id.frame

                // When enableSwipeRefresh is off, swipeRefresh stays null and the safe calls on it
                // in the event listener do nothing.
                rootLayout!!.addView(
                    if (AppConfigUtils.enableSwipeRefresh) {
                        swipeRefresh = MySwipeRefreshLayout(ctx).apply {
                            setOnRefreshListener {
                                webView?.reload()
                            }
                            id = R.id.swipe
                            addView(webContainer)

                            isEnabled = true
                        }

                        swipeRefresh!!
                    }else {
                        webContainer!!
                    },
                    MATCH_PARENT,
                    MATCH_PARENT
                )
            }
        }

        if (!urlLoaded) {
            urlLoaded = true

            val url = requireArguments().getString("url")!!

            val data = arguments?.getString("post") ?: ""

            // The config is rebuilt for this URL before loading, so settings that depend on the
            // URL apply to the first request.
            webView!!.ininConfig(webView!!.config.reloadConfig(url))

            if (data.isEmpty()) {
                webView!!.loadUrl(url)
            }else {
                val wv = webView

                // postUrl is called on each concrete type separately; a web view of any other type
                // gets no load when post data is present.
                if (wv is XWebKt)
                    wv.postUrl(url, data.toByteArray(charset("utf-8")))
                else if (wv is MWebKt)
                    wv.postUrl(url, data.toByteArray(charset("utf-8")))
            }

            webView?.onResume()
        }
    }

    /**
     * Resumes the web view only if onPause paused it, and clears the flag so repeated calls resume
     * it once.
     */
    fun resumeIfPaused() {
        super.onResume()

        if (resumePending) {
            webView?.let {
                it.onResume()
                resumePending = false
            }
        }
    }

    override fun onDestroyView() {
        // Views are detached before the web view is killed and released, and urlLoaded is reset so
        // a recreated view reloads the URL.
        rootLayout!!.removeAllViews()

        webContainer?.removeAllViews()

        webView?.onKill()
        webView = null

        urlLoaded = false

        super.onDestroyView()
    }

    fun canGoBack(): Boolean {
        // Returns false when no web view has been built yet or it was destroyed with the view.
        return webView?.canGoBack() ?: false;
    }
}
