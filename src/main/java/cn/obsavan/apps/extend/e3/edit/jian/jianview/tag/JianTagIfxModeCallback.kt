/*
 * Acts on a picked menu index for a JianTagIfxView: 0 rebuilds it in mode 2 when mode is 1,
 * otherwise mode 4, keeping the condition or using a new JianEmptyObj; 1 calls its delete
 * listener.
 */
package cn.obsavan.apps.extend.e3.edit.jian.jianview.tag

import cn.obsavan.apps.extend.e3.eobj.JianEmptyObj
import cn.obsavan.apps.extend.e3.eobj.JianObj2

internal class JianTagIfxModeCallback(private val ifxView: JianTagIfxView, private val mode: Int, private val ifx: JianObj2?) : (Int) -> Unit {
    override fun invoke(which: Int) {
        when (which) {
            0 -> {
                ifxView.rebuildForMode(
                    if (mode==1) 2 else 4, ifx?: JianEmptyObj()
                )
            }
            1 -> {
                ifxView.delItemClickListener.invoke(ifxView)
            }
        }
    }

}
