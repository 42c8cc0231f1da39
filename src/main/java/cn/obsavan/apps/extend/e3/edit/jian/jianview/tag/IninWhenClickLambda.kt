/*
 * Click handler that, when the content view has a listener, asks it to add a node at the clicked
 * view's x and y from the first ifx entry, and sends the result to IninWhenResultLambda.
 */
package cn.obsavan.apps.extend.e3.edit.jian.jianview.tag

import android.view.View
import android.widget.TextView
import cn.obsavan.apps.extend.e3.eobj.JianTagIf

class IninWhenClickLambda(
        private val contentView: JianTagContentView,
        private val jianIf: JianTagIf,
        private val textView: TextView
): (View) -> Unit {
    override fun invoke(it: View) {
        contentView.listener?.onAddNode(it.x,it.y,contentView.cData,jianIf.ifxs[0], IninWhenResultLambda(jianIf,textView))
    }
}
