package cn.obsavan.apps.extend.e3.edit.jian.jianview.tag

import android.os.Handler
import android.os.Message

/**
 * Messages of a JianTagViewGroup's handler: what_upui and what_measure lay the group out again,
 * what_updatacallbak reports the group's object to its update listener.
 */
class TagHandlerCallback(private val group: JianTagViewGroup) : Handler.Callback {
    override fun handleMessage(msg: Message): Boolean {
        when (msg.what) {
            group.what_upui, group.what_measure -> {
                group.requestLayout()
                group.postInvalidate()
            }
            group.what_updatacallbak -> group.UpdateCallback().invoke()
            else -> return false
        }
        return true
    }
}
