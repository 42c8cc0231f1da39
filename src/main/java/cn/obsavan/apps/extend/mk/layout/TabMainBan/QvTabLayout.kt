/*
 * Builds a tabbed panel from its config and fills it with child pages. onInit copies the "属性"
 * entries and the "视图" array into a "界面" variable, runs the "界面操作" actions through startParser,
 * and then, on the UI thread, reads "界面" back. From that result it adds a horizontal or vertical
 * tab container as child 0 and calls addTab for each view entry. addTab builds the page, hands it
 * to whichever container is child 0, and initializes the page with pageIsScroll when it is an MKV.
 * onLoad stores the progress callback, runs load, and on the result reloads the page now shown.
 * Because addTab dispatches on child 0, it only attaches pages after onInit's callback has added
 * the container.
 */
package cn.obsavan.apps.extend.mk.layout.TabMainBan

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONArray
import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONObject
import cn.obsavan.apps.extend.mk.MKDataHolder
import cn.obsavan.apps.extend.mk.MKV
import cn.obsavan.apps.extend.mk._manban.TabMainBan.QvTabLayoutH
import cn.obsavan.apps.extend.mk._manban.TabMainBan.QvTabLayoutV
import cn.obsavan.apps.extend.utils.QvUtils
import cn.obsavan.extend.item.NetItem
import cn.obsavan.utils.StringUtils
import com.tugoubutu.liulanqi.R

import cn.obsavan.apps.extend.widgets.EV
import cn.obsavan.apps.extend.widgets.EvConfig

import okhttp3.Headers

import cn.obsavan.page.ivue.viewpager.PageInfo

/**
 * Lint would otherwise warn that this view lacks the standard constructors; it can only be built
 * with a context and a data holder.
 */
@SuppressLint("ViewConstructor")
class QvTabLayout(context: Context, override val mkv: MKDataHolder)
    : FrameLayout(context), MKV {
    override var ev = EvConfig()
    /**
     * Counts addTab calls, including calls made when no container is present and the page is
     * attached nowhere.
     */
    var tabCount = 0

    /**
     * Set by onInit and passed on to every page's own onInit in addTab.
     */
    var pageIsScroll = false

    fun addTab(title: String,mk:String,varName:String?,varValue:String?){
        // A variable name gives a one-entry object, varName to varValue, that createView receives
        // along with mkv.data; otherwise it receives null.
        val evv = if (varName != null) EONObject().put(varName, varValue) else null
        // When createView returns null, an error TextView with the text "创建视图失败" becomes the tab
        // page, so a tab is still added.
        val v = QvUtils.createView(context,mk,mkv.data,evv) ?: run {
            (View.inflate(context,R.layout.f_error,null) as TextView)
                .apply { this.text = "创建视图失败" }
        }
        val v0 = getChildAt(0)
        // Child 0 is the tab container added in onInit; if it is neither type, the page is
        // dropped.
        when (v0) {
            is QvTabLayoutV -> {
                // items and mTabList are indexed in parallel by QvTabLayoutV.setPos, so both must
                // grow together.
                v0.items.add(PageInfo(v as View, title))
                v0.mTabList.addItem(ListItem(title))
            }
        is QvTabLayoutH->{

                // The horizontal container is updated through App.runOnActivity instead of
                // directly on this thread.
                App.runOnActivity(
                    AddTabAction(v0,v as View,title)
                )
        }
        }
        tabCount++
        if(v is MKV){
            // Nested panels get the same scroll flag this panel received.
            v.onInit(pageIsScroll)
        }
    }

    /**
     * Stored by onLoad and read by QvTabLayoutV.setPos when a page loads.
     */
    var pageProgressCallback: ((Int) -> Unit)? = null

    override fun onLoad(c: ((Int) -> Unit)?) {
        val item=object :MKV.ParseCallback{
            override fun onResult(result: EONObject, response: Headers?, item: NetItem?) {
                //当前刷新控件
                val v0 = getChildAt(0)
                when (v0) {
                    is QvTabLayoutV -> {
                        // Calling setPos again with the current position puts the page back in the
                        // frame and loads it if its loadState is not 1.
                        v0.setPos(v0.pos)
                    }
                    is QvTabLayoutH->{
                        // Unlike the vertical branch, the current horizontal page is reloaded
                        // every time, whatever its earlier state.
                        v0.canLoad=true

                //获取当前index的view
                val pageViewHolder = v0.mPagerAdapter.getPageInfo(v0.mPager.currentItem)
                //判断view是否是component接口类实现类
                if(pageViewHolder.view is EV){
                    pageViewHolder.state = 1
                    //是则调用它的load方法加载，并传入进度回调
                    (pageViewHolder.view as EV).onLoad(v0.mkv.pageProgressCallback)
                }
            }
                    }

            }
        }
        // The callback is stored before load(item) starts, so the result handler can pass it to
        // the page.
        pageProgressCallback=c
        load(item)
    }

    override fun onInit(pageScroll: Boolean) {
        pageIsScroll=pageScroll
        val obj=EONObject()
        // Copies every attribute entry of "属性" directly into the top level of the "界面" object.
        val attObj=mkv.config.getEONObj("属性")
        attObj?.let { obj.datas.putAll(it.datas) }
        mkv.config.getArrayObj("视图")?.let{ obj.put("视图",it) }
        mkv.data.putVariable("界面", obj)
        // A missing "界面操作" array gives an empty one, so the callback still runs and the tabs are
        // still built.
        startParser(mkv.data, mkv.config.getArrayObj("界面操作") ?: EONArray(),
            object :MKV.ParseCallback{
                override fun onResult(result: EONObject, response: Headers?, item: NetItem?) {
                    // The callback adds and removes child views, so the work is moved to the UI
                    // thread.
                    App.runOnUi{
                        //获取当前上下文界面数据
                        val ui=mkv.data.getValue("界面")
                        //判断数据是否是EON对象
                        if (ui is EONObject) {
                            //获取界面方向,默认水平方向
                            val direction=ui.getStr("方向") ?: "水平"
                            //判断是否是水平方向
                            if(direction == "水平"){
                                // A missing "方向", or the value "水平", gives the horizontal
                                // container. Any other value gives the vertical one.
                                addView(QvTabLayoutH(context,this@QvTabLayout),
                                    LayoutParams.MATCH_PARENT,
                                    LayoutParams.MATCH_PARENT)
                            }else{
                                addView(QvTabLayoutV(context, this@QvTabLayout))
                            }
                            //获取界面视图列表
                            val views = ui.getArrayObj("视图")
                            //判断是否有视图被定义
                            if(views != null && views.datas.size != 0){
                                //逐项处理视图列表
                                views.datas.forEach {
                                    //判断是否是EON对象
                                    if (it is EONObject) {
                                        //视图名称代码
                                        val titleEvCode = it.getStr("标题")
                                        //视图名称-execute
                                        var title = upValue(titleEvCode) ?: ""
                                        //视图变量名称-execute
                                        val valuesName = upValue(it.getStr("变量名")) ?: ""
                                        //视图地址代码
                                        var webAddressEvCode = ""
                                        webAddressEvCode=it.getStr("引用")?:""
                                        // An entry with neither a reference nor a title is
                                        // skipped. A title made only of spaces still passes this
                                        // check.
                                        if (webAddressEvCode.isEmpty() && title.isEmpty()){
                                            return@forEach
                                        }
                                        //视图地址-execute
                                        val webAddress = mkv.data.resolvePath(webAddressEvCode)
                                        // Each non-blank line of the title becomes its own tab,
                                        // and all of them share webAddress and valuesName. For the
                                        // title "A\nB=2", line "A" adds a plain tab. Line "B=2" is
                                        // split by StringUtils.left and right on "=", and
                                        // valuesName gets the right part. Blank lines are dropped.
                                        if (title.trim().isNotEmpty()) {
                                            // 换行符是标签的分隔符
                                            title += "\n"
                                            // 逐行拆分标签
                                            val texts = title.split("\n")
                                            texts.forEach { titleText ->
                                                if (titleText.trim().isNotEmpty()) {
                                                    // 不包含=，则整行作为标签名
                                                    if (!titleText.contains("=")) {
                                                        addTab(titleText, webAddress, null,null)
                                                    } else {
                                                        // 包含=，则按 标签名=变量值 拆分
                                                        val titleName = StringUtils.left(titleText, "=")
                                                            ?: return@forEach
                                                        val bTo = StringUtils.right(titleText, "=")
                                                            ?: return@forEach
                                                        // A line such as "=x" has no tab name, so it is
                                                        // skipped.
                                                        if (titleName.trim().isEmpty()) {
                                                            // 标签名称为空
                                                            return@forEach
                                                        }
                                                        addTab(
                                                            titleName,
                                                            webAddress,
                                                            valuesName,
                                                            bTo
                                                        )
                                                    }
                                                }
                                            }
                                            // Once the title has produced the tabs, the name is
                                            // not derived from the file name.
                                            return@forEach
                                        }

                                        // 未定义标题时，以地址中的文件名作为标签名
                                        var name: String?
                                        name = webAddress

                                        try {
                                            // For "dir/page.mk?x=1", the query is cut off to give
                                            // "dir/page.mk", and the text after the last "/" gives
                                            // "page.mk". StringUtils.left then takes the part
                                            // before ".".
                                            if (name.contains("?")) name =
                                                name.substring(0, name.indexOf("?"))
                                            val dp = name.lastIndexOf("/")
                                            if (dp != -1) name = name.substring(dp + 1)
                                        } catch (e: Exception) {
                                            // On failure, null is handed to StringUtils.left, and
                                            // "未命名" is used whenever it returns null.
                                            name = null
                                        }
                                        name = StringUtils.left(name, ".") ?: "未命名"


                                        addTab(title = name, mk = webAddress, varName = null,varValue = null)

                                    }
                                }
                                // After all entries are added, the first tab is selected so that a
                                // page is shown.
                                val child=getChildAt(0)
                                when (child) {
                                    is QvTabLayoutV -> {
                                        child.setPos(0)
                                    }
                                    is QvTabLayoutH->{
                                        child.setPos(0)
                                    }
                                }
                            }else{
                                // With no view entries, the container just added is removed and an
                                // error text is shown in its place.
                                removeAllViews()
                                addView((View.inflate(context,R.layout.f_error,null) as TextView).apply { this.text="未定义视图，即子界面" })
                            }
                        }
                        postInvalidate()
                    }
                }
            }
        )
    }

    override fun onInitView(obj: EONObject?) {
    }

    override fun onAddView(v: View) {}

    /**
     * This panel keeps no record, so the getter returns null and ininRecord ignores its input.
     */
    override val record: EONObject?
        get() = null

    override fun ininRecord(obj: EONObject?) {}

    override val typeName: String
        get() = "TAB面板"

    override fun v(): View = this
}
