/*
 * Runs one of four click actions picked by n, casting the untyped any and bit to the types that
 * case needs. Case 0 opens the node editor for a row's statement and writes the edited block back.
 * Case 1 opens a nav editor by the button's integer tag. Case 2 closes a dialog and its activity,
 * and any other n confirms and hides an IvueView.
 */
package cn.obsavan.apps.extend.kr.editor.jian.selectdialog

import android.text.Html
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.script.ast.BlockNode
import cn.obsavan.apps.extend.mk._theme.nav.QrNavLayout
import cn.obsavan.apps.extend.mk._theme.nav.QvNavSearch
import cn.obsavan.ativitity.MainActivity
import cn.obsavan.page.ivue.IvueView
import cn.obsavan.utils.ViewUtils
import com.tugoubutu.liulanqi.R

/**
 * The casts happen only on click, so a wrong pairing of any, bit and n throws ClassCastException
 * then, not at construction.
 */
class DialogSelectClickListener(val any: Any, val bit: Any, val n:Int): View.OnClickListener {
    override fun onClick(v: View) {
        when(n){
            0->{
                val stat = any as TextView
                val ifx = bit as IfElseChainView

                val block = stat.getTag(R.id.eobj) as BlockNode
                ifx.listenern.editNode(ViewUtils.getX(stat).toFloat(),
                    ViewUtils.getY(stat).toFloat(),ifx.jianData,block) { node ->
                    // The tag is updated along with the text so the next edit opens this block.
                    stat.setTag(R.id.eobj, node)
                    stat.text = Html.fromHtml(node.toHtmlStr())
                }
            }
            1 -> {
                val l = any as QrNavLayout
                val btn = bit as QvNavSearch
                l.showEditor(btn.getTag(R.id.TAG) as Int)
            }
            2->{
                val dialog = any as AlertDialog
                val activity = bit as MainActivity

                dialog.dismiss()
                activity.finish()
            }
            else->{
                val ok = any as IvueView.IvueListener
                val ivueView = bit as IvueView

                // The listener gets onClick(0, true) before close, and the view is hidden only
                // after both calls.
                ok.onClick(0,true)
                ok.close()
                ivueView.visibility = View.GONE
            }
        }
    }
}
