/*
 * A function object that, when invoked, clears the given QvBiaoQianKuai and shows the f_error text
 * view, using msg only when it is non-null.
 */
package cn.obsavan.extend.studio.mk._layout.biaoqianji

import android.view.View
import android.widget.TextView

import com.tugoubutu.liulanqi.R

class ErrorViewCallback(private val kuai: QvBiaoQianKuai,private val msg:String?):() -> Unit {

    override fun invoke() {
        kuai.removeAllViews()
        kuai.addView(View.inflate(kuai.context, R.layout.f_error, null).also {
            it as TextView
            if(msg != null) it.text = msg
        })
    }

}
