/*
 * Shows a one-button alert whose message is rendered from an HTML string when the instance is
 * invoked with an activity.
 */
package cn.obsavan.apps.utils

import android.app.AlertDialog
import android.text.Html
import cn.obsavan.apps.App
import com.tugoubutu.liulanqi.R
import androidx.appcompat.app.AppCompatActivity

/**
 * 简单普通的Html提示
 **/

class HtmlMessageDialog(
    private val text: String
) : (AppCompatActivity) -> Unit {
    override fun invoke(aty: AppCompatActivity) {
        val alertDialogBuilder = AlertDialog.Builder(aty)
        alertDialogBuilder.setMessage(Html.fromHtml(text))
        // The click handler is empty, so the confirm button does nothing beyond closing the
        // dialog.
        alertDialogBuilder.setPositiveButton(App.getString(R.string.确定)) { _, _ -> }
        alertDialogBuilder.show()
    }
}
