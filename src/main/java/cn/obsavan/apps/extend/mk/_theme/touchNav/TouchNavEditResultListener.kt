/*
 * Applies a finished code edit: it shows the code in the row's value text, stores it under key,
 * then rebinds the nav icon at pos.
 */
package cn.obsavan.apps.extend.mk._theme.touchNav

import android.view.View
import android.widget.TextView

import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONObject
import cn.obsavan.apps.extend.eon.eonobj.EonE3
import cn.obsavan.apps.extend.kr.editor.CodeEditResult

import com.tugoubutu.liulanqi.R

/**
 * Binding function for touch nav edit result listener.
 */
internal class TouchNavEditResultListener(
    private val view: View,
    private val eon: EONObject,
    private val key: String,
    private val navView: TouchNavView,
    private val pos: Int
) : (CodeEditResult) -> Unit {
    override fun invoke(it: CodeEditResult) {
        view.findViewById<TextView>(R.id.value).text = it.code
        // An empty result stores null under key rather than wrapping an empty string in EonE3.
        eon.put(key, if (it.code.isEmpty()) null else EonE3(it.code))
        navView.bindIcon(pos)
    }
}
