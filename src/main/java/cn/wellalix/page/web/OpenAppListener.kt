/*
 * Handles the buttons of the open-app prompt. Id 0 records the current page's host in
 * WebUtils.thirdPartyHosts and opens the url on the activity, and id 1 sets blockThirdParty. Every
 * click, and close, removes the tips view from the page root and clears mTipsView, so the next
 * prompt builds a new one.
 */
package cn.wellalix.page.web

import cn.obsavan.apps.App
import cn.obsavan.page.ivue.IvueView
import cn.obsavan.utils.UrlUtils
import cn.nr19.mbrowser.view.main.pageview.web.WebUtils

class OpenAppListener(private val page:WebPage, private val url:String?): IvueView.IvueListener {
    override fun onClick(id: Int, showDialog: Boolean) {
        when(id){
            0 -> {
                val host = UrlUtils.extractDomain(page.url)
                // The host list is cast to ArrayList so it can be added to; a null host from
                // extractDomain adds nothing.
                host?.let { (WebUtils.thirdPartyHosts as ArrayList<String>).add(it) }
                App.runOnActivity(OpenAppClickCallback(url))
                
            }
            1 -> {
                WebUtils.blockThirdParty = true
                
            }
        }
        
        if(page.mTipsView != null){
            page.mRoot.removeView(page.mTipsView)
            page.mTipsView = null
        }
    }

    override fun close() {
        
        if(page.mTipsView != null){
            page.mRoot.removeView(page.mTipsView)
            page.mTipsView = null
        }
    }

}
