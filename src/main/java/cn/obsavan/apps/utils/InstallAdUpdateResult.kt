/*
 * Shows one of two string resources depending on whether a rule update succeeded.
 */
package cn.obsavan.apps.utils

import cn.obsavan.apps.App
import com.tugoubutu.liulanqi.R

object InstallAdUpdateResult : (Boolean) -> Unit {
    override fun invoke(b: Boolean) {
        App.echoResId( if(b) R.string.更新拦截规则成功 else R.string.更新拦截规则失败)
    }
}
