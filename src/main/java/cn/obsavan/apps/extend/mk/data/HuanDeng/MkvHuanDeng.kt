/*
 * Builds a banner slideshow from the module's config and data. onInit reads the "界面" object to set
 * up a BannerViewPager with its style, height and scrolling, then picks the page click handler: a
 * script event or a default that opens "q:" addresses. onLoad later parses data and fills
 * dataList, which the adapter binds and the click handlers index by page position. onInit must run
 * before onLoad, or dataView is null and the refresh is skipped.
 */
package cn.obsavan.apps.extend.mk.data.HuanDeng

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import cn.obsavan.apps.App
import cn.obsavan.apps.extend.eon.eonobj.EonE3
import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONObject
import cn.obsavan.apps.extend.mk.MKDataHolder
import cn.obsavan.apps.extend.mk.MKV
import cn.obsavan.apps.extend.mk._shuju.HuanDeng.HuanDengAttrView
import cn.obsavan.apps.extend.mk.QmDataItem
import cn.obsavan.extend.item.NetItem
import cn.obsavan.apps.utils.Widget
import cn.obsavan.utils.DpUtils
import cn.obsavan.utils.UrlUtils
import cn.obsavan.utils.ViewPosition

import cn.obsavan.apps.extend.widgets.EvConfig
import cn.obsavan.apps.extend.script.app.EvalVisitor
import cn.obsavan.extend.studio.mk.MKFun

import com.tugoubutu.liulanqi.R
import com.zhpan.bannerview.BannerViewPager
import com.zhpan.bannerview.BaseBannerAdapter
import com.zhpan.bannerview.BaseViewHolder

import okhttp3.Headers

@SuppressLint("ViewConstructor")
class MkvHuanDeng(context: Context, override val mkv: MKDataHolder) : FrameLayout(context),
    MKV {

    /**
     * Stays null when "界面" is not an object, so every dataView?. call below then does nothing.
     */
    var dataView: BannerViewPager<QmDataItem>? = null
    /**
     * Read on every banner click; onInit sets it to either the script event or the default address
     * opener.
     */
    var onPageClickLietner: ((View, Int) -> Unit)? = null

    override var ev: EvConfig = EvConfig()

    /**
     * Page positions from clicks index this list directly, so it must hold what refreshData was
     * last given.
     */
    val dataList = ArrayList<QmDataItem>()

    /**
     * Reports 50 before loading and 100 once a result arrives, even when the result has no "表项"
     * array.
     */
    override fun onLoad(callback: ((Int) -> Unit)?) {
        callback?.invoke(50)
        load(object : MKV.ParseCallback {
            override fun onResult(result: EONObject, response: Headers?, item: NetItem?) {
                App.runOnUi {
                    result.getArrayObj("表项")?.let { list ->
                        // The old items are dropped only now, with the pages that show them.
                        dataList.clear()
                        toDataList(dataList, false, list, 0)
                        dataView?.refreshData(dataList)
                        // Checked after every refresh, so a banner set to "不滚动" stays still each
                        // time data reloads.
                        if (notScroll) {
                            dataView?.stopLoop()
                            dataView?.setAutoPlay(false)
                        }
                    }
                }
                callback?.invoke(100)
            }
        })
    }

    /**
     * "属性" is stored as "界面" before "界面操作" runs, so those operations can change or replace it
     * before it is read back below.
     */
    override fun onInit(firstInit: Boolean) {
        mkv.config.getEONObj("属性")?.let {
            mkv.data.putVariable("界面", it)
        }
        mkv.config.getArrayObj("界面操作")?.let {
            startParser2(mkv.data, it, object : MKV.ParseCallback {
                override fun onResult(result: EONObject, response: Headers?, item: NetItem?) {
                }
            })
        }
        // set when a "点击表项" event takes over page clicks
        var ok = false

        val ui = mkv.data.getValue("界面")
        if (ui is EONObject) {
            dataView = BannerViewPager(context)
            dataView?.apply {
                // Pages advance every 3000 ms while auto play is on.
                this.setInterval(3000)
                this.setAutoPlay(true)
                this.setAdapter(BannerItemAdapter())
                this.setIndicatorStyle(4)
                this.setIndicatorSlideMode(3)
                val normalColor = App.getColor(R.color.back2)
                val checkedColor = App.getColor(android.R.color.holo_red_dark)
                this.setIndicatorSliderColor(normalColor, checkedColor)
                // banner clicks go to the current page click handler
                dataView!!.setOnPageClickListener { clickedView, position ->
                    onPageClickLietner?.invoke(clickedView, position)
                }
            }

            // A missing or unknown style name gives index -1, which falls back to style 0.
            val pos = ui.getStr("样式") ?: ""
            var style = HuanDengAttrView.styles.indexOf(pos)
            if (style < 0) {
                style = 0
            }
            // Styles 0 and 1 show the indicator (View.VISIBLE), 2 and 3 hide it (View.GONE); 1 and
            // 3 use page style 4.
            when (style) {
                0 -> {
                    dataView?.setPageStyle(0)
                    dataView?.setIndicatorVisibility(0)
                }
                1 -> {
                    dataView?.setPageStyle(4)
                    dataView?.setIndicatorVisibility(0)
                }
                2 -> {
                    dataView?.setPageStyle(0)
                    dataView?.setIndicatorVisibility(8)
                }
                3 -> {
                    dataView?.setPageStyle(4)
                    dataView?.setIndicatorVisibility(8)
                }
            }
            dataView?.create()

            dataView?.let {
                // The banner follows the activity lifecycle; the !! throws if no activity is
                // current.
                App.currentActivity()!!.lifecycle.addObserver(it)
            }

            dataView?.let { this.addView(it) }

            // Height is in dp and only positive values apply, so 180 becomes DpUtils.toPx(180)
            // while 0 keeps the default height.
            ui.getInt("高度")?.let {
                if (it > 0) {
                    dataView?.layoutParams?.height = DpUtils.toPx(it)
                }
            }

            // Only a literal true stops scrolling; a missing or non-boolean value gives false,
            // replacing the default true.
            notScroll = ui.getBoolear("不滚动") == true
            App.logValue("notScroll",notScroll,ui.get("不滚动"))

        } else {
            val s = App.getString(R.string.无效的页面配置)
            val view = View.inflate(context, R.layout.f_error, null) as TextView
            view.text = s
            addView(view)
        }

        mkv.config.getArrayObj("事件")?.let {
            for (i in it.datas) {
                if (i is EONObject) {
                    val ei = MKFun.parse(i, false)
                    if (ei.operation != null) {
                        when (ei.name) {
                            "点击表项" -> {
                                // The handler is installed with any argument count. Only 0 or 2
                                // arguments stop the default handler below from replacing it.
                                // The event as the scope's function; one that fails to parse goes to the listener.
                                EvalVisitor(mkv.data).evalScript(ei.toCode("事件"))
                                // The script registers a function named after the event; taking it
                                // out of functionMap hands it to the listener, and if none was
                                // made the event is skipped with ok unchanged.
                                val fn = mkv.data.functionMap.remove(ei.name) ?: continue
                                ok = (ei.params?.datas?.size ?: 0) == 0 || ei.params?.datas?.size == 2
                                // The handler gets the page position, its item and the on-screen
                                // coordinates of the clicked view.
                                onPageClickLietner = { clickedView, position ->
                                    val item = dataList[position]
                                    val x = ViewPosition.getX(clickedView).toFloat()
                                    val y = ViewPosition.getY(clickedView).toFloat()
                                    runListItemEvent(position, item, x, y, mkv.data, fn)
                                }
                            }
                        }
                    }
                }
            }
        }

        // Runs when no event claimed page clicks, including an event with one argument.
        if (!ok) {
            onPageClickLietner = { clickedView, position ->
                val item = dataList[position]
                val url = item.gStr("地址") ?: item.gStr("url") ?: ""
                if (url.isNotEmpty() && url.startsWith("q:") && url.none { it == '"' || it == '\\' }) {
                    var path = url
                    // "q:news" becomes "q:news.mk", while "q:a.e3v" and "q:a.mk" are kept as they
                    // are.
                    if (!path.endsWith(".mk") && !path.endsWith(".e3v")) {
                        path += ".mk"
                    }
                    EonE3("打开(\"${path}\")").let {
                        val x = ViewPosition.getX(clickedView).toFloat()
                        val y = ViewPosition.getY(clickedView).toFloat()
                        // The page item's data goes along with the open task.
                        runTask(it, item.datas, x, y)
                    }
                }
            }
        }

    }

    /**
     * Nothing is recorded; the record is always null.
     */
    override fun ininRecord(obj: EONObject?) {}
    override val record: EONObject? get() = null
    override fun onAddView(v: View) {}
    override fun onInitView(obj: EONObject?) {}
    override val typeName: String get() = "幻灯片"
    override fun v(): View = this

    /**
     * Stays true only when "界面" is not an object, since onInit otherwise overwrites it.
     */
    var notScroll: Boolean = true

    /**
     * Binds each QmDataItem to a qv_huandeng_item page, using its "图片" image and "标题" title.
     */
    inner class BannerItemAdapter :
        BaseBannerAdapter<QmDataItem>() {
        override fun bindData(
            holder: BaseViewHolder<QmDataItem>,
            data: QmDataItem?,
            position: Int,
            pageSize: Int
        ) {
            data?.let { item ->
                val view = holder.findViewById<ImageView>(R.id.img)
                val ct = view.context
                val run = mkv.data
                // A relative image path is resolved against the task's base URL, and a missing
                // image gives an empty address.
                Widget.loadImage(
                    ct,
                    view,
                    UrlUtils.resolveUrl(
                        item.gStr("图片") ?: "",
                        run.taskData.baseUrl
                    ),
                    false
                )
                holder.findViewById<TextView>(R.id.name)?.also {
                    it.text = item.gStr("标题") ?: ""
                    // Visibility is set both ways because a reused holder may have been hidden for
                    // an earlier page.
                    if (it.text.isEmpty()) {
                        it.visibility = View.GONE
                    } else {
                        it.visibility = View.VISIBLE
                    }
                }
            }
        }

        override fun getLayoutId(viewType: Int): Int {
            return R.layout.qv_huandeng_item
        }
    }

}
