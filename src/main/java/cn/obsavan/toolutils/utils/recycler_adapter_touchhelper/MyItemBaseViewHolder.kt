/*
 * Holds a RecyclerView item that can slide sideways with a 200 ms decelerating animation.
 * startAnimation stores the direction and starts the one animator built in init. On each frame,
 * its update listener scrolls itemView between 0 and mAnimDistance. The callbacks from the
 * touch-helper interface and the state listener are empty.
 */
package cn.obsavan.toolutils.utils.recycler_adapter_touchhelper

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.view.View
import android.view.animation.DecelerateInterpolator

import com.chad.library.adapter.base.BaseViewHolder

class MyItemBaseViewHolder(view: View?) : BaseViewHolder(view),
    SwipeMoveCallback.ItemTouchViewHolder {

    /**
     * 值动画
     */
    var mAnimator: ValueAnimator? = null

    /**
     * 滑动的方向
     */
    var mDirection = -1

    /**
     * 最大滑动距离
     */
    var mAnimDistance = 0

    init {
        initListener()
    }

    /**
     * 初始化动画
     */
    private fun initListener() {
        mAnimator = ValueAnimator.ofFloat(0.0f, 1.0f)
        mAnimator!!.interpolator = DecelerateInterpolator()
        mAnimator!!.duration = 200
        mAnimator!!.addUpdateListener { animation: ValueAnimator ->
            val status = animation.animatedFraction
            // With mAnimDistance 300 at fraction 0.25, direction 1 scrolls to x 75 and slides the
            // item open. Any other direction scrolls to 225 and slides it back toward 0.
            if (mDirection == 1) {
                itemView.scrollTo((status * mAnimDistance).toInt(), 0)
            } else {
                itemView.scrollTo(((1 - status) * mAnimDistance).toInt(), 0)
            }
        }
        mAnimator!!.addListener(AnimationStateListener())
    }

    /**
     * 开始动画
     *
     * @param mDirection 方向
     */
    fun startAnimation(mDirection: Int) {
        // The listener reads this field on every frame. mAnimDistance must be set before this
        // call, because at 0 both branches scroll to 0.
        this.mDirection = mDirection
        // initListener runs in init, so the animator is always there.
        mAnimator!!.start()
    }

    override fun onItemSelect() {}
    override fun onItemClear() {}

    /**
     * item完全侧滑显示的监听器
     */
    class AnimationStateListener : AnimatorListenerAdapter() {
        override fun onAnimationStart(animation: Animator) {
        }

        override fun onAnimationEnd(animation: Animator) {
        }
    }
}
