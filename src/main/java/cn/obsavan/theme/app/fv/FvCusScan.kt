/*
 * A scanner view that sends decoded text to the optional callback, both from a live scan and from
 * a file scan. When a file scan returns null, it shows a short toast and does not call back.
 */
package cn.obsavan.theme.app.fv

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.widget.Toast

import com.ailiwean.core.e
import com.ailiwean.core.view.style1.NBZxingView

import scan.ScanResult

@SuppressLint("ViewConstructor")
class FvCusScan(context: Context,attr: AttributeSet?):NBZxingView(context, attr, 0) {
    var callback:((String) -> Unit)?=null

    override fun resultBack(content: e) {
        callback?.invoke(content.a)
    }

    override fun resultBackFile(result: ScanResult?) {
        if (result==null)Toast.makeText(context,"未扫描到内容",Toast.LENGTH_SHORT).show()
        else callback?.invoke(result.text)
    }
}
