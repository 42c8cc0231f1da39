/*
 * Hands a string result to a waiting thread: the value is stored in the shared reference before
 * the latch is counted down, so a thread returning from await sees it.
 */
package cn.wellalix.page.web

import java.util.concurrent.CountDownLatch
import kotlin.jvm.internal.Ref

class GVarCallback(private val str: Ref.ObjectRef<String>,private val await: CountDownLatch): Function1<Any?, Unit> {
    override fun invoke(value: Any?) = invoke(value as String)
    fun invoke(it: String){
        str.element = it
        await.countDown()
    }
}
