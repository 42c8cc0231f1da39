package com.lzh.easythread

/**
 * Stand-in for EasyThread's task callback (com.lzh.easythread, not served by Maven Central):
 * told when a task starts, completes or fails, with the name of the pool's thread.
 */
interface Callback {
    fun onError(threadName: String?, t: Throwable?)

    fun onCompleted(threadName: String?)

    fun onStart(threadName: String?)
}
