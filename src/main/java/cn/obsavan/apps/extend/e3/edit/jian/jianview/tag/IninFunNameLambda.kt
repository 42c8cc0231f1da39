/*
 * Callback that sets the function's name to the received string, then calls postUpdateCallback on
 * the content view.
 */
package cn.obsavan.apps.extend.e3.edit.jian.jianview.tag

import cn.obsavan.apps.extend.e3.eobj.EnFun

class IninFunNameLambda(
        private val enFun: EnFun,
        private val contentView: JianTagContentView
): (String) -> Unit {
    override fun invoke(it: String) {
        enFun.name = it
        contentView.postUpdateCallback()
    }

}
