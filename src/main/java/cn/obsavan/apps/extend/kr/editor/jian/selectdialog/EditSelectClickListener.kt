package cn.obsavan.apps.extend.kr.editor.jian.selectdialog

import android.text.Html
import android.view.View
import android.widget.TextView
import app.script.ast.BlockNode
import cn.obsavan.apps.extend.ev.E3V
import cn.obsavan.apps.extend.evlayout.EvLayoutView
import cn.obsavan.apps.extend.mk._theme.nav.QrNavLayout
import cn.obsavan.apps.extend.mk._theme.nav.QvNavBtn
import cn.obsavan.utils.ViewUtils
import com.tugoubutu.liulanqi.R

/**
 * One listener class serves several click targets, chosen by n; any and bit are cast to the types
 * that branch expects, so a mismatched pair throws ClassCastException on click.
 */
class EditSelectClickListener(val any: Any, val bit: Any, val n:Int): View.OnClickListener {
    override fun onClick(v: View?) {
        when(n){
            0->{
                val stat = any as TextView
                val ifx = bit as IfElseChainView

                // addIfxRow stores the row's BlockNode under this tag; editNode is anchored at
                // the screen position of the stat view.
                val block = stat.getTag(R.id.eobj) as BlockNode
                ifx.listenern.editNode(ViewUtils.getX(stat).toFloat(),
                    ViewUtils.getY(stat).toFloat(),ifx.jianData,block) { node ->
                    // The tag is updated along with the text so the next edit opens this block.
                    stat.setTag(R.id.eobj, node)
                    stat.text = Html.fromHtml(node.toHtmlStr())
                }
            }
            1->{
                val l = any as EvLayoutView
                val evObj=bit as E3V

                l.attrView.bindEv(evObj)
                l.editListener.selectEditor(evObj)
                // Here the clicked view itself must be an E3V, not only bit.
                l.curEditObj = v as E3V
            }
            else->{
                val l = any as QrNavLayout
                val btn = bit as QvNavBtn
                l.showEditor(btn.getTag(R.id.TAG) as Int)
            }
        }
    }
}
