/*
 * Takes the picked file's Intent and accepts a path ending in mbak or mzip. It converts the uri to
 * a file and imports the backup, or shows a toast saying why it cannot.
 */
package cn.obsavan.page.fv

import android.content.Intent
import cn.obsavan.apps.luyou.Mg
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.apps.utils.BackupsFactory

internal object PickBackupIntentHandler : (Intent) -> Unit {
    override fun invoke(it: Intent) {
        val uri = it.data
        if (uri != null) {
            val error = when {
                // mbak is matched ignoring case and mzip is not, so "a.MBAK" passes and "a.MZIP"
                // gets the error toast.
                true == uri.path?.endsWith("mbak", true) -> null
                true == uri.path?.endsWith("mzip") -> { null }
                else -> "仅支持后缀为 mbak 或 mzip（旧版）备份文件"
            }

            if (error == null) {
                val path = Mg.uri2File(uri, null)
                if (path != null) {
                    BackupsFactory().importBackup(path.path)
                    return
                }
                DiaUtils.toast("读取备份数据失败")
            } else {
                DiaUtils.toast(error)
            }
        }
    }
}
