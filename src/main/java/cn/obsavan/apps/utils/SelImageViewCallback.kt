/*
 * Handles an image-selection result: on RESULT_OK it passes the first path in
 * "extra_result_selection_path" to the callback and clears the activity's result callback; other
 * results change nothing.
 */
package cn.obsavan.apps.utils

import android.app.Activity
import android.content.Intent
import cn.obsavan.ativitity.MainActivity

class SelImageViewCallback(private val callback: (String) -> Unit, private val activity: MainActivity) : (Int, Int, Intent?) -> Unit {
    override operator fun invoke(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            val list = data!!.getStringArrayListExtra("extra_result_selection_path")
            val selPath = list!![0]
            // 处理选取结果
            callback(selPath ?: "")
            activity.activityResultCallback = null
        }
    }
}
