/*
 * Hosts the web page debug panel: a title, a button bar and a content frame inflated from
 * page_web_debug, whose content the tab handlers swap out. The element panel holds a code list and
 * a raw-code TextView, which setElementData finds again by id and fills according to the type
 * button's H or J label. The file tab builds RuleItem rows from the page's resources through
 * addResItem, filtering by type or by whether an ad rule is attached. addAdRule records a user
 * rule, sends its parsed form to the page and stores it with AdManager.
 */
package cn.wellalix.widget.elemDebug

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.iterator
import cn.wellalix.page.web.c.WebResItem
import cn.wellalix.widget.CodeFormat.CodeFormatListView
import cn.obsavan.apps.App
import cn.obsavan.apps.luyou.ad.AdManager
import cn.obsavan.apps.luyou.ad.AdReg
import cn.obsavan.apps.luyou.ad.RuleParser
import cn.obsavan.page.web.WebPageDebugListener
import cn.nr19.mbrowser.view.main.pageview.web.WebUtils
import cn.obsavan.toolutils.listview.ListItem2
import cn.obsavan.toolutils.listview.ListView
import cn.obsavan.utils.ViewPositions
import codeparser.CodeParser
import com.tugoubutu.liulanqi.R
import webhost.WebHost

class WebDebugView(context: Context, listener: WebPageDebugListener) : FrameLayout(context) {
    /**
     * Kept as WebHost; the handlers use it for getUrl, getWebView and onShowElement.
     */
    val nListener: WebHost = listener

    val labelDefault = "元素"
    val labelDebug = "调试"
    val labelFile = "文件"

    val titleText: TextView
    val buttonBar: LinearLayout
    val frame: FrameLayout

    /**
     * These names serve as button labels and as the filter keys compared in addResItem, so
     * renaming one changes matching too.
     */
    val allFilter = "全部"
    val mediaFilter = "媒体"
    val imageFilter = "图片"
    val otherFilter = "其他"
    val blockedFilter = "被拦截"

    init {
        View.inflate(context, R.layout.page_web_debug, this)
        titleText = findViewById(R.id.ttType)

        findViewById<View>(R.id.btnType).setOnClickListener(TypeClickListener(this, 1))
        buttonBar = findViewById(R.id.divBtns)
        frame = findViewById(R.id.divFrame)
        findViewById<View>(R.id.buttonFullScreen).setOnClickListener(HideClickListener(this, 0))
        findViewById<View>(R.id.btnExit).setOnClickListener(AddClickListener(this, 0))
    }

    /**
     * 元素选择模式
     */
    var elementSelected = false

    // 显示元素面板
    @SuppressLint("SetTextI18n")
    fun showElementPanel() {
        // Rebuilds the element tab from scratch, clearing buttons and content left by another tab.
        titleText.text = labelDefault
        buttonBar.removeAllViews()
        // R.id.btnType is also the header button's id; lookups scoped to buttonBar, as in
        // setElementData, find this one.
        val typeBtn = addButton(R.id.btnType, "H")
        val selectBtn = addButton(R.id.btnSelect, "选")
        val parentBtn = addButton(0, "父")
        val adBtn = addButton(0, "AD")

        frame.removeAllViews()

        // 元素列表
        val elemListView = CodeFormatListView(context).apply {
            setCodeType(2)
            nAdapter?.j = EditorListener(this, typeBtn, this@WebDebugView)
            visibility = View.VISIBLE
            // setElementData finds both views by these ids and does nothing once another tab has
            // replaced them.
            id = R.id.listSelectElement
        }
        frame.addView(elemListView)

        // 元素代码
        val elemCodeView = (View.inflate(context, R.layout.page_web_debug_element_code, null) as TextView)
            .apply {
                visibility = View.GONE
                id = R.id.ttElement
            }
        frame.addView(elemCodeView)



        // 事件

        typeBtn.setOnClickListener(MediaFilterClickListener(typeBtn, elemListView, elemCodeView, 1))
        selectBtn.setOnClickListener(SelectClickListener(this, 0))
        parentBtn.setOnClickListener(ParentClickListener(this, 0))
        adBtn.setOnClickListener(AdClickListener(this, elemCodeView, 0))
    }

    /**
     * The raw code always goes into the text view, but the list is re-parsed only when the type
     * button reads H (HTML) or J (JSON); under T the list is left unchanged.
     */
    fun setElementData(code: String) {
        frame.findViewById<TextView>(R.id.ttElement)?.apply {
            this.text = code
        }
        val v = buttonBar.findViewById<TextView>(R.id.btnType) ?: return
        val listView = frame.findViewById<CodeFormatListView>(R.id.listSelectElement)?:return

        val node = when (v.text) {
            "H" -> CodeParser.parseHtml(code)
            "J" -> CodeParser.parseJson(code)
            else -> return
        }
        listView.data = node
    }

    fun setElementPatent(text: String) {

    }

    /**
     * 设置选择按钮颜色
     */
    fun setElementSelectButtonState(select: Boolean) {
        // The flag is set even when the select button is absent; only the color update depends on
        // finding it.
        elementSelected = select
        buttonBar.findViewById<TextView>(R.id.btnSelect)?.let { button ->
            App.withActivity {
                ViewPositions.setTextColor(button, App.color(if (select) R.color.select else R.color.text))
            }
        }
    }


    @SuppressLint("InflateParams")
    fun addButton(id: Int, title: String): TextView {
        // A non-zero id replaces the layout's id; the button is appended with wrap-content width
        // (-2) and match-parent height (-1).
        return (View.inflate(context, R.layout.page_web_debug_button, null) as TextView).apply {
            text = title
            if (id != 0) {
                this.id = id
            }
        }.also { buttonBar.addView(it, -2, -1) }
    }


    /**
     * logcat文件列表用
     */
    class RuleItem : ListItem2() {
        /**
         * A non-null adReg lets the row pass the blocked filter and strikes it through under the
         * other filters.
         */
        var adReg: AdReg? = null

        val url: String
            get() {
                // Reads the "url" entry put by addResItem and gives "" when it is missing or not a
                // String.
                return when (val obj = get("url")) {
                    is String -> obj
                    else -> ""
                }
            }
    }

    /**
     * 添加资源列表的元素
     *
     * @param view ListView
     * @param filter 过滤器
     */
    fun addResItem(view: ListView, filter: String, item: WebResItem) {
        val blockedFilter = blockedFilter
        try {
            val listItem = RuleItem()
            val type: String
            // The type comes from the fileType prefix: video or audio means media with a fixed
            // icon, image means image with the URL itself as the icon, and anything else means
            // other.
            if (item.fileType.startsWith("video") ||
                item.fileType.startsWith("audio")
            ) {
                type = mediaFilter
                listItem.put("img", "img:shiping")
            } else if (item.fileType.startsWith("image")) {
                type = imageFilter
                listItem.put("img", item.url)
            } else {
                type = otherFilter
                listItem.put("img", "img:browser")
            }
            listItem.adReg = item.adReg

            // filter判断
            when (filter) {
                // The blocked filter keeps only items with adReg, and the all filter keeps every
                // item; any other filter must equal the item's type, e.g. "图片" keeps only image
                // files.
                blockedFilter -> if (listItem.adReg == null) return
                allFilter, type -> {}
                else -> return
            }

            // 文件类型
            if (item.fileType == null || item.fileType.isEmpty() || "\\s".toRegex().replace(item.fileType, "").isEmpty()) {
                listItem.name = ""
            } else {
                listItem.name = "<font color=\"#008500\">" + item.fileType + "  </font> "
            }
            listItem.name = listItem.name + item.url
            listItem.put("url", item.url)
            // Outside the blocked filter, rows with a rule are struck through so blocked files
            // stand out in the other lists.
            if (filter != blockedFilter && listItem.adReg != null) listItem.name = "<del>" + listItem.name + "</del>"
            view.add(listItem)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun refreshButtonColors() {
        for (view in buttonBar) {
            if (view is TextView) view.setTextColor(App.color(R.color.name))
        }
    }

    // 自定义过滤规则
    fun addAdRule(adRule: String) {
        // Blank or whitespace-only rules are ignored. adRules is appended before parsing and does
        // not depend on its result. The parse callback sends the parsed rule to the page to hide
        // matching elements, stores the raw rule with AdManager and shows a toast.
        if (adRule.isEmpty() || "\\s".toRegex().replace(adRule, "").isEmpty()) return
        adRules = adRules + adRule + ";\n\n"
        RuleParser.parse(adRule) {
            WebUtils.sendHideElementRule(nListener.getWebView(), it)
            AdManager.addCustomRule(adRule)
            App.toast("添加自定义过滤规则成功")
        }
    }

    /**
     * Holds every non-blank rule passed to addAdRule by this view, each followed by ";\n\n".
     */
    var adRules = ""
    /**
     * 加载资源列表
     *
     * @param view ListView
     * @param filter 过滤器
     */
    fun loadResList(view: ListView, filter: String) {
        nListener.apply {
            // The list is cleared and refilled from webData.resList, and resListener is then
            // replaced so later resources go through the same filter; an exception in the loop is
            // logged and leaves a partial list.
            view.clear()
            try {
                getWebView().webData.resList.forEach { item: WebResItem ->
                    addResItem(view, filter, item)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            getWebView().webData.apply { resListener = { addResItem(view, filter, it) } }
        }
    }

    companion object {
        const val NONE = 0
    }
}
