/*
 * Casts a generic commit pair to EgFun and EnFun for a function-typed callback.
 */
package cn.obsavan.apps.extend.e3.edit.jian

import cn.obsavan.apps.extend.e3.eobj.EgFun
import cn.obsavan.apps.extend.e3.eobj.EnFun
import cn.obsavan.apps.extend.e3.eobj.JianObj2

internal class SelFunCallback(
    val callback: Function2<EgFun, EnFun, Unit>,
): Function2<JianObj2, JianObj2?, Unit> {
    override fun invoke(par1: JianObj2, par2: JianObj2?) {
        // A null or differently typed par2 fails this cast.
        callback.invoke(par1 as EgFun, par2 as EnFun)
    }
}
