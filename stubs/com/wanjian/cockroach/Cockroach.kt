package com.wanjian.cockroach

import android.os.Build
import android.os.Handler
import android.os.Looper

/**
 * Stand-in for Cockroach (com.wanjian.cockroach, not served by Maven Central): install() hands
 * every exception of the main loop and every uncaught exception of other threads to one handler,
 * so the app does not die of them. It installs only once per process.
 */
object Cockroach {

    fun interface ExceptionHandler {
        fun handlerException(thread: Thread, throwable: Throwable)
    }

    private var installed = false

    private var handler: ExceptionHandler? = null

    @JvmStatic
    @Synchronized
    fun install(exceptionHandler: ExceptionHandler) {
        if (installed) return
        installed = true
        handler = exceptionHandler
        val main = Looper.getMainLooper()
        // Runs the main loop from inside a posted task, so an exception thrown by any later task
        // lands here and the loop is started again. A loop that returns has been quit. Under
        // Robolectric the test thread drives the main looper itself and a nested loop would never
        // return, so there only the handler below is installed.
        if (Build.FINGERPRINT != "robolectric") Handler(main).post {
            while (true) {
                try {
                    Looper.loop()
                    return@post
                } catch (e: Throwable) {
                    handler?.handlerException(main.thread, e)
                }
            }
        }
        Thread.setDefaultUncaughtExceptionHandler { thread, e ->
            handler?.handlerException(thread, e)
        }
    }
}
