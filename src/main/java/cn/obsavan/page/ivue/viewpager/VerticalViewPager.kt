package cn.obsavan.page.ivue.viewpager

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.viewpager.widget.ViewPager

class VerticalViewPager(context: Context?, attrs: AttributeSet?) : ViewPager(context!!, attrs) {

    /**
     * Swaps the touch coordinates between the X and Y axes, scaled to the width and height of this view.
     */
    private fun swapAxes(event: MotionEvent): MotionEvent {
        val width: Float = width.toFloat()
        val height: Float = height.toFloat()
        // Swaps the point across axes proportionally: on a 100x200 view, (x=50, y=50) becomes
        // (x=25, y=100).
        val scaledY: Float = event.x / width * height
        val scaledX: Float = event.y / height * width
        event.setLocation(scaledX, scaledY)
        return event
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // While 禁止滑动 is set, touches are neither intercepted nor consumed here.
        return if (禁止滑动) {
            false
        } else {
            val intercepted: Boolean = super.onInterceptTouchEvent(swapAxes(ev))
            swapAxes(ev)
            intercepted
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        return !禁止滑动 && super.onTouchEvent(swapAxes(ev))
    }

    /**
     * Starts true, so touch paging stays off until cleared.
     */
    var 禁止滑动: Boolean = true

    init {
        setPageTransformer(true, FadePageTransformer())
    }

    /**
     * A page transformer providing a crossfade
     * animation between a page and the page to the bottom/top.
     */
    inner class FadePageTransformer : ViewPager.PageTransformer {
        override fun transformPage(view: View, position: Float) {

            // Alpha falls linearly with distance from 0, e.g. position 0.25 or -0.25 gives 0.75.
            view.alpha = if (position in 0.0..1.0) {
                1 - position // above page is fading out as you scroll down
            } else if (position in -1.0..0.0) {
                1 + position // below page is fading in as you scroll down
            } else {
                0f // this page is just out of visible space
            }

            // Position 1 shifts the page by -width and +height.
            view.translationX = view.width * -position
            view.translationY = position * view.height
        }
    }
}
