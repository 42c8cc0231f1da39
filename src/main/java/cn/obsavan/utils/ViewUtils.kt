package cn.obsavan.utils

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.view.View
import android.widget.ImageView
import android.widget.TextView

/**
 * View helpers: positions on screen, dp sizes, tinting, showing/hiding a part, finding views.
 * getOnScreenX/Y and dpToPx are the bodies of cn.obsavan.toolutils.ViewUtils.
 */
object ViewUtils {

    // ---- positions: the view's left/top edge on screen, in px (0 for no view) ----

    @JvmStatic
    fun getOnScreenX(view: View?): Float = if (view == null) 0f else cn.obsavan.toolutils.ViewUtils.getOnScreenX(view)
    @JvmStatic
    fun getOnScreenY(view: View?): Float = if (view == null) 0f else cn.obsavan.toolutils.ViewUtils.getOnScreenY(view)
    @JvmStatic fun onScreenX(view: View?): Float = getOnScreenX(view)
    @JvmStatic fun onScreenY(view: View?): Float = getOnScreenY(view)
    @JvmStatic fun getX(view: View?): Float = getOnScreenX(view)
    @JvmStatic fun getY(view: View?): Float = getOnScreenY(view)
    @JvmStatic fun getViewY(view: View?): Float = getOnScreenY(view)
    @JvmStatic fun getFloatX(view: View?): Float = getOnScreenX(view)
    @JvmStatic fun getFloatY(view: View?): Float = getOnScreenY(view)

    // ---- sizes ----

    @JvmStatic
    fun dpToPx(dp: Int): Int = cn.obsavan.toolutils.ViewUtils.dpToPx(dp)
    @JvmStatic fun dp2px(dp: Int): Int = dpToPx(dp)
    @JvmStatic fun dp(dp: Int): Int = dpToPx(dp)
    @JvmStatic fun dpToPx(dp: Float): Float = DimenUtils.dp2pxF(dp)

    // ---- colours ----

    /** Tints view with color: an image's drawable, a text's colour, or else its background. */
    @JvmStatic
    fun tint(view: View, color: Int) {
        when (view) {
            is ImageView -> view.setColorFilter(color, PorterDuff.Mode.SRC_IN)
            is TextView -> view.setTextColor(color)
            else -> view.backgroundTintList = ColorStateList.valueOf(color)
        }
    }
    @JvmStatic fun setTint(view: View, color: Int) = tint(view, color)
    @JvmStatic fun setTint(color: Int, view: View) = tint(view, color)
    @JvmStatic fun fillColor(color: Int, view: View) = tint(view, color)
    @JvmStatic fun tintImage(view: ImageView, color: Int) = tint(view, color)
    @JvmStatic fun setImageTint(view: ImageView, color: Int) = tint(view, color)
    @JvmStatic fun setDrawableColor(view: View, color: Int) = tint(view, color)
    @JvmStatic fun setColor(view: View, color: Int) = tint(view, color)

    @JvmStatic
    fun setTextColor(view: TextView, color: Int) = view.setTextColor(color)

    @JvmStatic
    fun setAlpha(view: View, alpha: Float) {
        view.alpha = alpha.coerceIn(0f, 1f)
    }

    // ---- showing and hiding ----

    /** Shows target when it is hidden and hides it when shown (btn is the button that asked). */
    @JvmStatic
    fun toggleExpand(btn: View?, target: View?) {
        if (target == null) return
        target.visibility = if (target.visibility != View.VISIBLE) View.VISIBLE else View.GONE
    }

    /** btn toggles target on each click. */
    @JvmStatic
    fun bindToggle(btn: View?, target: View?) {
        btn?.setOnClickListener { toggleExpand(btn, target) }
    }

    @JvmStatic
    fun switchKeyboard(view: View?, isClose: Boolean) = DimenUtils.hideInput(view, isClose)

    // ---- finding ----

    @JvmStatic
    fun findTextView(root: View, id: Int): TextView = root.findViewById<TextView>(id)!!
    @JvmStatic fun getView(root: View, id: Int): TextView = root.findViewById<TextView>(id)!!

    @JvmStatic
    fun <T : View> findView(id: Int, root: View): T? = root.findViewById(id)

    /** The activity a view's context stands for, through any ContextWrapper layers. */
    @JvmStatic
    fun getActivity(view: View): Activity? {
        var c: Context? = view.context
        while (c is ContextWrapper) {
            if (c is Activity) return c
            c = c.baseContext
        }
        return null
    }
}
