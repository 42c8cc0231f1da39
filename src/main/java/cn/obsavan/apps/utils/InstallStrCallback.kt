/*
 * Handles the end of a download. It always hides the loading indicator, then installs the
 * downloaded mkz file from the temp folder on success, or shows a download-failed message
 * otherwise.
 */
package cn.obsavan.apps.utils

import cn.obsavan.apps.App
import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.luyou.PageMg
import cn.obsavan.apps.sql.KuoZhanSql
import com.tugoubutu.liulanqi.R
import java.io.File

internal class InstallStrCallback(
    private val fileName: String,
    private val callback: (KuoZhanSql) -> Unit
) : (Boolean) -> Unit {
    override fun invoke(b: Boolean) {
        PageMg.hideLoading()
        if (b) {
            try {
                // fileName is appended to AppData.tmpPath as it stands, naming the downloaded
                // file.
                val f1 = File("${AppData.tmpPath}${fileName}")
                ExtendUtils.installMkzFile(f1,true, callback)

            } catch (e: Exception) {
                e.printStackTrace()
                DiaUtils.showMessage("安装失败 $e")
            }

        } else {
            DiaUtils.showMessage(App.getString(R.string.下载失败))
        }
    }
}
