/*
 * Hands a network result to a thread waiting on the latch, storing the code in the shared holder
 * on success.
 */
package cn.obsavan.apps.extend.e3.run

import cn.obsavan.apps.extend.app.e3.exception.E3Exception
import cn.obsavan.apps.luyou.net.NetCallback
import kotlin.jvm.internal.Ref
import java.util.concurrent.CountDownLatch
import okhttp3.Response

class CodeCallback(private val result: Ref.ObjectRef<String>, private val latch:CountDownLatch):
        NetCallback {
        override fun onSuccess(code: String, size: Long, response: Response?) {
            result.element = code
            latch.countDown()
        }
        override fun onFailure(errmsg: String) {
            // Released before throwing so the waiting thread still wakes.
            latch.countDown()
            throw E3Exception(errmsg)
        }
    }
