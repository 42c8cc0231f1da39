package cn.obsavan.apps.extend.e3.edit.jian

import android.view.View
import android.view.ViewGroup

class IfxDeleteCallback(private val view: View, private val content: ObjSelContentBase) : (Int) -> Unit {
    override fun invoke(i: Int) {
        // Only choice 0 acts. view must have a ViewGroup parent, or the cast
        // throws.
        when(i){
            0->{
                (view.parent as ViewGroup).removeView(view)
                content.updateIfxList()
            }
        }
    }
}
