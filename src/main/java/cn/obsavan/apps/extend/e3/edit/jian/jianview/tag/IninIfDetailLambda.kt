/*
 * Click handler that calls toggleOpen on the content view every time the view is clicked.
 */
package cn.obsavan.apps.extend.e3.edit.jian.jianview.tag

import android.view.View

class IninIfDetailLambda(
        private val contentView: JianTagContentView
): (View) -> Unit {
    override fun invoke(it: View) {
        contentView.toggleOpen()
    }

}
