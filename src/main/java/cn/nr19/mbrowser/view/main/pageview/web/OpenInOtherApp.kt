/*
 * Asks Android to open url with an ACTION_VIEW intent in whichever app handles it, leaving the
 * browser page as it is.
 */
package cn.nr19.mbrowser.view.main.pageview.web

import android.content.Intent
import android.net.Uri
import cn.obsavan.ativitity.ActivityContext

class OpenInOtherApp(
    val url: String?
): (ActivityContext) -> Unit {
    /**
     * This works like OpenInOtherAppAndGoBack but stays on the current page. Failures are only
     * printed.
     */
    override fun invoke(it: ActivityContext) {
        val uri = url
        if(uri!=null){
            try {
                // A null url, or one shorter than five characters such as "abc", starts nothing.
                if(uri.length >= 5){
                    val intent = Intent()
                    intent.action = Intent.ACTION_VIEW
                    intent.data = Uri.parse(uri)
                    it.startActivity(intent)
                }
            }catch (e: Exception){
                e.printStackTrace()
            }
        }
    }
}
