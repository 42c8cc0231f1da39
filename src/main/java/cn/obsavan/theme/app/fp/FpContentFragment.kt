/*
 * Hosts a list of Wp child fragments as switchable windows, showing one at a time, along with a
 * draggable column of floating buttons whose position is kept in SetupPreferences. Window changes
 * through openPage, addWp, selectWp and removeWp run childFragmentManager transactions while
 * holding writeLock. They keep currentIndex pointing into fragments and call saveRecord, which
 * snapshots the window list into recordItem on a background thread. currentPage follows the shown
 * window's page and drives pause, resume and the status and navigation bar colours. Subclasses
 * supply the views: the container that windows are added to, the float layout and the progress
 * bar.
 */
package cn.obsavan.theme.app.fp

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import cn.obsavan.apps.App
import cn.obsavan.apps.conf.AppConfigUtils
import cn.obsavan.apps.conf.SetupPreferences
import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.extend.plugin.FloatBtn
import cn.obsavan.apps.item.WpDataItem
import cn.obsavan.apps.luyou.PageMg
import cn.obsavan.apps.utils.PageUtils
import cn.obsavan.page.ivue.WebProgress
import cn.obsavan.theme.app.BaseFragment
import cn.obsavan.theme.app.Page
import cn.obsavan.theme.app.Wp
import cn.obsavan.utils.DimenUtils
import com.blankj.utilcode.util.TouchUtils
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.GsonUtils
import com.gyf.immersionbar.ImmersionBar
import com.gyf.immersionbar.BarHide
import com.tugoubutu.liulanqi.R
import java.util.concurrent.locks.ReentrantReadWriteLock

abstract class FpContentFragment : BaseFragment() {
    /**
     * The getter's JVM name is changed because the generated getCurrentPage() would clash with the
     * getCurrentPage() function below.
     */
    @get:JvmName("currentPageField")
    var currentPage: Page? = null
    /**
     * One write lock guards fragments and currentIndex; it is reentrant, so selectWp and
     * getCurrentWp can lock again while addWp, removeWp or saveRecord already holds it.
     */
    val writeLock: ReentrantReadWriteLock.WriteLock = ReentrantReadWriteLock().writeLock()
    var dragging = false
    val fragments = mutableListOf<Wp>()
    var currentIndex = 0
    /**
     * The last snapshot written by saveRecord, compared against so that unchanged state is not
     * written again.
     */
    var recordItem = WpDataItem()
    /**
     * While this is true, which is its initial value, saveRecord writes nothing.
     */
    var suppressRecord = true
    var lastRecordTime = 0L

    val dragListener = object : TouchUtils.OnTouchUtilsListener() {
        override fun onDown(view: View?, x: Int, y: Int, event: MotionEvent?): Boolean {
            return false
        }

        override fun onMove(
            view: View?,
            position: Int,
            x: Int,
            y: Int,
            xOff: Int,
            yOff: Int,
            speedX: Int,
            speedY: Int,
            event: MotionEvent?
        ): Boolean {
            // Moves the whole float layout by the move offsets, so dragging any attached button
            // drags the column.
            getFloatLayout()?.let {
                it.x = it.x + xOff
                it.y = it.y + yOff
            }
            // Marks that a move happened, so onStop stores a position only after a real drag and
            // not after a plain tap.
            dragging = true
            return false
        }

        override fun onStop(
            view: View?,
            position: Int,
            x: Int,
            y: Int,
            xOff: Int,
            yOff: Int,
            speedX: Int,
            speedY: Int,
            event: MotionEvent?
        ): Boolean {
            if (dragging) {
                // 调整位置并保存
                val curX = getFloatLayout()?.x ?: 0f
                val curY = getFloatLayout()?.y ?: 0f
                // The stored position is clamped: x into 30..screenWidth-30 and y into
                // 100..screenHeight-100; for example, curX 10 is saved as 30 and curY 50 as 100.
                val newX = when {
                    curX <= 30f -> 30f
                    curX >= AppData.screenWidth - 30 -> AppData.screenWidth - 30f
                    else -> curX
                }
                val newY = when {
                    curY <= 100f -> 100f
                    curY >= AppData.screenHeight - 100f -> AppData.screenHeight - 100f
                    else -> curY
                }
                saveFloatBtnPos(newX, newY)
            }
            dragging = false
            return false
        }
    }

    abstract fun getFloatLayout(): LinearLayout?
    abstract fun createView(context: Context): View
    abstract fun getContainerView(): View
    abstract fun getWebProgress(): WebProgress

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The subclass view is built first because getFloatLayout reads from it; the saved
        // position is then applied, defaulting to 65dp from the right edge and 90dp above the
        // bottom.
        val view = createView(inflater.context)
        // 恢复浮球位置
        getFloatLayout()?.x = SetupPreferences.getInt(
            "floatbutton_x",
            AppData.screenWidth - DimenUtils.dp2px(65)
        ).toFloat()
        // The y key is spelled floatbutton_Y, with a capital, and must match the key used in
        // saveFloatBtnPos.
        getFloatLayout()?.y = SetupPreferences.getInt(
            "floatbutton_Y",
            AppData.screenHeight - DimenUtils.dp2px(30) - DimenUtils.dp2px(60) * 1
        ).toFloat()
        return view
    }

    /**
     * Marks the page as current, persists the snapshot and reports the page to PageMg.
     */
    open fun setPage(page: Page) {
        this.currentPage = page
        saveRecord()
        PageMg.setCurrentPage(page)
    }

    // 窗口选择
    open fun selectWp(index: Int) {
        writeLock.lock()
        try {
            // An out-of-range index does nothing; the finally block still releases the lock.
            if (index >= fragments.size || index < 0) return

            // The page being left is paused before the switch; afterwards the shown window's page
            // becomes currentPage and is resumed.
            currentPage?.onPause()

            currentIndex = index
            saveRecord()
            var fragmentTransaction = childFragmentManager.beginTransaction()
            // Every other window is hidden and only the chosen one is shown, so exactly one window
            // in fragments is visible after the commit.
            for (i in fragments.indices) {
                if (i == index) continue
                fragmentTransaction.hide(fragments[i])
            }
            fragmentTransaction.show(fragments[index])
            fragmentTransaction.commit()

            App.runWithTheme {
                it.updateWpState()

                currentPage = getCurrentPage()
                saveRecord()
                currentPage?.onResume()

            }
        }finally {
            writeLock.unlock()
        }
    }

    // 添加窗口
    open fun addWp(wp: Wp, isbackground: Boolean = false) {
        // Returns before locking when the fragment is not attached, because childFragmentManager
        // throws on a fragment with no host.
        if(!isAdded) return
        writeLock.lock()
        try {
            fragments.add(wp)
            childFragmentManager.beginTransaction()
                .add(getContainerView().id, wp)
                .commitAllowingStateLoss()

            // A foreground window is selected as the new last index; a background add re-selects
            // currentIndex, which hides the new window. Example: with 2 windows and currentIndex
            // 1, a background add gives 3 windows, and selectWp(1) keeps window 1 shown.
            if(!isbackground){
                selectWp(getWpCount() - 1)
            }else{
                selectWp(currentIndex)
            }
        }finally {
            writeLock.unlock()
            App.runWithTheme { it.updateWpState() }
        }
    }

    override fun onPause() {
        super.onPause()
    }

    open fun onReload(){
        getCurrentPage()?.onReload()
    }

    override fun onStart() {
        super.onStart()
    }

    open fun removeWp(index: Int = -1) {
        // -1 stands for the current window; any other index must lie inside fragments, because it
        // is used without a range check.
        val index = if (index != -1) index else currentIndex
        writeLock.lock()
        try {
            // Removing the shown window clears currentPage first, so selectWp below does not pause
            // a page whose window is gone.
            if(currentIndex == index){
                currentPage = null
                saveRecord()
            }
            childFragmentManager.beginTransaction()
                .remove(fragments[index])
                .commit()
            fragments.removeAt(index)
            // When the last window is removed, it is replaced by a new forced window holding the
            // home page.
            if (fragments.size == 0) {
                PageUtils.getHomePage {
                    openPage(it, true)
                }
            } else {
                // Removing the shown window selects the one before it, or index 0 if it was first.
                // Example: with windows 0..3 and currentIndex 2, removing 2 selects 1; if window 3
                // is shown and window 1 is removed, currentIndex drops to 2 so it still points at
                // the same window.
                if (index == currentIndex) {
                    if (index > 0) {
                        selectWp(currentIndex - 1)
                    } else {
                        selectWp(0)
                    }
                } else if (currentIndex > index) {
                    currentIndex--
                    saveRecord()
                }
            }
            App.runWithTheme { it.updateWpState() }
        }finally {
            writeLock.unlock()
        }
    }

    override fun onDestroyView() {
        // Every child window is removed, and the list is cleared even if a transaction throws (the
        // exception is swallowed), so no Wp stays in fragments after the view is gone.
        try {
            writeLock.lock()
            fragments.forEach {
                childFragmentManager
                    .beginTransaction()
                    .remove(it)
                    .commit()
            }
        } catch (e: Exception) {
        }finally {
            fragments.clear()
            writeLock.unlock()
        }
        super.onDestroyView()
    }

    fun getWpCount(): Int = fragments.size

    fun getCurrentWp(): Wp? {
        writeLock.lock()
        try {
            // Returns null when there are no windows or currentIndex is past the end.
            return if (fragments.size <= currentIndex || fragments.size == 0) null else fragments[currentIndex]
        }finally {
            writeLock.unlock()
        }
    }

    fun getCurrentPage(): Page? {
        return getCurrentWp()?.getCurrentPage()
    }

    open fun openPage(page: Page, force: Boolean = false, isBackOpen: Boolean = false) {
        // A new window is made when forced, when there is no window, or for a background open;
        // otherwise the page is pushed onto the current window.
        if (force || getCurrentWp() == null || isBackOpen) {
            // 开新窗口
            val w = Wp()
            w.arguments = Bundle()
            // The page is added only once the window reports its view ready; a background page
            // goes in without setPage, so currentPage stays on the shown window.
            w.initViewCompleteListener = {
                if(isBackOpen) w.addBackstageWindowPage(page)
                else {
                    w.addPage(page)
                    // A window's first page is shown without onPageSelected; it is recorded here.
                    setPage(page)
                }
                saveRecord()

                updateStatusBar(page)
            }
            addWp(w, isBackOpen)
        } else {
            getCurrentWp()!!.addPage(page)
        }
    }

    open fun updateProgress(page: Page) {
        App.runWhenReady { getWebProgress().setWebProgress(page.PAGE_PROGRESS) }
    }

    open fun updateStatusBar(page: Page) {
        // Only the current page may change the bars; when currentPage is null, any page may.
        if (currentPage != null && page != currentPage) return
        if (!isAdded) return
        App.runWhenReady { getWebProgress().setWebProgress(page.PAGE_PROGRESS) }
        val hideStatusBar = AppConfigUtils.hideStatusBar
        val colorBar = page.PAGE_COLOR_HEADER
        val colorBootomBar = page.PAGE_COLOR_BOTTOM
        try {
            var type = BarHide.FLAG_SHOW_BAR
            if (hideStatusBar) type = BarHide.FLAG_HIDE_STATUS_BAR
            // A bottom or header colour of 0 falls back to R.color.back.
            val bottonColor = if (colorBootomBar != 0) colorBootomBar else App.getColor(R.color.back)
            val topColor = if (colorBar != 0) colorBar else App.getColor(R.color.back)
            val statusBar = ImmersionBar.with(ctx)
            // 隐藏模式包含导航栏时同时标记导航栏隐藏
            statusBar.hideBar(type)
            statusBar.barParams.navigationBarColor = bottonColor
            // Icons turn dark on a light bar colour so that they stay visible.
            statusBar.statusBarDarkFont(ColorUtils.isLightColor(topColor), 0.2f)
            statusBar.navigationBarDarkIcon(ColorUtils.isLightColor(bottonColor), 0.2f)
            statusBar.init()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun layoutFloatBtn() {
        getFloatLayout()?.let {
            // The layout gets the same drag listener that addFloatBtn gives each button.
            it.setOnTouchListener(dragListener)
            val y = it.y
            // Keeps the column on screen: y is at least 50, and if its bottom (childCount buttons
            // of 60dp each) reaches within 100px of the screen bottom, it is moved to end 50px
            // above it. Example: height 2000 with two 180px buttons and y 1600 gives 1960 ≥ 1900,
            // so y becomes 1590.
            if (y <= 50f) {
                it.y = 50f
            } else if (y + it.childCount * DimenUtils.dp2px(60) >= AppData.screenHeight - 100) {
                it.y = AppData.screenHeight - it.childCount * DimenUtils.dp2px(60) - 50f
            }
        }
    }
    @SuppressLint("ClickableViewAccessibility")
    fun addFloatBtn(btn: FloatBtn) {
        App.runWhenReady {
            getFloatLayout()?.let {
                // addView throws for a view that still has a parent, so the button is detached
                // from its current parent first.
                (btn.parent as? ViewGroup)?.removeView(btn)
                it.addView(btn)
                // Each button shares dragListener, so dragging a button moves the whole layout.
                btn.setOnTouchListener(dragListener)
                btn.isClickable = true
                layoutFloatBtn()
            }
        }
    }

    fun removeFloatBtn(btn: FloatBtn) {
        App.runOnActivity {
            getFloatLayout()?.let {
                it.removeView(btn)
            }
            // The column is laid out again for its new child count.
            layoutFloatBtn()
        }
    }

    /**
     * Both values are stored as whole pixels, with the fraction truncated.
     */
    open fun saveFloatBtnPos(x: Float, y: Float) {
        SetupPreferences.putInt("floatbutton_x", x.toInt())
        SetupPreferences.putInt("floatbutton_Y", y.toInt())
    }


    fun saveRecord() {
        // Skipped while suppressed or while the fragment is detached.
        if(suppressRecord) return
        if(!isAdded) return
        // The snapshot is built under writeLock on App's fixed thread, so fragments and
        // currentIndex are read together; recordItem.save runs after the lock is released.
        App.runOnFixedThread {
            writeLock.lock()
            try {
                // curp is the current window's ViewPager item, or 0 when there is no window or the
                // window is not ready.
                val curp = getCurrentWp()?.let { w ->
                    if (w.isReady()) w.viewPager.currentItem else 0
                } ?: 0
                // A record is written only when the window index, page position or window list
                // differs from the last one. OItem has no equals, so the lists are compared as saved.
                val data = fragments.map { it.getPageItems() }
                if (curp == recordItem.curp && currentIndex == recordItem.cur && GsonUtils.toJson(data) == GsonUtils.toJson(recordItem.data)) return@runOnFixedThread
                recordItem.cur = currentIndex
                recordItem.curp = curp
                recordItem.data.clear()
                recordItem.data.addAll(data)
            }finally {
                writeLock.unlock()
            }
            recordItem.save()
        }
    }

    /** Bar updates for a page; themes with bars of their own override these. */
    open fun up(page: Page) {}

    open fun showNav(i: Int) {}

    open fun hideNav(i: Int) {}

    /**
     * Sliding up hides the navigation and sliding down shows it; both do nothing unless a subclass
     * overrides showNav or hideNav.
     */
    fun onSlideUp(i: Int) = hideNav(i)

    fun onSlideDown(i: Int) = showNav(i)

    abstract fun onTabChanged(index: Int)

    abstract fun onWpChanged(index: Int)

    companion object {
        const val DEFAULT_INDEX = 0
    }


}
