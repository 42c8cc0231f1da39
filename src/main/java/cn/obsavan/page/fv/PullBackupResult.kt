/*
 * Imports the downloaded backup when the code is 0 or 200; any other code shows msg as a failed
 * result.
 */
package cn.obsavan.page.fv

import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.apps.utils.BackupsFactory

internal class PullBackupResult(private val filepath: String) : (Int, String) -> Unit {
    override fun invoke(code: Int, msg: String) {
        if (code == 0 || code == 200) {
            BackupsFactory().importBackup(filepath)
        } else {
            DiaUtils.showResult(msg, false)
        }
    }
}
