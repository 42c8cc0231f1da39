/*
 * Click handler that opens the content view's change-data dialog for the text view, passing the
 * value 5, and sends the picked node to IninEventResultLambda for this event.
 */
package cn.obsavan.apps.extend.e3.edit.jian.jianview.tag

import android.view.View
import android.widget.TextView
import cn.obsavan.apps.extend.e3.eobj.EnEvent

class IninEventClickLambda(
    private val contentView: JianTagContentView,
    private val textView: TextView,
    private val event:EnEvent
):(View) -> Unit {
    override fun invoke(it: View) {
        contentView.showChangeDataDialog(textView,contentView.getObjOrDefault(),5, IninEventResultLambda(event,textView,contentView))
    }

}
