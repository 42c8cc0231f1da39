/*
 * Ends an upload by hiding the loading indicator that PushBackupWork showed. It reports success
 * for code 0 or 200 and shows msg otherwise.
 */
package cn.obsavan.page.fv

import cn.obsavan.apps.luyou.PageMg
import cn.obsavan.apps.utils.DiaUtils

internal object PushBackupResult : (Int, String) -> Unit {
    override fun invoke(code: Int, msg: String) {
        PageMg.hideLoading()
        if (code == 0 || code == 200) {
            DiaUtils.showResult(null, true)
        } else {
            DiaUtils.showResult(msg, false)
        }
    }
}
