/*
 * A spacer view that reserves the status bar height at the top of a layout. It is hidden when the
 * app config hides the status bar. In full screen mode its height drops to zero unless it is
 * flagged for the search page.
 */
package cn.obsavan.theme.app.fv

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View

import cn.obsavan.apps.conf.AppConfigImpl
import cn.obsavan.apps.data.AppData

class FvStateBar : View {
    private var FPSearch = false
    constructor(ctx: Context?) : super(ctx) {
        visibility= if (AppConfigImpl.hideStateBar) GONE
        else VISIBLE
    }
    constructor(context: Context?, attributeSet: AttributeSet?) : super(context, attributeSet) {
        visibility= if (AppConfigImpl.hideStateBar) GONE
        else VISIBLE
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {}
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Collapses to zero height in full screen mode unless used on the search page
        setMeasuredDimension(widthMeasureSpec, if (AppData.fullScreenMode && !FPSearch) 0 else AppData.statusBarHeight)
    }
    override fun onDraw(canvas: Canvas) {
        try {
            super.onDraw(canvas)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The new value takes effect only at the next measure pass, because this method does not
     * request a layout.
     */
    fun setFPSearch(value: Boolean) {
        FPSearch = value
    }
}
