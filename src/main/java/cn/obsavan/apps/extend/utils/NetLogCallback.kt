package cn.obsavan.apps.extend.utils

import cn.obsavan.apps.extend.script.app.LocalScope
import cn.obsavan.apps.luyou.net.NetCallback
import kotlin.jvm.internal.Ref
import okhttp3.Response

/**
 * Wraps the callback of a script's network fetch: the outcome goes to the scope's debug log
 * under [name] (with the time taken and the request details in [debugData]), then on to
 * [callback].
 */
class NetLogCallback(
    private val name: String,
    private val startTime: Long,
    private val debugData: Ref.ObjectRef<String>,
    private val scope: LocalScope,
    private val callback: NetCallback
) : NetCallback {

    override fun onSuccess(code: String, time: Long, response: Response?) {
        scope.getListener().logAt(1, "$name 完成 ${System.currentTimeMillis() - startTime}ms", debugData.element)
        callback.onSuccess(code, time, response)
    }

    override fun onFailure(errmsg: String) {
        scope.getListener().logAt(-1, "$name 失败", debugData.element + "\n" + errmsg)
        callback.onFailure(errmsg)
    }
}
