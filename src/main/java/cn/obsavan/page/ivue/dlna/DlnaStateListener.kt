package cn.obsavan.page.ivue.dlna

import cn.obsavan.apps.App

/**
 * Tells the user what became of a DLNA action, by the DlnaController message code.
 */
class DlnaStateListener {
    fun onStateChanged(state: Int) {
        val msg = when (state) {
            1 -> "投屏地址为空"
            2 -> "设备已接收投屏地址"
            3 -> "已暂停"
            -2 -> "推送失败"
            -3 -> "暂停失败"
            -5, -7 -> "该设备不支持投屏播放（无 AVTransport 服务）"
            else -> return
        }
        App.showToast(msg)
    }
}
