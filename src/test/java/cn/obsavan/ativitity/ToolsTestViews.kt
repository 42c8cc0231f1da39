package cn.obsavan.ativitity

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/** Every view under [root], depth first. */
fun viewsUnder(root: View): List<View> {
    val out = ArrayList<View>()
    fun walk(v: View) {
        out.add(v)
        if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
    }
    walk(root)
    return out
}

/** Clicks the list row (or else the view) showing [text] in the latest dialog, as a user's tap on it. */
fun tapInDialog(text: String) {
    ShadowLooper.idleMainLooper()
    val root = ShadowDialog.getLatestDialog().window!!.decorView
    root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST))
    root.layout(0, 0, root.measuredWidth, root.measuredHeight)
    val tv = viewsUnder(root).first { it is TextView && it.text.toString() == text }
    var row: View = tv
    while (row.parent !is RecyclerView && row.parent is View) row = row.parent as View
    (if (row.parent is RecyclerView) row else tv).performClick()
    ShadowLooper.idleMainLooper()
}
