/*
 * A scanner view that sends decoded text to the optional callback, both for live scan results and
 * for file results. A null file result shows a short toast instead, and a null callback drops the
 * text silently.
 */
package cn.obsavan.page.settings

import android.content.Context
import android.util.AttributeSet
import android.widget.Toast
import com.ailiwean.core.Result
import com.ailiwean.core.view.style1.NBZxingView


class FvCusScan(context: Context, attrs: AttributeSet?) : NBZxingView(context,attrs,0) {

    var callback: ((String) -> Unit)? = null

    override fun resultBack(content: Result) {
        callback?.invoke(content.text)
    }

    override fun resultBackFile(content: com.google.zxing.Result?) {
        if (content == null) {
            Toast.makeText(context, "未扫描到内容", Toast.LENGTH_SHORT).show()
        } else {
            callback?.invoke(content.text)
        }
    }
}
