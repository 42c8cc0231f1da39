/*
 * Shows the open-app prompt at the bottom of the page. The IvueView is built and added to the page
 * root only when mTipsView is null. On every call it is made visible, wired to a new
 * OpenAppListener for the url, and its countdown is started. The Boolean argument is not used.
 */
package cn.wellalix.page.web

import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import cn.obsavan.apps.App
import cn.obsavan.apps.conf.AppConfigUtils
import cn.obsavan.apps.extend.kr.editor.jian.selectdialog.DialogSelectClickListener
import cn.obsavan.page.ivue.IvueView
import com.tugoubutu.liulanqi.R

class OpenAppTipsCallback(private val page:WebPage,private val url:String?):Function1<Any?, Unit>{
    override fun invoke(p1: Any?) = invoke(p1 as Boolean)
    fun invoke(it:Boolean){
        if(page.mTipsView == null){
            page.mTipsView = IvueView(page.requireContext())
            page.mTipsView?.id = R.id.openappTipsView
            page.mRoot.addView(page.mTipsView)
            (page.mTipsView?.layoutParams as RelativeLayout.LayoutParams).apply {
                addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                // In full-screen mode a bottom margin equal to the navHeight dimension lifts the
                // prompt.
                if(AppConfigUtils.fullScreen){
                    setMargins(0,0,0,App.getDimensionPx(R.dimen.navHeight))
                }
                width = ViewGroup.LayoutParams.MATCH_PARENT
            }
        }
        page.mTipsView?.let {
            val listener = OpenAppListener(page,url)
            it.visibility = View.VISIBLE
            it.listener = listener
            
            // The open button goes through DialogSelectClickListener with the listener, the view
            // and 3. The cancel button calls close, which removes the view.
            it.findViewById<TextView>(R.id.buttonOpen).setOnClickListener(DialogSelectClickListener(listener, it, 3))
            it.findViewById<TextView>(R.id.buttonCancel).setOnClickListener { listener.close() }
            
            it.countdown.startCounting(8,1000)
        }
    }
}
