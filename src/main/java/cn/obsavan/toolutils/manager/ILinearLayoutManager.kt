package cn.obsavan.toolutils.manager

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.Utils

/** The app's vertical list layout; built without a context it takes the application's. */
open class ILinearLayoutManager @JvmOverloads constructor(context: Context? = null) :
    LinearLayoutManager(context ?: Utils.getApp()) {
    /** While false the list does not scroll (EdListView.setScrollEnabled). */
    var scrollEnabled = true

    override fun canScrollVertically(): Boolean = scrollEnabled && super.canScrollVertically()

    override fun canScrollHorizontally(): Boolean = scrollEnabled && super.canScrollHorizontally()
}
