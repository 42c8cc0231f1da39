/*
 * Turns element debug mode on or off for a WebPage once it is run with an activity context.
 * Enabling asks the web view to start debugging. On first use it then builds an ElemDebugView
 * panel, pins it to the bottom of the page root and moves the page content above it. Disabling
 * only calls closeElementHide on the web view.
 */
package cn.wellalix.page.web

import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import cn.obsavan.ativitity.ActivityContext
import cn.wellalix.widget.elemDebug.ElemDebugView
import cn.obsavan.apps.App
import cn.obsavan.utils.DimenUtils
import cn.nr19.mbrowser.view.main.pageview.web.ElementDebugCallback
import cn.nr19.mbrowser.view.main.pageview.web.ElementDebugToolsListener
import cn.nr19.mbrowser.view.main.pageview.web.WebUtils
import com.tugoubutu.liulanqi.R

class OpenElementDebugModeLambda(private val enable: Boolean, private val webPage: WebPage): (ActivityContext) -> Unit {
    override fun invoke(it: ActivityContext) {
        if(!enable){
            // If mWeb is null, the call is skipped and nothing happens.
            webPage.mWeb?.closeElementHide()
        }else{
            val web = webPage.mWeb!!
            // A false result means the page has not finished loading, so the message is shown and
            // no panel is built.
            if(!web.openElementDebug()){
                App.showMessage("未加载完毕")
                return
            }

            WebUtils.apply {
                // The panel is built only once, and later enables reuse the stored view.
                if(webPage.mElementDebugView==null){
                    if(webPage.viewAdblock!=null){
                        removeAdblockView(webPage)
                    }
                    val tWeb = webPage.mWeb ?: return@apply

                    webPage.mElementDebugView = ElemDebugView(it, ElementDebugCallback(tWeb,webPage))
                    // This id is what the ABOVE rule further down refers to, so the page content
                    // stays above the panel.
                    webPage.mElementDebugView?.id = R.id.elemView
                    tWeb.elementToolsListener = ElementDebugToolsListener(webPage)
                    // The panel spans the full width, is 300dp tall and is anchored to the bottom
                    // of the root.
                    val p = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DimenUtils.dp2px(300))
                    p.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,RelativeLayout.TRUE)
                    webPage.mRoot.addView(webPage.mElementDebugView,p)

                    // Keep the page content above the debug panel
                    val l: View = webPage.mSwipe ?: webPage.mFrame ?: return@apply
                    val lp: RelativeLayout.LayoutParams = l.layoutParams as RelativeLayout.LayoutParams
                    lp.addRule(RelativeLayout.ABOVE,R.id.elemView)
                }
            }
            webPage.mWeb!!.openElementDebug()
            // In this branch enable is always true, so the select button is switched on.
            webPage.mElementDebugView?.setSelectButtonState(enable)
        }
    }
}
