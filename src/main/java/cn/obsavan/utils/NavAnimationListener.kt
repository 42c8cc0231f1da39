package cn.obsavan.utils

import android.view.animation.Animation

/** Runs action once a bar's show or hide animation has ended. */
class NavAnimationListener(private val action: () -> Unit) : Animation.AnimationListener {
    override fun onAnimationStart(animation: Animation?) {}
    override fun onAnimationRepeat(animation: Animation?) {}
    override fun onAnimationEnd(animation: Animation?) = action()
}
