/*
 * Stand-in for EasyFloat's com.lzf.easyfloat.EasyFloat (EasyFloat is not served by Maven Central):
 * only the Builder, which holds a window's config and opens it.
 */
package com.lzf.easyfloat

import android.content.Context
import android.util.Log
import com.lzf.easyfloat.core.FloatingWindowManager
import com.lzf.easyfloat.data.FloatConfig

class EasyFloat {
    class Builder(private val activity: Context) {
        val config = FloatConfig()

        fun onCreateFailed(reason: String) {
            Log.w("EasyFloat", reason)
            config.callbacks?.createdResult(false, reason, null)
        }

        fun createWindow() {
            FloatingWindowManager.create(activity, config)
        }
    }
}
