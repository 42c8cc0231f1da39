/*
 * Applies a node picked in the change-data dialog to the event: it copies the node's name and
 * arguments, shows the name, and rebuilds the argument child views from index 4.
 */
package cn.obsavan.apps.extend.e3.edit.jian.jianview.tag

import android.widget.TextView
import cn.obsavan.apps.extend.e3.eobj.EnEvent
import cn.obsavan.apps.extend.e3.eobj.EnNode

class IninEventResultLambda(
    private val event: EnEvent,
    private val textView: TextView,
    private val contentView: JianTagContentView
): (EnNode) -> Unit {
    override fun invoke(it: EnNode) {
        // Nodes that are not EnEvent are ignored, so the event and the views stay unchanged.
        if(it is EnEvent){
            event.name = it.name
            event.args.clear()
            event.args.addAll(it.args)
            textView.text = it.name
            // Removes the child at index 4 until 8 children remain; for example, 11 children lose
            // three, and 8 or fewer are left as they are.
            while (contentView.childCount > 8){
                contentView.removeViewAt(4)
            }
            // the event's arguments are inserted from child index 4 on
            var i = 4
            for (arg in it.args){
                contentView.addView(contentView.createContentView(arg,false),i)
                i++
            }
        }
    }
}
