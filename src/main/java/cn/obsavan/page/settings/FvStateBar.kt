/*
 * A View with no content of its own. Both constructors make it GONE when
 * AppConfigUtils.hideStatusBar is true at creation time, and onMeasure sets its height from
 * AppData and the fpSearch flag.
 */
package cn.obsavan.page.settings

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View
import cn.obsavan.apps.conf.AppConfigUtils
import cn.obsavan.apps.data.AppData

class FvStateBar : View {
    var fpSearch = false

    constructor(context: Context?) : super(context) {
        visibility = if (AppConfigUtils.hideStatusBar) {
            GONE
        } else {
            VISIBLE
        }
    }

    constructor(context: Context?, attributeSet: AttributeSet?) : super(context, attributeSet) {
        visibility = if (AppConfigUtils.hideStatusBar) {
            GONE
        } else {
            VISIBLE
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var h:Int
            // The height is 0 only when ad blocking is on and fpSearch is false; for example,
            // adBlockEnabled true with fpSearch true gives AppData.screenDensity.
            h = if (AppData.adBlockEnabled && !fpSearch) {
                0
            } else {
                AppData.screenDensity
            }

        setMeasuredDimension(widthMeasureSpec,h)
    }

    override fun onDraw(canvas: Canvas) {
        try {
            super.onDraw(canvas)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {

    }

    /**
     * This only stores the flag and requests no layout, so the height changes at the next measure
     * pass.
     */
    fun setFPSearch(isFpSearch: Boolean) {
        fpSearch = isFpSearch
    }
}
