/*
 * Handles the in-page text search bar's buttons. Up and down step backward or forward through
 * matches. Exit clears the search, hides the keyboard, removes the search view from the page root
 * and pins the swipe layout, or the frame if there is none, back below the status bar.
 */
package cn.nr19.mbrowser.view.main.pageview.web

import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.RelativeLayout
import cn.wellalix.page.web.WebKt
import cn.wellalix.page.web.WebPage
import cn.obsavan.utils.DimenUtils
import com.tugoubutu.liulanqi.R

class SearchBarClickListener(
    val web: WebKt,
    val context: Context,
    val searchInput: EditText,
    val page: WebPage
) : View.OnClickListener {

    override fun onClick(view: View) {
        when (view.id) {
            R.id.searchtextDown -> web.findNext(true)
            R.id.searchtextExit -> {
                web.findAllAsync("")
                DimenUtils.hideInput(context, searchInput, true)
                // Cleanup runs only while a search view is attached, so a repeated exit click only
                // clears the search and hides input.
                page.mTextSearceView?.let { textSearceView ->
                    page.mRoot.removeView(textSearceView)
                    page.mTextSearceView = null
                    val view = page.mSwipe ?: page.mFrame
                    view?.apply {
                        val layoutParams = this.layoutParams as RelativeLayout.LayoutParams
                        layoutParams.addRule(RelativeLayout.BELOW, R.id.statebar)
                    }
                }
            }
            R.id.searchtextUp -> web.findNext(false)
        }
    }

}
