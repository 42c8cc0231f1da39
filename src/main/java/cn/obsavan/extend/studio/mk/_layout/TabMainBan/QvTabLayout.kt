/*
 * Builds a tab panel from this module's node. onInit merges 属性 and 视图 into a 界面 variable and runs
 * 界面操作 through startParser3View. It then adds a horizontal or vertical child layout chosen by 方向,
 * and builds one page per 视图 entry through add and add2. Parsing and view building run on the IO
 * dispatcher, while changes to the view tree are switched to Main. The child at index 0 is the
 * shared state: add2 and onLoad look it up and act only when it is a QvTabLayoutV or QvTabLayoutH,
 * so onInit must add it before any page is added or loaded.
 */
package cn.obsavan.extend.studio.mk._layout.TabMainBan

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.extend.KZUtils
import cn.obsavan.extend.item.NetItem
import cn.obsavan.extend.studio.mk.MKV
import cn.obsavan.extend.studio.mk.MkContext
import cn.obsavan.toolutils.utils.getFileName
import cn.obsavan.toolutils.utils.textLeft
import cn.obsavan.toolutils.utils.textRight
import cn.nr19.jian.`object`.ARR
import cn.nr19.jian.`object`.EON
import cn.nr19.jian.`object`.JianViewObjectData
import cn.nr19.jian.`object`.annotation.JianFun
import cn.nr19.jian.token.ARRNode
import cn.nr19.jian.token.EONNode
import cn.nr19.jian_view.JianView
import com.tugoubutu.liulanqi.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.s_2
import pager.PageItem

/**
 * TAB面板
 */
@SuppressLint("ViewConstructor")
class QvTabLayout(context: Context, override val mkv: MkContext) : FrameLayout(context), MKV {

    override var ev = JianViewObjectData()
    /**
     * 启动进程回调
     */
    var pageProgressCallback: ((Int) -> Unit)? = null

    /**
     * Incremented once per add2 call, including calls whose view failed to build or found no
     * recognised child layout.
     */
    var tabCount = 0
    var pageIsScroll = false

    override fun onBack(): Boolean = super.onBack()

    override fun 刷新视图(刷新子视图: Boolean) {
        super.刷新视图(刷新子视图)
    }

    override val typeName: String
        get() = "TAB面板模块"

    override fun getRecord(): EON? = null

    override fun ininRecord(eon: EON?) {}

    override suspend fun onInit(pageIsScroll: Boolean) {
        this.pageIsScroll = pageIsScroll
        withContext(Dispatchers.IO) {

            // 合并属性与视图，作为 界面 变量
            val attrs = EONNode()
            mkv.node.getEONObj("属性")?.let { attrs.datas.putAll(it.datas) }
            mkv.node.getArrayObj("视图")?.let { attrs.put("视图", it) }
            mkv.runLei.createVar("界面", EON(attrs))

            // If parsing yields null or no 界面 EON, no child layout is added, so later add2 and
            // onLoad calls match neither layout type and change nothing.
            val eon = startParser3View(mkv.runLei, mkv.node.getArrayObj("界面操作") ?: ARRNode()) ?: return@withContext
            val viewEon = eon.get("界面") as? EON ?: return@withContext

            withContext(Dispatchers.Main) {

                // A missing 方向 or "水平" picks the horizontal layout, filling the parent; every
                // other value picks the vertical one.
                when(viewEon.getStr("方向")) {
                    null, "水平" -> {
                        addView(QvTabLayoutH(context, this@QvTabLayout), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                    }
                    else -> {
                        addView(QvTabLayoutV(context, this@QvTabLayout))
                    }
                }

            }

            val vs = viewEon.get("视图") as? ARR ?: return@withContext

            // An empty 视图 list removes the tab layout just added and shows an error text instead.
            if (vs.size == 0) {
                withContext(Dispatchers.Main) {
                    removeAllViews()
                    addView((View.inflate(context, R.layout.f_error, null) as TextView).apply { text = "未定义视图，即子界面" })
                }
                return@withContext
            }

            for (eo in vs) {
                if (eo !is EON) continue

                val title = upValue(eo.getStr("标题")) ?: ""
                val varName = upValue(eo.getStr("变量名")) ?: ""
                val mk = eo.getStr("引用") ?: ""

                // Entries with both 引用 and 标题 empty are skipped; 引用 is turned into an absolute
                // path before the page is built.
                if (mk.isNotEmpty() || title.isNotEmpty()) {
                    add(varName, title, mkv.runLei.getFileAbsPath(mk))
                }

            }

            // Runs after every entry has been added, so position 0 refers to a page that already
            // exists.
            withContext(Dispatchers.Main) {
                getChildAt(0).apply {
                    when (this) {
                        is QvTabLayoutV -> setPos(0)
                        is QvTabLayoutH -> setPos(0)

                    }
                }
            }
        }
    }

    suspend fun add(varname: String,name: String, mk: String) {
        // With a blank title, the page is named from the referenced file name cut at ".", or "未命名"
        // when that yields null.
        if (name.trim().isEmpty()) {
            add2(mk.getFileName().textLeft(".") ?: "未命名",mk)
            return
        }
        // 每行一个标题，含 = 时左边为标题，右边为变量值
        name.let { "$it\n" }.split("\n").forEach {
            if (it.trim().isEmpty()) return@forEach
            if (!it.contains("=")) {
                add2(it,mk)
                return@forEach
            }
            val title = it.textLeft("=") ?: return@forEach
            val value = it.textRight("=")
            // Lines whose title is blank or that have no value after "=" are dropped without
            // adding a page.
            if (value == null || title.trim().isEmpty()) return@forEach
            add2(title,mk,varname,value)
        }
    }

    suspend fun add2(title: String, mk: String,varName: String? = null,varValue: String? = null) {
        // When given, the single name and value pair is passed to KZUtils.buildView as the page's
        // starting data; a null varValue is stored as an empty string.
        val baseEon = if (varName != null) {
            EON().apply { put(varName, varValue ?: "") }
        }else null

        // When buildView returns null, an error TextView reading 创建视图失败 is added as the page, so a
        // tab is still created.
        val view: Any = KZUtils.buildView(context,mk,mkv.runLei,baseEon) ?: (View.inflate(context, R.layout.f_error, null) as TextView).apply {
            text = "创建视图失败"

        }
        val layoutView = getChildAt(0)
        withContext(Dispatchers.Main) {
            // Vertical layout: the page goes to items and the title to mTabList. Horizontal: the
            // page goes to the adapter, the title to mTab, and the adapter is notified.
            when (layoutView) {
                is QvTabLayoutV -> {
                    layoutView.apply {
                        items.add(PageItem(view as View,title))
                        mTabList.addItem(ListItem(title))
                    }
                }
                is QvTabLayoutH -> {
                    layoutView.apply {
                        mPagerAdapter.run {
                            addPage(PageItem(view as View,title))
                            mTab.addTab(title)
                            notifyDataSetChanged()
                        }
                    }
                }

            }
        }
        tabCount++

    }

    @JianFun(notes = "设置对齐方式，请输入以下文本：居中、垂直居中、水平居中、左上、右上、左下、右下、中左、中上、中下、中右")
    override fun 对齐(对齐: String) {
        super.对齐(对齐)
    }
    override suspend fun onInitView(eon: EON?, pageIsScroll: Boolean) = onInitView(eon)

    override fun onInitView(eon: EON?) {}

    /**
     * The callback is kept for later page loads; the child layout is only initialised once load
     * reports completion.
     */
    override fun onLoad(loadCallback: ((Int) -> Unit)?) {
        this.pageProgressCallback = loadCallback

        load(object : MKV.LoadCallback {
            override fun complete(result: EON, res: s_2?, item: NetItem?) {
                // complete may be called off the main thread, so the view work is posted to Main.
                GlobalScope.launch(Dispatchers.Main) {

                    val layout0 = getChildAt(0)
                    when (layout0) {
                        is QvTabLayoutV -> {
                            layout0.onInit(pageIsScroll)
                            // Re-applies the vertical layout's current position after onInit.
                            layout0.pos.let { layout0.setPos(it) }

                        }
                        is QvTabLayoutH -> {
                            layout0.onInit(pageIsScroll)
                            // Only the horizontal layout's current page is loaded here, and only
                            // when its view is a JianView, with state set to 1 first.
                            layout0.lazyLoad = true
                            layout0.mPagerAdapter.getPage(layout0.mPager.currentItem)?.let { b ->
                                if (b.view is JianView) {
                                    b.state = 1
                                    (b.view as JianView).onLoad(layout0.mkv.pageProgressCallback)
                                }
                            }
                        }
                    }
                }
            }
        })
    }



    override fun onResume() = super.onResume()
    override fun onPause() = super.onPause()
    override fun onStart() = super.onStart()

    override fun onKill() = super.onKill()

    override fun repar() = super.repar()



    override fun onAddView(addView: View) {}


}
