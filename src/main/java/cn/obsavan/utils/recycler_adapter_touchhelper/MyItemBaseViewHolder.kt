/*
 * Slides a list item's view sideways with a reusable 200 ms decelerating animation. startAnimation
 * stores the direction, builds the animator on first use, then starts it. Each frame scrolls the
 * view by that frame's fraction of mAnimDistance, outward for direction 1 and back toward zero
 * otherwise.
 */
package cn.obsavan.utils.recycler_adapter_touchhelper

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.view.View
import android.view.animation.DecelerateInterpolator
import cn.obsavan.toolutils.listview.ListViewHolder
import cn.obsavan.utils.recycler_adapter_touchhelper.DragSwipeCallback

class MyItemBaseViewHolder(view: View?) : ListViewHolder(view), DragSwipeCallback.ItemStateListener {
    /**
     * Pixels of horizontal scroll at full travel; left at 0, the animation moves nothing.
     */
    var mAnimDistance = 0

    var mAnimator: ValueAnimator? = null

    var mDirection = -1

    /**
     * 初始化监听信息
     */
    private fun initListener() {
        mAnimator = ValueAnimator.ofFloat(0f, 1f)
        mAnimator!!.interpolator = DecelerateInterpolator()
        mAnimator!!.duration = 200
        mAnimator!!.addUpdateListener { animation ->
            //动画执行的百分比
            val percent = animation.animatedFraction
            // With mAnimDistance 200 and fraction 0.25, direction 1 gives 50 and any other
            // direction gives 150.
            val scrollX = if (mDirection == 1) {
                (percent * mAnimDistance).toInt()
            } else {
                ((1 - percent) * mAnimDistance).toInt()
            }
            itemView.scrollTo(scrollX, 0)
        }
        mAnimator!!.addListener(AnimatorListener())
    }

    /**
     * 开启滚动动画
     */
    fun startAnimation(direction: Int) {
        // Set before start because every frame reads this field.
        mDirection = direction
        // mAnimator is made by initListener on the first call.
        if (mAnimator == null) initListener()
        mAnimator!!.start()
    }

    override fun onItemSelect() {

    }

    override fun onItemClear() {

    }

    /**
     * 动画监听事件
     */
    class AnimatorListener : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {}

        override fun onAnimationStart(animation: Animator) {}
    }
}
