package cn.obsavan.apps.extend.e3.edit.jian

import cb.BinaryCallback
import eobj.EgFun
import eobj.EnFun
import eobj.JianObj2

internal class SelFunCallback(
    val callback: BinaryCallback<EgFun, EnFun, Unit>,
): BinaryCallback<JianObj2, JianObj2?, Unit> {
    override fun invoke(par1: JianObj2, par2: JianObj2?) {
        // Throws unless par1 is an EgFun and par2 a non-null EnFun.
        callback.invoke(par1 as EgFun, par2 as EnFun)
    }
}
