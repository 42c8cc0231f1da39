package cn.obsavan.theme.app.vp

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.viewpager.widget.ViewPager
import kotlin.math.abs

/**
 * The pager of a window's pages. Swipes towards a side that is closed (setCanToLeft/Right) are
 * not paged but reported to the OnSlideListener, which drives the back/forward edge hints.
 * setAnim takes the page animation setting: 0 smooth, 1 page turn, 2 none.
 */
class PageViewPager(context: Context, attrs: AttributeSet?) : ViewPager(context, attrs) {

    interface OnSlideListener {
        fun onSlideMove(left: Float, top: Float)
        fun onSlideEnd()
    }

    private var enableAnim = true
    private var anim = 0
    private var canToLeft = true
    private var canToRight = true
    private var slideListener: OnSlideListener? = null
    private var downX = 0f
    private var downY = 0f
    private var sliding = false

    fun setEnableAnim(enable: Boolean) {
        enableAnim = enable
    }

    fun setAnim(mode: Int) {
        anim = mode
        setPageTransformer(false, if (mode == 1) PageTurnTransformer() else null)
    }

    fun setCanToLeft(can: Boolean) {
        canToLeft = can
    }

    fun setCanToRight(can: Boolean) {
        canToRight = can
    }

    fun setOnSlideListener(listener: OnSlideListener) {
        slideListener = listener
    }

    override fun setCurrentItem(item: Int) {
        super.setCurrentItem(item, enableAnim && anim != 2)
    }

    /** True while the finger moves towards a side that is closed for paging. */
    private fun blocked(dx: Float): Boolean = (dx > 0 && !canToRight) || (dx < 0 && !canToLeft)

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = ev.x
                downY = ev.y
                sliding = false
            }
            MotionEvent.ACTION_MOVE -> {
                val dx = ev.x - downX
                if (blocked(dx)) {
                    if (abs(dx) > abs(ev.y - downY) && abs(dx) > 20) {
                        sliding = true
                        return true
                    }
                    return false
                }
            }
        }
        return try {
            super.onInterceptTouchEvent(ev)
        } catch (e: IllegalArgumentException) {
            false
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        if (sliding) {
            when (ev.actionMasked) {
                MotionEvent.ACTION_MOVE -> slideListener?.onSlideMove(downX - ev.x, downY - ev.y)
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    sliding = false
                    slideListener?.onSlideEnd()
                }
            }
            return true
        }
        return try {
            super.onTouchEvent(ev)
        } catch (e: IllegalArgumentException) {
            false
        }
    }

    private class PageTurnTransformer : PageTransformer {
        override fun transformPage(page: View, position: Float) {
            if (position <= 0f) {
                page.translationX = 0f
                page.alpha = 1f
            } else if (position <= 1f) {
                // The next page stays put under the current one and fades in as it slides away.
                page.translationX = page.width * -position
                page.alpha = 1f - position
            }
        }
    }
}
