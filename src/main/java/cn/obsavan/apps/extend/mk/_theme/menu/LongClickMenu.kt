package cn.obsavan.apps.extend.mk._theme.menu

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import cn.obsavan.apps.utils.Widget
import cn.obsavan.utils.DimenUtils
import com.tugoubutu.liulanqi.R

/**
 * The small popup a long press on a menu item opens inside QrMenuData's list frame: a column of
 * rows, each an icon ("img:<name>") and a name. The caller places it (x, y) and shows or hides it.
 */
class LongClickMenu(context: Context) : FrameLayout(context) {
    private val column = LinearLayout(context)

    init {
        column.orientation = LinearLayout.VERTICAL
        setBackgroundResource(R.color.back)
        elevation = DimenUtils.dp2pxF(4f)
        addView(column, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
    }

    /**
     * Adds a row and returns it so the caller can set its click listener; color, when given, tints
     * the icon and the name.
     */
    fun addItem(name: String, img: String, color: Int?): View {
        val row = LinearLayout(context)
        row.orientation = LinearLayout.HORIZONTAL
        row.gravity = Gravity.CENTER_VERTICAL
        val pad = DimenUtils.dp2px(10)
        row.setPadding(pad, pad, pad * 2, pad)
        val icon = ImageView(context)
        Widget.loadImage(context, icon, img)
        val size = DimenUtils.dp2px(18)
        row.addView(icon, LinearLayout.LayoutParams(size, size).apply { rightMargin = pad })
        val text = TextView(context)
        text.text = name
        if (color != null) {
            icon.setColorFilter(color)
            text.setTextColor(color)
        }
        row.addView(text)
        column.addView(row, LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        return row
    }
}
