/*
 * Moves a content view clear of the keyboard while its insets animation runs, using translationY
 * or a bottom padding. onStart stores the keyboard state, the animation, focus and the anchor's
 * bottom in window coordinates in shared refs. onProgress reads them on each frame, computes the
 * offset and keeps it in translationRef for the hiding phase. onEnd reports 0 to the progress
 * callback. onStart must run before onProgress, which does nothing until an animation is stored.
 */
package cn.obsavan.apps.utils

import android.view.View
import android.view.Window
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsAnimationCompat
import androidx.core.view.WindowInsetsCompat
import kotlin.jvm.internal.Ref

/**
 * 输入法 insets 动画回调：按动画进度平移内容视图或调整其底部 padding
 */
class ImeAnimationCallback(
    private val anchorView: View?,
    private val contentView: View?,
    private val imeVisibleRef: Ref.BooleanRef,
    private val window: Window,
    private val animationRef: Ref.ObjectRef<WindowInsetsAnimationCompat>,
    private val focusedRef: Ref.BooleanRef,
    private val focusView: View?,
    private val anchorBottomRef: Ref.IntRef,
    private val onProgress: ((Float) -> Unit)?,
    private val bottomOffset: Int,
    private val usePadding: Boolean,
    private val translationRef: Ref.FloatRef
) : WindowInsetsAnimationCompat.Callback(DISPATCH_MODE_CONTINUE_ON_SUBTREE) {

    override fun onProgress(
        insets: WindowInsetsCompat,
        runningAnimations: List<WindowInsetsAnimationCompat>
    ): WindowInsetsCompat {
        // With no stored animation, onStart has not run yet, so the insets pass through unchanged.
        val fraction = animationRef.element?.interpolatedFraction ?: return insets
        
        if (anchorView != null && contentView != null && focusedRef.element) {
            // 8 为输入法的 insets 类型
            val imeBottom = window.decorView.bottom - insets.getInsets(8).bottom
            
            if (imeVisibleRef.element && imeBottom < anchorBottomRef.element) {
                // The result is negative when the keyboard top is above the anchor bottom:
                // imeBottom 1200, anchor bottom 1500 and offset 40 give -340, which lifts the
                // content 340 px.
                val move = (imeBottom - anchorBottomRef.element - bottomOffset).toFloat()
                if (usePadding) {
                    contentView.setPadding(0, 0, 0, -move.toInt())
                    translationRef.element = -move
                } else {
                    contentView.translationY = move
                    translationRef.element = move
                }
                onProgress?.invoke(translationRef.element)
            } else if (!imeVisibleRef.element) {
                if (usePadding) {
                    // While the keyboard hides, the offset shrinks with the fraction: a stored 340
                    // at fraction 0.2 gives 340 - 0.7*340 = 102, and from fraction 0.5 on the
                    // result is clamped to 0.
                    val newMove = (translationRef.element - (fraction + 0.5f) * translationRef.element).coerceAtLeast(0f)
                    contentView.setPadding(0, 0, 0, newMove.toInt())
                } else {
                    val newMove = (translationRef.element - (fraction + 0.5f) * translationRef.element).coerceAtMost(0f)
                    contentView.translationY = newMove
                }
            }
        }
        return insets
    }

    override fun onStart(
        animation: WindowInsetsAnimationCompat,
        bounds: WindowInsetsAnimationCompat.BoundsCompat
    ): WindowInsetsAnimationCompat.BoundsCompat {
        if (anchorView != null && contentView != null) {
            imeVisibleRef.element = ViewCompat.getRootWindowInsets(window.decorView)?.isVisible(8) ?: false
            animationRef.element = animation

            if (imeVisibleRef.element) {
                // Focus is refreshed only while the keyboard is showing, so the hiding phase keeps
                // the value from the last show.
                focusedRef.element = focusView == null || focusView.hasFocus()
            }

            if (imeVisibleRef.element) {
                val location = IntArray(2)
                anchorView.getLocationInWindow(location)
                anchorBottomRef.element = location[1] + anchorView.height
            }
        }
        return bounds
    }
    
    override fun onEnd(animation: WindowInsetsAnimationCompat) {
        if (focusedRef.element) {
            onProgress?.invoke(0f)
        }
    }
}
