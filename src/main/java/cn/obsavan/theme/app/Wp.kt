/*
 * Hosts a horizontal pager of Page fragments and keeps moving between them in step with each
 * page's own back and forward history. New pages enter through addPage, which drops pages ahead of
 * the current item and appends, or through addBackstageWindowPage, which first loads the page in a
 * hidden frame. In both paths pendingPage marks a page not yet shown. Whichever fires first, its
 * view-ready callback or the shared timer, shows the page and clears the mark. Reads and switches
 * of the adapter's pages go through one exclusive lock. Edge arrows follow the finger during a
 * slide and trigger goBack or goForward when fully revealed on release.
 */
package cn.obsavan.theme.app

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.viewpager.widget.ViewPager
import cn.wellalix.page.web.WebPage
import cn.obsavan.apps.App
import cn.obsavan.apps.conf.AppConfigUtils
import cn.nr19.jian.utils.OItem
import cn.obsavan.page.QmPage
import cn.obsavan.page.mso.MsoPage
import cn.obsavan.theme.app.vp.PageFragmentAdapter
import cn.obsavan.theme.app.vp.PageViewPager
import cn.obsavan.toolutils.TimerCounter
import cn.obsavan.utils.DimenUtils
import cn.obsavan.utils.DragHelper
import com.tugoubutu.liulanqi.R
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.math.abs

class Wp : BaseFragment() {

    lateinit var viewPager: cn.obsavan.theme.app.vp.PageViewPager
    lateinit var backImage: ImageView
    lateinit var forwardImage: ImageView
    /**
     * Pixels by which the edge arrows sit off-screen. It is set to 35dp in onCreateView and is
     * zero until then.
     */
    private var edgeWidth = 0
    private lateinit var rootView: View

    /**
     * Written only by updateSlideState. They decide whether a slide may reveal the back or the
     * forward arrow.
     */
    private var canGoBack = false
    private var canGoForward = false

    lateinit var adapter: PageFragmentAdapter

    /**
     * The exclusive side of a reentrant lock. A method holding it may call another that locks
     * again, as updateSlideState does through getCurrentPage.
     */
    val lock = ReentrantReadWriteLock().writeLock()

    fun isReady():Boolean{
        // Both are assigned in onCreateView. Public entry points return early while this is false,
        // so calls made before the view exists are ignored.
        return ::adapter.isInitialized && ::viewPager.isInitialized
    }

    /**
     * A page that has been added but not yet shown. While it is non-null, getCurrentPage returns
     * it instead of the pager's item.
     */
    var pendingPage:Page? = null

    /**
     * One timer serves both add paths, so starting a new add replaces the listener of any earlier
     * countdown.
     */
    private var timer:TimerCounter? = null

    fun clearPendingPage(page: Page?){
        pendingPage = null
    }

    /**
     * Loads [pp] in the hidden preload frame and moves it into the pager once its view is ready
     * or the timer runs out, whichever comes first.
     */
    fun addBackstageWindowPage(pp: Page){
        if(!isReady()) return

        // Marking the page pending first makes getCurrentPage report it while it loads off-screen.
        pendingPage = pp
        App.page {
            it.contentFragment?.apply {
                currentPage = it.getCurrentPage()
                saveRecord()
            }
        }

        pp.apply {
            isPreLoad = 1
        }

        // The page is attached to the hidden preFrame container rather than the pager, so it
        // builds its view before it is shown.
        childFragmentManager.beginTransaction().apply {
            add(R.id.preFrame,pp)
            show(pp)
        }.commit()

        if(timer==null) timer = TimerCounter() else timer!!.stop()
        timer?.apply {
            listener = object:TimerCounter.CountListener{
                override fun count(i: Int) {
                }

                override fun finish() {
                    App.activity {
                        // Only the first of this callback and initViewCompleteListener acts. Each
                        // checks pp == pendingPage and clears the mark before moving the page.
                        if(pp.isAdded && pp == pendingPage){
                            clearPendingPage(null)

                            // commitNow removes pp from preFrame at once, so it is detached before
                            // the adapter adds it to the pager.
                            childFragmentManager.beginTransaction().apply {
                                remove(pp)
                            }.commitNow()


                            lock.lock()
                            adapter.addPage(pp)
                            lock.unlock()

                            // The moved page is selected at item 0, not after the current item.
                            viewPager.setCurrentItem(0)
                        }
                    }
                }
            }
            startCounting(1,300)
        }

        // This is the same hand-off as the timer's finish. If the view is ready first, the later
        // finish finds pendingPage cleared and does nothing.
        pp.initViewCompleteListener = {
            if(pp.isAdded){
                if(pp == pendingPage){
                    clearPendingPage(null)

                    childFragmentManager.beginTransaction().apply {
                        remove(pp)
                    }.commitNow()

                    lock.lock()
                    adapter.addPage(pp)
                    lock.unlock()

                    viewPager.setCurrentItem(0)
                }
            }
        }
        // Lets the page switch the pager's touch interception on or off, so gestures inside the
        // page are not taken as swipes.
        pp.on禁用手势 = {
            viewPager.requestDisallowInterceptTouchEvent(it)
        }
    }

    /**
     * Appends pp after the current item and switches to it, either at once or, for WebPage and
     * QmPage, once its view is ready or the timer finishes.
     */
    fun addPage(pp: Page){
        if(!isReady()) return

        if(!isAdded) return
        if(timer==null) timer = TimerCounter()
        timer?.stop()

        // Animation stays off while the adapter changes and is switched back on at every return
        // from this method.
        viewPager.setEnableAnim(false)

        // Replaces any handler left from the backstage path, so this page no longer controls pager
        // touch interception.
        pp.on禁用手势 = { }

        // Asks the adapter to drop pages after the current item before pp is appended.
        adapter.removePagesAfter(viewPager.currentItem)

        lock.lock()
        // A page already added is left alone. The lock is released and animation restored on this
        // early return.
        if(pp.isAdded) {
            lock.unlock()
            viewPager.setEnableAnim(true)
            return
        }
        adapter.addPage(pp)
        lock.unlock()

        // WebPage and QmPage wait for their view or the timer before being shown. The two branches
        // differ only in the timer arguments and in how the finish callback is run.
        when (pp) {
            is WebPage -> {
                pendingPage = pp
                App.page {
                    it.contentFragment?.apply {
                        currentPage = it.getCurrentPage()
                        saveRecord()
                    }
                }
                timer?.apply {
                    listener = object:TimerCounter.CountListener{
                        override fun count(i: Int) {

                        }

                        override fun finish() {
                            App.activity {
                                if(pp == pendingPage && pp.isAdded){
                                    clearPendingPage(null)

                                    // count-1 is pp's index because pp was just appended.
                                    togglePage(adapter.count-1  , false)
                                }
                            }
                        }
                    }
                    startCounting(1,600)
                }

                pp.initViewCompleteListener = {
                    if (pp.isAdded){
                        if(pp == pendingPage){
                            clearPendingPage(null)

                            togglePage(adapter.count-1  , false)
                        }
                    }
                }
            }
            is QmPage -> {
                pendingPage = pp
                App.page {
                    it.contentFragment?.apply {
                        currentPage = it.getCurrentPage()
                        saveRecord()
                    }
                }
                timer?.apply {
                    listener = object:TimerCounter.CountListener{
                        override fun count(i: Int) {
                        }

                        override fun finish() {
                            App.run {
                                if(pp == pendingPage && pp.isAdded){
                                    clearPendingPage(null)

                                    togglePage(adapter.count-1  , false)
                                }
                            }
                        }
                    }
                    startCounting(1,500)
                }

                pp.initViewCompleteListener = {
                    if (pp.isAdded){
                        if(pp == pendingPage){
                            clearPendingPage(null)

                            togglePage(adapter.count-1  , false)
                        }
                    }
                }
            }
            else -> {
                // For MsoPage, the slide state is refreshed when its view completes.
                if(pp is MsoPage){
                    pp.initViewCompleteListener = {
                        updateSlideState()
                    }
                }
                // Other pages are switched to at once and are never left pending.
                togglePage(adapter.count-1  , false)
                clearPendingPage(null)
            }
        }
        viewPager.setEnableAnim(true)
    }

    fun getCurrentPage() : Page?{
        if(!isReady()) return null

        // A pending page is reported first. With an empty adapter, currentItem 0 fails the count
        // check and null is returned.
        try {
            lock.lock()
            if(pendingPage!=null) return pendingPage
            if(viewPager.currentItem<0 || viewPager.currentItem >= adapter.count) return null
            return adapter.pages[viewPager.currentItem]
        }finally {
            lock.unlock()
        }
    }

    /**
     * Scans pages in order and returns the first whose PAGE_SIGN equals sign, or null.
     */
    fun findPageBySign(sign:String): Page? {
        if(!isReady()) return null
        try {
            lock.lock()
            adapter.pages.forEach {
                if(it.PAGE_SIGN == sign) return it
            }
            return null
        }finally {
            lock.unlock()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fp_wp, null)
        viewPager = rootView.findViewById(R.id.vp)
        backImage = rootView.findViewById(R.id.leftImage)
        forwardImage = rootView.findViewById(R.id.rightImage)

        adapter = PageFragmentAdapter(childFragmentManager)

        // The pager does not save its own state. The selected index is saved as "curItem" in
        // onSaveInstanceState and reapplied in onViewStateRestored.
        viewPager.setSaveEnabled(false)
        viewPager.adapter = adapter

        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener{
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // On each selection the keyboard is hidden and the content fragment is given the page
            // that is now current.
            override fun onPageSelected(position: Int) {
                DimenUtils.hideKeyboard(viewPager.context,viewPager,true)
                App.page {
                    val fragment = it.contentFragment
                    if(fragment != null){
                        val page = it.getCurrentPage() ?: return@page
                        fragment.setPage(page)
                    }
                }
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })

        viewPager.setOnSlideListener(object :PageViewPager.OnSlideListener{
            override fun onSlideMove(left: Float, top: Float) {
                // The arrow moves one pixel for every three of drag, with its margin clamped to
                // [-edgeWidth, 0]. With edgeWidth 105 px, a 150 px drag gives -55, and any drag of
                // 315 px or more pins it at 0, fully shown.
                val margin = (abs(left)/3).toInt()
                // A positive left moves the forward arrow and a negative left moves the back
                // arrow. Each moves only if updateSlideState allowed that direction.
                if(left > 0){
                    if(canGoForward){
                        val layoutParams = forwardImage.layoutParams as FrameLayout.LayoutParams
                        layoutParams.rightMargin = -edgeWidth + margin
                        if(layoutParams.rightMargin > 0){
                            layoutParams.rightMargin = 0
                        }else if(layoutParams.rightMargin < -edgeWidth){
                            layoutParams.rightMargin = -edgeWidth
                        }
                        forwardImage.layoutParams = layoutParams
                    }
                }else if(left < 0){
                    if(canGoBack){
                        val layoutParams = backImage.layoutParams as FrameLayout.LayoutParams
                        layoutParams.leftMargin = -edgeWidth + margin
                        if(layoutParams.leftMargin > 0){
                            layoutParams.leftMargin = 0
                        }else if(layoutParams.leftMargin < -edgeWidth){
                            layoutParams.leftMargin = -edgeWidth
                        }
                        backImage.layoutParams = layoutParams
                    }
                }
            }

            // On release, an arrow whose margin reached 0 triggers navigation, then both arrows
            // are hidden again.
            override fun onSlideEnd() {
                val layoutParams1 = forwardImage.layoutParams as FrameLayout.LayoutParams
                if(layoutParams1.rightMargin==0){
                    goForward()
                }
                layoutParams1.rightMargin = -edgeWidth
                forwardImage.layoutParams = layoutParams1

                val layoutParams2 = backImage.layoutParams as FrameLayout.LayoutParams
                if(layoutParams2.leftMargin==0){
                    goBack()
                }
                layoutParams2.leftMargin = -edgeWidth
                backImage.layoutParams = layoutParams2
            }

        })
        edgeWidth = DimenUtils.dpToPx(35)

        DragHelper(viewPager, rootView)

        // Now that isReady is true, this applies the configured animation and offscreen limit.
        reloadPages()

        return rootView
    }

    override fun onDestroyView() {
        if(isReady()) {
            // Before the view is torn down, the adapter drops pages after index 0 and the pager's
            // child views are cleared.
            adapter.removePagesAfter(0)
            viewPager.removeAllViews()
        }
        super.onDestroyView()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        if(isReady()) outState.putInt("curItem", viewPager.currentItem)
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)

        // Only on a real restore: Page fragments recreated by childFragmentManager go back into
        // the adapter and are removed from their parent's manager, allowing state loss.
        if(savedInstanceState!=null){
            childFragmentManager.fragments.forEach {
                if(it is Page){
                    lock.lock()
                    adapter.addPage(it)
                    lock.unlock()

                    if(it.parentFragment?.childFragmentManager != null) {
                        it.requireParentFragment().childFragmentManager.beginTransaction().apply {
                            remove(it)
                        }.commitAllowingStateLoss()
                    }
                }
            }
            adapter.notifyDataSetChanged()

            // The saved index is used only if it is in range. With 3 pages, curItem 2 is selected
            // and curItem 3 is ignored.
            val curItem = savedInstanceState.getInt("curItem",0)

            if(adapter.pages.size>curItem){
                togglePage(curItem,false)
            }
        }
    }

    /**
     * Builds a fresh list of each page's name and URL in pager order. The list is empty when not
     * ready.
     */
    fun getPageItems() :MutableList<OItem> {
        val list = mutableListOf<OItem>()
        if(!isReady()) return list

        adapter.pages.forEach {
            list.add(OItem().apply {
                a = it.PAGE_NAME
                v = it.PAGE_URL
            })
        }
        return list
    }

    /**
     * Indexes outside 0 until count are ignored, so index 3 with 3 pages does nothing. The switch
     * runs inside App.activity, and exceptions are printed, not thrown.
     */
    fun togglePage(index:Int, anim:Boolean) {
        if(!isReady()) return

        try {
            lock.lock()

            App.activity {
                if(adapter.count>index && index>=0) {
                    viewPager.setEnableAnim(false)
                    viewPager.setCurrentItem(index,anim)
                    viewPager.setEnableAnim(true)
                }
            }

        }catch (e:Exception){
            e.printStackTrace()
        }finally {
            lock.unlock()
        }
    }

    /**
     * Decides which swipe directions the pager handles itself and which the edge arrows handle.
     * Both are disabled when the page's PAGE_TOUCHBACK is false or gestureMode is 3.
     */
    fun updateSlideState() {
        if(!isReady()) return
        try {
            lock.lock()

            val page = getCurrentPage() ?: return
            if(page.PAGE_TOUCHBACK){
                if(AppConfigUtils.gestureMode==3) {
                    viewPager.setCanToLeft(false)
                    viewPager.setCanToRight(false)

                    canGoBack = false
                    canGoForward = false
                }else {
                    when (AppConfigUtils.pageAnim) {
                        // With pageAnim 2, pager swiping is off and the arrows take over. Back is
                        // allowed if a page is pending, the pager is past item 0, or the page can
                        // go back. Forward is allowed if a later item exists or the page can go
                        // forward.
                        2 -> {
                            viewPager.setCanToLeft(false)
                            viewPager.setCanToRight(false)

                            canGoBack = if (isReady()) {
                                if (pendingPage != null || viewPager.currentItem > 0) {
                                    true
                                } else {
                                    getCurrentPage()?.canGoBack() == true
                                }
                            } else false

                            canGoForward = if (isReady()) {
                                if (viewPager.currentItem >= adapter.count - 1) {
                                    getCurrentPage()?.canGoForward() == true
                                } else {
                                    true
                                }
                            } else false
                        }
                        else -> {
                            // In this branch the pager swipes only toward a side where the page
                            // has no history of its own. That history is reached through the
                            // arrows instead.
                            canGoBack = page.canGoBack()
                            canGoForward = page.canGoForward()

                            viewPager.setCanToRight(!canGoBack)
                            viewPager.setCanToLeft(!canGoForward)
                        }
                    }
                }
            }else{
                viewPager.setCanToLeft(false)
                viewPager.setCanToRight(false)

                canGoBack = false
                canGoForward = false
            }
        }finally {
            lock.unlock()
        }
    }

    /**
     * Reapplies the configured pager animation and offscreen limit, then calls onReload on each
     * page while holding the lock.
     */
    fun reloadPages() {
        if(!isReady()) return
        viewPager.setAnim(AppConfigUtils.pageAnim)
        viewPager.setOffscreenPageLimit(AppConfigUtils.offscreenPageLimit)

        lock.lock()
        try {
            adapter.pages.forEach {
                it.onReload()
            }
        }finally {
            lock.unlock()
        }
    }

    fun goBack():Boolean{
        if(!isReady()) return false

        // A pending page is abandoned rather than navigated from. Clearing it makes getCurrentPage
        // fall back to the pager's item, and false is returned without moving.
        if(pendingPage!=null){
            clearPendingPage(null)
            updateSlideState()

            return false
        }

        // The page's own history is tried first. Only when it cannot go back does the pager move
        // to the previous item.
        var b = getCurrentPage()?.goBack() == true

        if(!b && viewPager.currentItem>0){
            b = true
            togglePage(viewPager.currentItem-1,true)
        }

        return b
    }

    fun goForward():Boolean{
        if(!isReady()) return false

        // Moves to the next item only when a current page exists, its goForward returns false, and
        // a later item exists. A null page leaves the pager where it is.
        if(getCurrentPage()?.goForward() == false && viewPager.currentItem<adapter.count-1){
            togglePage(viewPager.currentItem+1,true)
            return true
        }

        return false
    }

    fun requestPageContent(pageSign:String, param:String, callback:(String)->Unit) {
        // Asks the first page with this sign for its content. When no page matches, this method
        // returns without calling callback.
        findPageBySign(pageSign)?.getPageContent(param,callback) ?: return
    }

}
