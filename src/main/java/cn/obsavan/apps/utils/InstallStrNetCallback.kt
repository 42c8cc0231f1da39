/*
 * Network callback for fetching str. A failure shows a titled confirm dialog carrying the message.
 * Success switches to the activity and continues installing through InstallStrCompleteAction.
 */
package cn.obsavan.apps.utils

import cn.obsavan.apps.App
import cn.obsavan.apps.luyou.net.NetCallback
import cn.obsavan.apps.sql.KuoZhanSql
import com.tugoubutu.liulanqi.R
import okhttp3.Response

class InstallStrNetCallback(
    private val str: String,
    private val callback: (KuoZhanSql) -> Unit
) : NetCallback {
    override fun onFailure(msg: String) {
        DiaUtils.showConfirmWithTitle(
            App.getString(R.string.安装失败),
            "　$msg",
            InstallStrErrorHandler
        )
    }

    override fun onSuccess(code: String, startTime: Long, response: Response?) {
        // The response is not read here; success only triggers the next step.
        App.runOnActivity(InstallStrCompleteAction(str,callback))
    }
}
