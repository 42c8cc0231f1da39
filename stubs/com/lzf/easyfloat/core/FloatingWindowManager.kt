/*
 * Stand-in for EasyFloat's com.lzf.easyfloat.core.FloatingWindowManager (EasyFloat is not served by
 * Maven Central): the open float windows by tag.
 */
package com.lzf.easyfloat.core

import android.content.Context
import com.lzf.easyfloat.data.FloatConfig

object FloatingWindowManager {
    const val DEFAULT_TAG = "default"

    val windowMap = HashMap<String, FloatingWindowHelper>()

    /** Opens the window of config; a tag already open is refused. */
    fun create(context: Context, config: FloatConfig): Boolean {
        val tag = config.floatTag ?: DEFAULT_TAG
        if (windowMap.containsKey(tag)) {
            config.callbacks?.createdResult(false, "Tag exception. You need to set different EasyFloat tag.", null)
            return false
        }
        val helper = FloatingWindowHelper(context, config)
        if (!helper.create()) return false
        windowMap[tag] = helper
        return true
    }

    fun getHelper(tag: String?): FloatingWindowHelper? = windowMap[tag ?: DEFAULT_TAG]

    /** Shows or hides the window of tag. remove is accepted from the callers and not used here. */
    @Suppress("UNUSED_PARAMETER")
    fun setVisible(visible: Boolean, tag: String?, remove: Boolean) {
        getHelper(tag)?.setVisible(visible)
    }
}
