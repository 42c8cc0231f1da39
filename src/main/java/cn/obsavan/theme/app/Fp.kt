/*
 * Abstract theme shell that routes navigation, back handling and window save and restore into a
 * content fragment holding windows (Wp), each a pager of Page instances. Subclasses supply the
 * view, the content fragment and the UI hooks. Every accessor goes through getContentFragment,
 * which returns null until onCreateView has built a fresh view. getWinData snapshots window and
 * page positions into a WpDataItem, and ininWinData rebuilds windows from one, loading pages from
 * each Wp's init-view listener.
 */
package cn.obsavan.theme.app

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import cn.obsavan.apps.App
import cn.obsavan.apps.conf.AppConfigUtils
import cn.obsavan.apps.conf.SetupPreferences
import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.item.WpDataItem
import cn.obsavan.apps.luyou.Mg
import cn.obsavan.apps.utils.PageUtils
import cn.obsavan.theme.app.fp.FpContentFragment
import java.util.concurrent.locks.ReentrantReadWriteLock

abstract class Fp : BaseFragment() {
    /**
     * Set only when onCreateView builds the real view; it stays false after a state restore, which
     * keeps the content fragment unreachable.
     */
    var viewCreated = false

    val currentPage: Page? @JvmName("currentPageValue") get() = getCurrentPage()
    val contentFragment: FpContentFragment? @JvmName("contentFragmentValue") get() = getContentFragment()
    val windowCount: Int @JvmName("windowCountValue") get() = getWindowCount()

    /** Set by MainActivity.changeFp: runs once the theme's windows are ready. */
    var onLoaded: (() -> Unit)? = null

    val contentTag = "TAG_CONTENT"
    val searchTag = "TAG_SEARCH"

    /**
     * The current window goes back first. If it cannot and more than one window is open, the first
     * press echoes a prompt and a second press within 1000 ms closes one via removeWp(-1). Returns
     * false only when there is no content fragment or a single window remains; returns true when
     * there is no current window.
     */
    open fun handleBack(): Boolean {

        val cf = getContentFragment() ?: return false
        val wp = cf.getCurrentWp()

        var handle: Boolean
        if (wp?.goBack() == true) {
            handle = true
        } else {
            if (cf.getCurrentWp() == null) {
                handle = true
            } else {
                if (cf.getWpCount() <= 1) return false
                handle = true
                // Example: with lastRecordTime at 5000, a press at 5600 closes the window, while a
                // press at 6200 prompts again and resets the timer.
                if (cf.lastRecordTime + 1000 < System.currentTimeMillis()) {
                    App.echo("再点击一次关闭本标签")
                    cf.lastRecordTime = System.currentTimeMillis()
                } else {
                    cf.removeWp(-1)
                }
            }
        }
        return handle
    }


    /**
     * Unlike handleBack, this steps the pager itself and closes a window at once, with no
     * confirming second press.
     */
    open fun handleBackKey(): Boolean {
        val cf = getContentFragment() ?: return false
        val wp = cf.getCurrentWp()

        // Steps the current window back one page before closing it
        var handle = false
        if (wp != null && wp.isReady()) {
            // The pending page is dropped before paging back, so it cannot be shown over the
            // previous page.
            if (wp.pendingPage != null) {
                wp.clearPendingPage(null)
            }
            if (wp.viewPager.currentItem > 0) {
                wp.togglePage(wp.viewPager.currentItem - 1, true)
                handle = true
            }
        }

        if (!handle) {
            if (cf.getCurrentWp() == null) {
                handle = true
            } else {
                if (cf.getWpCount() <= 1) return false
                handle = true
                cf.removeWp(-1)
            }
        }
        return handle
    }

    abstract fun onReady()

    abstract fun createContentView(context: Context): View

    abstract fun onTouchStart(x: Float, y: Float)

    abstract fun onTouchEnd(x: Float, y: Float)

    fun goHome() {
        // Does nothing when the current page already shows the home URL; the home page arrives
        // through a callback.
        if (getCurrentPage()?.PAGE_URL != AppConfigUtils.homeUrl){
            PageUtils.getHomePage {
                openPage(it)
            }
        }
    }

    fun createNewWindow() {
        PageUtils.getHomePage {
            openPage(it, true)
        }
    }

    abstract fun onProgressChanged(page: Page?)

    fun getCurrentWindow(): Wp? {
        return getContentFragment()?.getCurrentWp()
    }

    fun getCurrentPage(): Page? {
        return getCurrentWindow()?.getCurrentPage()
    }

    fun getWindowCount(): Int {
        return getContentFragment()?.getWpCount() ?: 0
    }

    open fun goForward(): Boolean {
        return getCurrentWindow()?.goForward() ?: false
    }

    /**
     * Guarding on viewCreated keeps callers from reaching a content fragment that a blank restored
     * view never created.
     */
    fun getContentFragment(): FpContentFragment? {
        if (!viewCreated) {
            return null
        }
        return obtainContentFragment()
    }

    abstract fun obtainContentFragment(): FpContentFragment?

    fun openPage(
        page: Page,
        newWindow: Boolean = false,
        newWindowAfterCurrent: Boolean = false
    ) {
        getContentFragment()?.openPage(page, newWindow, newWindowAfterCurrent)
    }

    abstract fun onTabChanged()

    abstract fun updateWpState()

    abstract fun openSearch(text: String?)

    abstract fun updateUi(page: Page)

    @SuppressLint("MissingSuperCall")
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // After a restore this returns an empty View and leaves viewCreated false, so the shell
        // stays inert rather than rebuilding windows.
        return if (savedInstanceState != null) {
            View(inflater.context)
        } else {
            viewCreated = true
            createContentView(inflater.context)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    /**
     * cur is the selected window index, curp is that window's pager position (0 if it is not
     * ready), and data holds one page-item list per window in fragment order.
     */
    fun getWinData(): WpDataItem {
        val item = WpDataItem()
        item.cur = getContentFragment()?.currentIndex ?: 0
        var curp = 0
        val wp = getContentFragment()?.getCurrentWp()
        if (wp != null && wp.isReady()) {
            curp = wp.viewPager.currentItem
        }
        item.curp = curp
        getContentFragment()?.fragments?.forEach { w ->
            item.data.add(w.getPageItems())
        }
        return item
    }

    /**
     * Adds each saved window through addWp(wp, false) and selects item.cur only after all are
     * added; page loading waits for each Wp's view.
     */
    fun ininWinData(item: WpDataItem) {
        val lock = ReentrantReadWriteLock().writeLock()
        var pos = 0
        for (urls in item.data) {
            val wp = Wp()
            wp.arguments = Bundle()
            // The loop index is copied so each listener keeps its own window position.
            val pos2 = pos
            // Runs once the Wp view is ready. Only the window at item.cur restores its saved page;
            // the others end on their last page.
            wp.initViewCompleteListener = {
                var curp = if (pos2 == item.cur) item.curp else -1
                if (wp.isReady()) {
                    // Animation is off while pages are bulk-added, then turned back on.
                    wp.viewPager.setEnableAnim(false)
                    for (oItem in urls) {
                        // Items whose value starts with "qm:/data" are skipped rather than
                        // reloaded.
                        if (!oItem.v.startsWith("qm:/data")) {
                            Mg.getPage(oItem.v, "", false) { page ->
                                wp.addPage(page)
                            }
                        }
                    }
                    wp.clearPendingPage(null)
                    wp.viewPager.setEnableAnim(true)
                    // Uses the page count at this moment. Example: with 3 pages and a saved curp
                    // of 5, or curp -1, the target becomes 2.
                    if (curp == -1) {
                        curp = wp.adapter.pages.size - 1
                    } else if (wp.adapter.pages.size <= curp) {
                        curp = wp.adapter.pages.size - 1
                    }
                    wp.togglePage(curp, false)
                }
            }
            try {
                lock.lock()
                getContentFragment()?.addWp(wp, false)
            } finally {
                lock.unlock()
            }
            pos++
        }
        val cur = item.cur
        getContentFragment()?.selectWp(cur)
    }

    fun exitApp() {
        // Deletes the temp directory and stores " " under curLoadData before finishing the
        // activity.
        com.blankj.utilcode.util.FileUtils.delete(AppData.tmpPath)
        App.runOnActivity {
            SetupPreferences.putString("curLoadData", " ")
            it.finish()
        }
    }

    fun onReload() {
        getContentFragment()?.onReload()
    }

    fun refreshAll() {
        // Holds the content fragment's write lock while every window reloads and the status bar
        // refreshes; the finally block releases it even if a reload throws.
        val cf = getContentFragment() ?: return
        try {
            cf.writeLock.lock()
            for (wp in cf.fragments) {
                wp.reloadPages()
            }
            val page = cf.getCurrentPage()
            if (page != null) {
                cf.updateStatusBar(page)
            }
        } finally {
            cf.writeLock.unlock()
        }
    }

}
