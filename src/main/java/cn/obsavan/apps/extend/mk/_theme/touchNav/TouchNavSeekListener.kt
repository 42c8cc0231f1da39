/*
 * Handles seek bar moves: it shows the offset value, stores it under key, then rebinds the nav
 * icon at pos.
 */
package cn.obsavan.apps.extend.mk._theme.touchNav

import android.widget.TextView

import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONObject

/**
 * Binding function for touch nav seek listener.
 */
internal class TouchNavSeekListener(
    private val min: Int,
    private val eon: EONObject,
    private val key: String,
    private val navView: TouchNavView,
    private val pos: Int
) : (Int, TextView) -> Unit {
    override fun invoke(progress: Int, seekValueTextView: TextView) {
        // Progress counts from zero, so with min 10, progress 5 gives 15.
        val num = progress + min
        seekValueTextView.text = num.toString()
        eon.put(key, num)
        navView.bindIcon(pos)
    }
}
