package cn.obsavan.page.ivue.slidingtab

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import cn.obsavan.utils.DimenUtils

/**
 * The tab strip above a ViewPager (ExtendManageFrame, QvTabLayoutH): one text tab a page, added by the
 * caller with addTab in page order. Tapping a tab or setting currentIndex shows its page; paging selects
 * its tab and scrolls it into view.
 */
class SlidingTabLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    HorizontalScrollView(context, attrs) {

    private val tabs = LinearLayout(context)
    private var viewPager: ViewPager? = null

    /** Scrolls the strip to a tab. */
    inner class Controller {
        // While true, a page change only marks its tab and leaves the strip where it is.
        var isAnimating = false

        fun scrollTo(index: Int, smooth: Boolean, animate: Boolean, offset: Int) {
            val tab = tabs.getChildAt(index) ?: return
            val x = tab.left - (width - tab.width) / 2 + offset
            if (smooth) smoothScrollTo(x, 0) else this@SlidingTabLayout.scrollTo(x, 0)
        }
    }

    val controller = Controller()

    var currentIndex = 0
        set(value) {
            field = value
            for (i in 0 until tabs.childCount) {
                val tab = tabs.getChildAt(i) as TextView
                tab.isSelected = i == value
                tab.typeface = if (i == value) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
            }
            if (!controller.isAnimating) controller.scrollTo(value, true, false, 0)
            viewPager?.let { if (it.currentItem != value) it.currentItem = value }
        }

    var currentTab: Int
        get() = currentIndex
        set(value) {
            currentIndex = value
        }

    init {
        isHorizontalScrollBarEnabled = false
        tabs.orientation = LinearLayout.HORIZONTAL
        addView(tabs, ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    fun setViewPager(pager: ViewPager) {
        viewPager = pager
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                currentIndex = position
            }
        })
    }

    fun addTab(name: String) {
        val index = tabs.childCount
        val tab = TextView(context)
        tab.text = name
        tab.gravity = Gravity.CENTER
        val pad = DimenUtils.dp2px(12)
        tab.setPadding(pad, 0, pad, 0)
        tab.setOnClickListener { currentTab = index }
        tabs.addView(tab, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT))
        if (index == currentIndex) currentIndex = index
    }

    fun clearTabs() {
        tabs.removeAllViews()
        currentIndex = 0
    }

    fun getTabTitle(index: Int): String? = (tabs.getChildAt(index) as? TextView)?.text?.toString()
}
