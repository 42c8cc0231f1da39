/*
 * Starts an ACTION_VIEW intent for the url from an activity context, so the system chooses an app
 * to handle the link.
 */
package cn.wellalix.page.web

import android.content.Intent
import android.net.Uri
import cn.obsavan.ativitity.ActivityContext

class OpenAppClickCallback(private val url:String?): Function1<Any?, Unit> {
    override fun invoke(context: Any?) = invoke(context as ActivityContext)
    fun invoke(it:ActivityContext){
        // A null URL or one shorter than five characters is ignored. A failed start, such as when
        // no activity matches, is caught and logged instead of crashing.
        if(url != null && url.length >=5){
            try {
                Intent().apply {
                    action = Intent.ACTION_VIEW
                    
                    data = Uri.parse(url)
                }.also { intent ->
                    it.startActivity(intent)
                }
            }catch (e: Exception){
                e.printStackTrace()
            }
        }
    }
}
