package cn.obsavan.page.ivue

import android.content.Context
import android.util.AttributeSet
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

class MySwipeRefreshLayout : SwipeRefreshLayout {
    /**
     * Both constructors apply the same settings in the same order, so a change here must be made
     * in both.
     */
    constructor(context: Context) : super(context, null) {
        setDistanceToTriggerSync(300)
        scale = true
        originalOffsetTop = 10
        spinnerOffsetEnd = 100
        usingCustomStart = true
        // reset() runs after the offsets are set, and refreshing starts false.
        reset()
        refreshing = false
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        setDistanceToTriggerSync(300)
        scale = true
        originalOffsetTop = 10
        spinnerOffsetEnd = 100
        usingCustomStart = true
        reset()
        refreshing = false
    }
}
