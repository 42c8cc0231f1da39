/*
 * Click handler that calls toggleOpen on the content view on every click and changes nothing else.
 */
package cn.obsavan.apps.extend.e3.edit.jian.jianview.tag

import android.view.View

/**
 * function的折叠和展开
 */
class IninFunDetailLambda(
        private val contentView: JianTagContentView
): (View) -> Unit {
    override fun invoke(it: View) {
        contentView.toggleOpen()
    }
}
