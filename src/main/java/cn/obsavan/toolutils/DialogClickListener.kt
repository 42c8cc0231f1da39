/*
 * Picks one of two dialog click handlers by a type code that the chosen constructor sets. onClick
 * casts the stored target and extra values back to the types that constructor took, then passes
 * them on with the clicked view.
 */
package cn.obsavan.toolutils

import android.app.Dialog
import android.view.View
import cn.obsavan.toolutils.dialog.UDialog
import kotlin.jvm.internal.Ref

class DialogClickListener : View.OnClickListener{
    /**
     * 0 comes from the OutsideTouchDialog constructor and 1 from the Dialog one. onClick sends any
     * value other than 0 to the colour handler.
     */
    val type:Int
    val target:Any
    val callback:Function1<*, *>
    val extra:Any

    constructor(target: UDialog.OutsideTouchDialog, extra:List<*>, callback: Function1<*, *>){
        this.type = 0
        this.target = target
        this.extra = extra
        this.callback = callback
    }

    constructor(target:Dialog, callback: Function1<*, *>, colorRef:Ref.IntRef){
        this.type = 1
        this.target = target
        this.callback = callback
        this.extra = colorRef
    }

    override fun onClick(it: View?) {
        when(type){
            0->{ DiaUtilsMultClick.onClick(target as UDialog.OutsideTouchDialog,extra as List<*>,callback,it)}
            else->{ DiaUtilsColorToolsClick.onClick(target as Dialog,callback,extra as Ref.IntRef,it)}
        }

    }
}
