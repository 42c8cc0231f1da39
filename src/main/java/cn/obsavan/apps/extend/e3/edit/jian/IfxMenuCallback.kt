/*
 * Acts on a menu choice for one "if" entry of an ObjSelContentBase. The two insert choices add an
 * entry labelled with the R.string.如果 text, holding a new JianEmptyObj and JianTagData, then
 * refresh the list. Deletion waits for a confirm dialog.
 */
package cn.obsavan.apps.extend.e3.edit.jian

import android.view.View
import cn.obsavan.apps.App
import cn.obsavan.apps.utils.DiaUtils
import com.tugoubutu.liulanqi.R
import kotlin.jvm.internal.Ref
import cn.obsavan.apps.extend.e3.eobj.JianEmptyObj
import cn.obsavan.apps.extend.e3.eobj.JianTagData

// 0: insert before, 1: insert after, 2: delete after confirmation
class IfxMenuCallback(private val content: ObjSelContentBase, private val curPos: Ref.IntRef, private val view: View) : (Int) -> Unit {
    override fun invoke(i: Int) {
        when(i){
            0->{
                content.addIfx(curPos.element,App.getString(R.string.如果), JianEmptyObj(), JianTagData())
                content.updateIfxList()
            }
            1->{
                // The entry goes one past the current position, so with curPos.element at 2 the
                // new entry lands at index 3.
                content.addIfx(curPos.element+1,App.getString(R.string.如果), JianEmptyObj(), JianTagData())
                content.updateIfxList()
            }
            2->{
                // Nothing is removed here: IfxDeleteCallback removes the view only if the dialog
                // reports choice 0.
                DiaUtils.showConfirmDialog(App.getString(R.string.删除确认), IfxDeleteCallback(view,content))
            }
        }
    }
}
