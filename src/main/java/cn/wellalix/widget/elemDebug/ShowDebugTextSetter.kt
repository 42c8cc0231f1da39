/*
 * Writes each received debug string into ttInputCode, replacing its text.
 */
package cn.wellalix.widget.elemDebug

import android.widget.TextView

// 关联显示调试文本
internal class ShowDebugTextSetter(val ttInputCode: TextView) : (String) -> Unit {
    override fun invoke(text: String) {
        ttInputCode.text = text
    }
}
