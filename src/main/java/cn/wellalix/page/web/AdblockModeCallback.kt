/*
 * Switches element-hide mode on or off for a page when run with an activity context. With b true
 * it asks the web view to open the mode and, the first time, builds an ElementHideView panel and
 * its tools listener. The panel is 215 dp tall and pinned to the bottom of the page root, and the
 * swipe or frame container is placed above it by the panel's id. With b false it only closes the
 * mode.
 */
package cn.wellalix.page.web

import android.view.ViewGroup
import android.widget.RelativeLayout
import cn.obsavan.apps.App
import cn.obsavan.page.web.element_hide.ElementHideView
import cn.obsavan.utils.DimenUtils
import cn.nr19.mbrowser.view.main.pageview.web.AdblockElementToolsListener
import cn.obsavan.page.web.AdblockViewListener
import cn.nr19.mbrowser.view.main.pageview.web.WebUtils
import com.tugoubutu.liulanqi.R
import cn.obsavan.ativitity.ActivityContext

class AdblockModeCallback(private val b: Boolean,private val page: WebPage): (ActivityContext) -> Unit {
    override fun invoke(it: ActivityContext) {
        if(b){
            // If openElementHide returns false, the page is treated as not ready: a message is
            // echoed and nothing is built.
            if (!page.mWeb!!.openElementHide()) {
                App.echo("未加载完毕")
                return
            }
            
            if(page.viewAdblock == null){
                // Any element debug view is removed before the hide panel is created.
                if(page.mElementDebugView != null) {
                    WebUtils.removeElementDebug(page)
                }

                page.mWeb?.let { web ->
                    page.viewAdblock = ElementHideView(it, AdblockViewListener(web, page))
                    page.viewAdblock?.id = R.id.elementHideView
                    web.elementToolsListener = AdblockElementToolsListener(page)
                    
                    val ps1 = 
                        RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DimenUtils.dp2px(215))
                    ps1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,RelativeLayout.TRUE)
                    page.mRoot.addView(page.viewAdblock,ps1)
                    // The swipe container is used first, and the frame only when there is no swipe
                    // container. Its layout params are cast to RelativeLayout params, so the
                    // container must sit in a RelativeLayout.
                    val parent = page.mSwipe ?: page.mFrame
                    if(parent != null){
                        (parent.layoutParams as RelativeLayout.LayoutParams).addRule(RelativeLayout.ABOVE,R.id.elementHideView)
                    }
                }
                
            }
            // This runs after the panel is built, so openElementHide is called a second time on
            // every run that enables the mode.
            page.mWeb!!.openElementHide()
            page.mElementDebugView?.setSelectButtonState(b)
        }else{
            page.mWeb?.closeElementHide()
        }
    }
}
