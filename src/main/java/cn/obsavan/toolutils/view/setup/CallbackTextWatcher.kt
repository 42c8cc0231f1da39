package cn.obsavan.toolutils.view.setup

import android.text.Editable
import android.text.TextWatcher

/**
 * Hands the text to callback after every edit, including text set by code.
 */
class CallbackTextWatcher(private val callback: (Editable?) -> Unit) : TextWatcher {

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

    override fun afterTextChanged(editable: Editable?) {
        callback(editable)
    }
}
