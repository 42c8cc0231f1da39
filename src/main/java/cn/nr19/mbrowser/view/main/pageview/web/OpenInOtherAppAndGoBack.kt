/*
 * Opens url in another app through an ACTION_VIEW intent, then goes back to the previous page.
 */
package cn.nr19.mbrowser.view.main.pageview.web

import android.content.Intent
import android.net.Uri
import cn.obsavan.ativitity.ActivityContext
import cn.obsavan.apps.luyou.PageMg

class OpenInOtherAppAndGoBack(
    val url: String?
): (ActivityContext) -> Unit {
    override fun invoke(it: ActivityContext) {
        try {
            val uri = url
            if(uri!=null&&uri.length>=5){
                val intent = Intent()
                intent.action = Intent.ACTION_VIEW
                intent.data = Uri.parse(uri)
                it.startActivity(intent)
            }
            // Runs even when no intent was started, but is skipped when startActivity throws,
            // because the catch ignores the exception.
            PageMg.goBack()
        } catch (e: Exception) {
        }
    }
}
