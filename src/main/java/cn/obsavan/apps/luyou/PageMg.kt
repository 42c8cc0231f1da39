package cn.obsavan.apps.luyou

import android.app.ProgressDialog
import android.content.pm.ActivityInfo
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.JsResult
import android.widget.FrameLayout
import cn.obsavan.apps.App
import cn.obsavan.apps.data.PageEvent
import cn.obsavan.apps.utils.FunUtils
import cn.obsavan.theme.app.Page

/**
 * The pages' manager beside the router: the loading dialog, the views laid over the pages (a full-screen
 * video, the layout editor, a card's element tools) that the back key closes first, and the calls that
 * pass page changes on to the theme (Fp).
 */
object PageMg {
    private var loading: ProgressDialog? = null

    // The full-screen view (web video) and what it is told when it closes: true when the page closed it,
    // false when the user did (back key), so the page can leave full screen itself.
    var fullView: View? = null
        private set
    private var fullViewCallback: ((Boolean) -> Unit)? = null

    // A view put over the whole activity (the layout editor) and a card's element tools panel.
    var currentView: View? = null
    var toolsView: View? = null

    // What the back key closes before it goes to the pages; a view that was hidden or taken off by its own
    // button no longer counts.
    val current: View?
        get() = listOf(fullView, currentView, toolsView).firstOrNull { it?.isShown == true }

    fun showLoading(text: String = "") {
        App.runOnActivity {
            loading?.dismiss()
            loading = ProgressDialog(it).apply {
                setMessage(text)
                setCancelable(false)
                show()
            }
        }
    }

    fun hideLoading() {
        App.runOnActivity {
            kotlin.runCatching { loading?.dismiss() }
            loading = null
        }
    }

    fun showFullView(view: View, landscape: Boolean, callback: (Boolean) -> Unit) {
        App.runOnActivity {
            closeFullView()
            fullView = view
            fullViewCallback = callback
            (it.window.decorView as FrameLayout).addView(view, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
            it.window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            if (landscape) it.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        }
    }

    fun closeFullView() = closeFullView(true)

    private fun closeFullView(byPage: Boolean) {
        val v = fullView ?: return
        val cb = fullViewCallback
        fullView = null
        fullViewCallback = null
        App.runOnActivity {
            (v.parent as? ViewGroup)?.removeView(v)
            it.window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            it.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
            cb?.invoke(byPage)
        }
    }

    // Closes the view over the pages (current); with none, goes back as the back key does.
    fun close() {
        val v = current ?: return goBack()
        if (v === fullView) return closeFullView(false)
        (v.parent as? ViewGroup)?.removeView(v)
        if (v === currentView) currentView = null
        if (v === toolsView) toolsView = null
    }

    fun goBack() {
        App.runWithTheme { it.handleBack() }
    }

    // The theme's content fragment has made page its current page.
    fun setCurrentPage(page: Page) {
        App.runWithTheme { it.updateUi(page) }
    }

    // page's address, title or progress changed: the theme redraws its bars when it is the current page.
    fun notifyPageChanged(page: Page) {
        App.runWithTheme {
            if (it.getCurrentPage() === page) it.updateUi(page)
        }
    }

    // The web core or the ad rules changed: every open page is built again.
    fun reset() {
        App.runWithTheme { it.refreshAll() }
    }

    // Data the pages show changed (after a version migration): the content is reloaded.
    fun reload() {
        App.runWithTheme { it.onReload() }
    }

    // The current page loads again.
    fun refresh() {
        App.runWithTheme { it.getCurrentPage()?.onReload() }
    }

    // The home page (m:home) shows the tiles again, when it is the current page.
    fun refreshHome() {
        App.runWithTheme { fp ->
            fp.getCurrentPage()?.takeIf { it.PAGE_URL.startsWith("m:home") }?.onReload()
        }
    }

    // A page asks before it is left (onbeforeunload): it is left without asking the user.
    fun handleBeforeUnload(result: JsResult?) {
        result?.confirm()
    }

    // A nav button's event: its sign goes to the current page, else the button's function runs.
    fun runEvent(event: PageEvent) {
        App.runWithTheme {
            val page = it.getCurrentPage()
            if (event.sign.isNotEmpty() && page != null) page.sendSign(event.sign) else FunUtils.open(event.btn)
        }
    }
}
