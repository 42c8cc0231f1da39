/*
 * Parameterless callback that shows the app's success string as a toast, for places where an
 * action passes no result data.
 */
package cn.obsavan.page.fv

import cn.obsavan.apps.utils.DiaUtils
import com.blankj.utilcode.util.StringUtils
import com.tugoubutu.liulanqi.R

internal object ShowSuccessCallback : () -> Unit {
    override fun invoke() {
        DiaUtils.toast(StringUtils.getString(R.string.成功))
    }
}
