package cn.obsavan.apps.extend.e3.edit.jian.jianview.tag

import android.view.View
import cn.obsavan.apps.extend.e3.eobj.JianEmptyObj
import cn.obsavan.apps.extend.e3.eobj.JianObj2
import cn.obsavan.apps.utils.DiaUtils

/**
 * The 否则 key of a branch without a condition (mode 1 or 3): menu to give it a condition (mode 2
 * or 4, as the [+] tag does) or to remove the branch.
 */
class ElseClickListener(
    private val ifxView: JianTagIfxView,
    private val mode: Int,
    private val ifx: JianObj2?
) : View.OnClickListener {
    override fun onClick(v: View) {
        DiaUtils.showListMenu(v, { which: Int ->
            when (which) {
                0 -> ifxView.rebuildForMode(if (mode == 1) 2 else 4, ifx ?: JianEmptyObj())
                1 -> ifxView.delItemClickListener.invoke(ifxView)
            }
        }, "添加条件", "去除本项")
    }
}
