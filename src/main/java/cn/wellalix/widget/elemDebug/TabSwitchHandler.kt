/*
 * Rebuilds the debug view's content for the chosen tab. Tab 0 restores the element panel and
 * notifies the listener. Tab 1 shows the page's log entries and keeps appending new ones. Tab 2
 * shows the page's loaded resources with filter buttons and a search box. Tabs 1 and 2 clear frame
 * before inflating their layout, and each assigns a callback on the page's webData (logListener or
 * resListener) that feeds the views it just built.
 */
package cn.wellalix.widget.elemDebug

import android.text.Html
import android.view.View
import android.widget.EditText
import android.widget.TextView
import cn.obsavan.page.web.WebData
import cn.nr19.mbrowser.view.main.pageview.web.WebUtils
import cn.obsavan.toolutils.listview.ListView
import com.tugoubutu.liulanqi.R
import java.util.ArrayList

// 标签切换处理
internal class TabSwitchHandler(val webView: WebDebugView) : (Int) -> Unit {
    override fun invoke(p1: Int) {
        when (p1) {
            0 -> {
                webView.apply {
                    showElementPanel()
                    nListener.onShowElement()
                }
            }
            1 -> {
                webView.apply {
                    titleText.text = labelDebug
                    buttonBar.removeAllViews()
                    frame.removeAllViews()

                    val v = View.inflate(context, R.layout.page_web_debug_debug, null)
                    frame.addView(v)

                    val ttCode = v.findViewById<TextView>(R.id.ttCode)
                    val btnInput = v.findViewById<TextView>(R.id.btnInput)
                    btnInput.setOnClickListener(TypeClickListener(btnInput, 0))

                    v.findViewById<View>(R.id.btnPost).setOnClickListener(PostClickListener(0, btnInput, webView))


                    // code holds every entry as HTML, each followed by two line breaks, and is
                    // re-rendered whole on each change.
                    var code = ""
                    nListener.getWebView().webData.apply {
                        // The log list is copied under WebUtils.readLock, so the loop runs on a
                        // snapshot; on an exception an empty list is used, and finally releases
                        // the lock.
                        try {
                            WebUtils.readLock.lock()
                            ArrayList(logList)
                        } catch (e: Exception) {
                            e.printStackTrace()
                            ArrayList<WebData.Item>()
                        } finally {
                            WebUtils.readLock.unlock()
                        }.forEach {
                            code += it.toString() + "<br/><br/>"
                        }

                        ttCode.text = Html.fromHtml(code)
                    }

                    // New entries are appended to the same captured code string, so the view shows
                    // the snapshot followed by live entries; this assignment replaces any earlier
                    // logListener.
                    nListener.getWebView().webData.logListener = {
                        code += it.toString() + "<br/><br/>"
                        ttCode.text = Html.fromHtml(code)
                    }
                }
            }
            2 -> {
                webView.apply {
                    // The file tab starts on the all filter.
                    val filter = allFilter

                    titleText.text = labelFile
                    frame.removeAllViews()

                    val v = View.inflate(context, R.layout.page_web_debug_logcatfile, null)
                    frame.addView(v, -1, -1)

                    val listView = v.findViewById<ListView>(R.id.listView)!!.apply {
                        setup(R.layout.o_it_mini)
                        nAdapter!!.i = ElementListItemClickListener(this, webView, filter)
                        nAdapter!!.autoScroll = true
                        overScrollMode = View.OVER_SCROLL_NEVER
                    }
                    v.findViewById<EditText>(R.id.editRetrieval).apply {
                        addTextChangedListener(SearchTextWatcher(listView))
                    }

                    // buttonBar is cleared only here, after the list is built; the filter buttons
                    // follow in the order all, media, image, other, blocked.
                    buttonBar.removeAllViews()
                    buttonBar.run {
                        addButton(0, allFilter).setOnClickListener(AllFilterClickListener(v, webView, listView, 0))
                        addButton(0, mediaFilter).setOnClickListener(MediaFilterClickListener(v, webView, listView, 0))
                        addButton(0, imageFilter).setOnClickListener(ImageFilterClickListener(v, webView, listView))
                        addButton(0, otherFilter).setOnClickListener(OtherFilterClickListener(v, webView, listView, 0))
                        addButton(0, blockedFilter).setOnClickListener(BlockedFilterClickListener(v, webView, listView, 0))
                    }
                    // loadResList fills the list from the current resources and registers
                    // resListener for later ones with the same filter.
                    loadResList(listView, filter)
                }
            }
        }
    }
}
