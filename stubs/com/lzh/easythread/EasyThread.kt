/*
 * Each task runs on a fixed pool whose threads take the builder's name plus a running count, such
 * as FIXED-1; with a callback set, a task's throwable goes to onError instead of escaping the pool
 * thread.
 */
package com.lzh.easythread

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger

/**
 * Stand-in for EasyThread (com.lzh.easythread, not served by Maven Central): a named thread pool
 * built by Builder.createSingle()/createFixed(n), running tasks through execute. A callback set with
 * setCallback hears of the tasks executed after it, until another replaces it.
 */
class EasyThread private constructor(private val name: String, private val priority: Int, size: Int) {

    private val count = AtomicInteger()

    private val pool: ExecutorService = Executors.newFixedThreadPool(size) { r ->
        Thread(r, name + "-" + count.incrementAndGet()).also { it.priority = priority }
    }

    @Volatile
    private var callback: Callback? = null

    fun setCallback(callback: Callback?): EasyThread {
        this.callback = callback
        return this
    }

    fun execute(task: Runnable) {
        val cb = callback
        pool.execute {
            val threadName = Thread.currentThread().name
            if (cb == null) {
                task.run()
                return@execute
            }
            cb.onStart(threadName)
            try {
                task.run()
                cb.onCompleted(threadName)
            } catch (t: Throwable) {
                cb.onError(threadName, t)
            }
        }
    }

    fun execute(task: () -> Unit) = execute(Runnable { task() })

    class Builder private constructor(private val size: Int, private var name: String) {
        private var priority = Thread.NORM_PRIORITY

        fun setName(name: String): Builder {
            this.name = name
            return this
        }

        fun setPriority(priority: Int): Builder {
            this.priority = priority.coerceIn(Thread.MIN_PRIORITY, Thread.MAX_PRIORITY)
            return this
        }

        fun build() = EasyThread(name, priority, size)

        companion object {
            @JvmStatic
            fun createSingle() = Builder(1, "SINGLE")

            @JvmStatic
            fun createFixed(size: Int) = Builder(size.coerceAtLeast(1), "FIXED")
        }
    }
}
