/*
 * Click handler that calls toggleOpen on the content view each time the view is clicked.
 */
package cn.obsavan.apps.extend.e3.edit.jian.jianview.tag

import android.view.View

/**
 * For详情按钮 操作逻辑
 */
class IninForDetailLambda(
        private val contentView: JianTagContentView
):(View) -> Unit {
    override fun invoke(it: View) {
        contentView.toggleOpen()
    }
}
