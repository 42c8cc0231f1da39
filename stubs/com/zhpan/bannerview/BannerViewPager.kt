/*
 * Stand-in for BannerViewPager's com.zhpan.bannerview.BannerViewPager (the library is not served by
 * Maven Central): a ViewPager2 over a BaseBannerAdapter that turns to the next page every interval
 * while auto-play is on (paused with its lifecycle) and reports a tap on a page with its position.
 * Indicator and page-style settings are kept, not drawn.
 */
package com.zhpan.bannerview

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.viewpager2.widget.ViewPager2

class BannerViewPager<T>(context: Context) : FrameLayout(context), LifecycleEventObserver {

    fun interface OnPageClickListener {
        fun onPageClick(clickedView: View, position: Int)
    }

    private val pager = ViewPager2(context)
    private var adapter: BaseBannerAdapter<T>? = null
    private var interval = 3000
    private var autoPlay = false
    private var pageClickListener: OnPageClickListener? = null
    var indicatorStyle = 0
    var indicatorSlideMode = 0
    var normalSliderColor = 0
    var checkedSliderColor = 0
    var indicatorVisibility = View.VISIBLE
    var pageStyle = 0

    private val loop = object : Runnable {
        override fun run() {
            val count = adapter?.itemCount ?: 0
            if (count > 1) pager.currentItem = (pager.currentItem + 1) % count
            postDelayed(this, interval.toLong())
        }
    }

    fun setInterval(interval: Int) = apply { this.interval = interval }
    fun setAutoPlay(autoPlay: Boolean) = apply { this.autoPlay = autoPlay }
    fun setAdapter(adapter: BaseBannerAdapter<T>) = apply { this.adapter = adapter }
    fun setIndicatorStyle(style: Int) = apply { indicatorStyle = style }
    fun setIndicatorSlideMode(mode: Int) = apply { indicatorSlideMode = mode }
    fun setIndicatorSliderColor(normalColor: Int, checkedColor: Int) = apply {
        normalSliderColor = normalColor
        checkedSliderColor = checkedColor
    }
    fun setIndicatorVisibility(visibility: Int) = apply { indicatorVisibility = visibility }
    fun setPageStyle(pageStyle: Int) = apply { this.pageStyle = pageStyle }
    fun setOnPageClickListener(listener: OnPageClickListener) = apply { pageClickListener = listener }

    /** Puts the pager in place with the adapter set before; call once, after the settings. */
    fun create() {
        val a = adapter ?: throw NullPointerException("You must set adapter for BannerViewPager")
        a.pageClickListener = { view, position -> pageClickListener?.onPageClick(view, position) }
        pager.adapter = a
        addView(pager, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun refreshData(list: List<T>) {
        adapter?.setData(list)
        startLoop()
    }

    fun getData(): List<T> = adapter?.data ?: emptyList()

    fun getCurrentItem(): Int = pager.currentItem

    fun startLoop() {
        stopLoop()
        if (autoPlay && (adapter?.itemCount ?: 0) > 1) postDelayed(loop, interval.toLong())
    }

    fun stopLoop() {
        removeCallbacks(loop)
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_RESUME -> startLoop()
            Lifecycle.Event.ON_PAUSE, Lifecycle.Event.ON_DESTROY -> stopLoop()
            else -> {}
        }
    }
}
