/*
 * Stops the refresh indicator, stores the final URL and the load time, and may add a history
 * entry. PageMg is notified in every case, even when a step inside the try throws.
 */
package cn.wellalix.page.web

import cn.obsavan.apps.luyou.PageMg
import cn.obsavan.apps.utils.DataUtils

/*
Runs when a page has finished loading.
 */
class FinishedCallback(private val page:WebPage,private val s:String?): () -> Unit {
    override fun invoke() {
        try {

            page.mSwipe?.isRefreshing = false
            // A null URL is stored as an empty string.
            page.PAGE_URL = s?:""
            val t = page.mWeb?.getTitle()?:""
            page.urlLoadTime = System.currentTimeMillis()
            // History is written only when the title has at least two characters and the web
            // config is not invisible; a one-character title, for example, is skipped.
            if (t.length > 1) {
                
                if(!page.mWeb!!.config.invisible){
                    DataUtils.addHistory(page.getTitle(),page.url)
                }
            }
        } catch (e: Exception) { e.printStackTrace() }

        PageMg.notifyPageChanged(page)
    }
}
