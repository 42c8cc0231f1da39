/*
 * On click, opens a number-input dialog titled name, prefilled with the counter's current value
 * and hinting at the min–max range. The entered text goes to an IntInputValidator built from the
 * same bounds, counter and listener.
 */
package cn.obsavan.toolutils.view.setup

import android.view.View
import android.widget.TextView
import cn.obsavan.apps.utils.DiaUtils
import kotlin.jvm.internal.Ref

/**
 * 点击弹出输入对话框
 * 输入整数并校验范围
 */
class IntInputClickListener(
    val name: String, val min: Int, val max: Int,
    val counter: Ref.IntRef, val changeListener: (Int, TextView) -> Unit,
    val textView: TextView
) : View.OnClickListener {

    override fun onClick(view: View) {
        DiaUtils.showNumberInputValue(name, IntInputValidator(min, max, counter, changeListener, textView), "请输入 $min - $max 的整数", counter.element.toString())
    }
}
