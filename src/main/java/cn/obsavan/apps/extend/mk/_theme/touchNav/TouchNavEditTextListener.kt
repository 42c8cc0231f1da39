/*
 * Applies edited text: it stores the text under key, shows it in the row's value text, then
 * rebinds the nav icon at pos.
 */
package cn.obsavan.apps.extend.mk._theme.touchNav

import android.view.View
import android.widget.TextView

import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONObject

import com.tugoubutu.liulanqi.R

/**
 * Binding function for touch nav edit text listener.
 */
internal class TouchNavEditTextListener(
    private val eon: EONObject,
    private val key: String,
    private val view: View,
    private val navView: TouchNavView,
    private val pos: Int
) : (String) -> Unit {
    override fun invoke(it: String) {
        // Empty text is stored as an empty string, not null.
        eon.put(key, it)
        view.findViewById<TextView>(R.id.value).text = it
        navView.bindIcon(pos)
    }
}
