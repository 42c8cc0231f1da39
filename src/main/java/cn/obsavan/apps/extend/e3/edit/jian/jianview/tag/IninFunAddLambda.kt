/*
 * Click handler that inserts a new argument view seven children before the end of the content
 * view, adding a comma tag there first when there are more than 11 children.
 */
package cn.obsavan.apps.extend.e3.edit.jian.jianview.tag

import android.view.View
import android.widget.TextView
import cn.obsavan.apps.extend.e3.eobj.JianTagArg

class IninFunAddLambda(
        private val contentView: JianTagContentView,
        private val textView: TextView
): (View) -> Unit {
    override fun invoke(it: View) {
        // i counts the children beyond 11; for example, 11 children give 0, so no comma is added
        // and the argument is numbered 0.
        var i = contentView.childCount-11
        if(i>0){
            //开启一个逗号新段
            contentView.addView(contentView.createTagView(",",0,"",0,false),contentView.childCount-7)

            // Halves i with integer division when it is above 1; for example, 15 children give 4,
            // then 2.
            if(i>1)
                i/=2

        }
        contentView.addView( contentView.createContentView(JianTagArg("参数${i}","",""),false),contentView.childCount-7)
        textView.requestLayout()
    }
}
