package cn.obsavan.apps.extend.kr.editor.jian.selectdialog

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.cardview.widget.CardView
import app.script.ast.BlockNode
import cn.obsavan.apps.extend.mk._theme.nav.QrNavLayout
import cn.obsavan.apps.extend.mk._theme.nav.QvNavSearch
import cn.obsavan.ativitity.MainActivity
import cn.obsavan.page.ivue.IvueView
import cn.obsavan.toolutils.view.setup.SetupView2
import cn.obsavan.utils.ViewUtils
import com.tugoubutu.liulanqi.R

/**
 * Same dispatch-by-n scheme as EditSelectClickListener: each branch casts any and bit to its own
 * types, and a wrong pair fails on click.
 */
class DialogSelectClickListener(val any: Any, val bit: Any, val n:Int): View.OnClickListener {
    override fun onClick(v: View) {
        when(n){
            0->{
                val stat = any as TextView
                val ifx = bit as IfElseChainView

                val block = stat.getTag(R.id.eobj) as BlockNode
                ifx.listenern.insertTarget(ViewUtils.getX(stat).toFloat(),
                    ViewUtils.getY(stat).toFloat(),ifx.jianData,block,AddIfxTargetCallback(stat))
            }
            1 -> {
                val l = any as QrNavLayout
                val btn = bit as QvNavSearch
                l.showEditor(btn.getTag(R.id.TAG) as Int)
            }
            2->{
                val dialog = any as AlertDialog
                val activity = bit as MainActivity

                // The dialog is closed before the activity that owns it finishes.
                dialog.dismiss()
                activity.finish()
            }
            3->{
                val ok = any as IvueView.IvueListener
                val ivueView = bit as IvueView

                // Reports option 0 as confirmed, closes the listener, then hides the view.
                ok.onClick(0,true)
                ok.close()
                ivueView.visibility = View.GONE
            }
            else->{
                val cardView = any as CardView
                // Only the Function1 type is checked at runtime, so a lambda taking another
                // parameter type fails only when the picker invokes it.
                @Suppress("UNCHECKED_CAST")
                val callback = bit as (Int) -> Unit
                SetupView2.showColorPicker(cardView,callback,v)
            }
        }
    }
}
