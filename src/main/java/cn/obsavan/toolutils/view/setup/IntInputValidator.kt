/*
 * Checks text from the number dialog. It is converted with the toolutils toInt extension, and only
 * a value within min..max inclusive is stored in the counter and passed to changeListener.
 */
package cn.obsavan.toolutils.view.setup

import android.widget.TextView
import cn.obsavan.toolutils.toInt
import com.blankj.utilcode.util.ToastUtils
import kotlin.jvm.internal.Ref

internal class IntInputValidator(
    val min: Int, val max: Int,
    val counter: Ref.IntRef, val changeListener: (Int, TextView) -> Unit,
    val textView: TextView
) : (String) -> Unit {

    override fun invoke(num: String) {
        val w = num.toInt()
        // Out-of-range input shows a toast and leaves the counter unchanged; with min 0 and max
        // 100, 101 is rejected and 100 is accepted.
        if (w < min || w > max) {
            ToastUtils.showShort("输入值无效，请输入 $min - $max 之间的整数")
            return
        }
        counter.element = w
        changeListener(w, textView)
    }
}
