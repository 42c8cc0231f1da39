package cn.obsavan.page.ivue

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ProgressBar

/**
 * The thin page-load bar: shown while a page loads, hidden at 0 and at 100.
 */
class WebProgress(context: Context, attrs: AttributeSet?) :
    ProgressBar(context, attrs, android.R.attr.progressBarStyleHorizontal) {

    init {
        max = 100
        visibility = View.GONE
    }

    fun setColor(color: String) {
        progressTintList = android.content.res.ColorStateList.valueOf(android.graphics.Color.parseColor(color))
    }

    /** The bar has one colour: the end colour of the given pair. */
    fun setColors(startColor: String, endColor: String) {
        setColor(endColor)
    }

    fun setWebProgress(progress: Int) {
        this.progress = progress
        visibility = if (progress in 1..99) View.VISIBLE else View.GONE
    }
}
