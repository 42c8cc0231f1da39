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
        // sets scale, the start/end offsets and the custom-start flag, then resets with refreshing false
        setProgressViewOffset(true, 10, 100)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        setDistanceToTriggerSync(300)
        setProgressViewOffset(true, 10, 100)
    }
}
