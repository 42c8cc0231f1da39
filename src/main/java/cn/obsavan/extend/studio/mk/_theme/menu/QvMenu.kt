/*
 * Builds a grid menu module from its config. onInit reads the 属性 options and the 数据 item list,
 * then either puts every item in one QvListView or splits them into pages of columns × lines items
 * inside an MViewPager with a row of indicator bars. Each list view comes from getListView, which
 * wires item clicks and long presses to their scripts and then calls closeListener. When no height
 * is configured, onInit derives one from the row count and item style, and onLoad later copies
 * ev's size onto the layout params. onResume runs each item's selection rule in a coroutine and
 * redraws the lists.
 */
package cn.obsavan.extend.studio.mk._theme.menu

import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import cn.obsavan.apps.App
import cn.obsavan.apps.extend.e3.eobj.MethodTag
import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONObject
import cn.obsavan.apps.extend.eon.eonobj.EonE3
import cn.obsavan.apps.extend.mk.MKDataHolder
import cn.obsavan.apps.extend.mk.MKV
import cn.obsavan.apps.extend.mk._theme.menu.QvListView
import cn.obsavan.apps.extend.widgets.EvConfig
import cn.obsavan.page.ivue.viewpager.MViewPager
import cn.obsavan.page.ivue.viewpager.PageAdapter
import cn.obsavan.page.ivue.viewpager.PageInfo
import cn.obsavan.utils.DpUtils

import com.tugoubutu.liulanqi.R

import java.util.concurrent.CopyOnWriteArrayList

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@SuppressLint("ViewConstructor")
class QvMenu(context: Context,override val mkv: MKDataHolder) : LinearLayout(context), MKV {

    /**
     * Both stay null unless the items need paging. IndicatorPageListener dereferences
     * indicatorList with !!, and the height calculation tests indicatorFrame != null to tell that
     * paging is in use.
     */
    var indicatorFrame:LinearLayout? = null
    var indicatorList:MutableList<View>? = null

    var columnCount = 0
    var lineCount = 0
    var isBottomDia = false
    var cardRadius = 0
    var styleLayout = 0
    var imgSize = 0
    var textSize = 0
    override var ev = EvConfig()

    var viewPager:MViewPager? = null

    var viewAdapter:PageAdapter?=null


    /**
     * Holds every list view built by onInit. onResume iterates it inside a GlobalScope coroutine.
     */
    var listViews = CopyOnWriteArrayList<QvListView>()
    var closeListener:(() -> Unit)? = null
    /**
     * Only one listener is kept, so a second call replaces the first. It is invoked after every
     * item click, whether or not the item has a 点击 script.
     */
    fun addCloseListener(listener: () -> Unit){
        this.closeListener = listener
    }


    override fun eonPaserStopListener(): () -> Boolean {
        return super.eonPaserStopListener()
    }

    fun getListView(): QvListView {
        val listView = QvListView(context, null)
        // Nested scrolling is turned off only when ev.height is -2, the wrap-content layout value.
        listView.isNestedScrollingEnabled = ev.height != -2

        listView.setupGrid(styleLayout,columnCount)
        listView.nAdapter?.appId = mkv.data.getRunTime()
        listView.nAdapter?.basePath = mkv.data.classPath

        // A configured icon size is in dp and is converted to pixels; zero is passed through
        // unchanged.
        if(imgSize != 0) {
            listView.nAdapter?.imageHeight = DpUtils.dp(imgSize)
            listView.nAdapter?.imageWidth = DpUtils.dp(imgSize)
        }else{
            listView.nAdapter?.imageHeight = imgSize
            listView.nAdapter?.imageWidth = imgSize
        }
        listView.nAdapter?.titleSize = textSize

        // The 点击 script receives the list's last touch x and the clicked view's y as coordinates.
        // The menu then closes even when the item has no script.
        listView.nAdapter?.setOnItemClickListener { _, view, i ->
            val eon = listView.nList[i]
            val click = eon["点击"]
            if (click is EonE3) {
                runTask(click, null, listView.downX, view.y)
            }
            closeListener?.invoke()
        }
        // Long presses always return true and consume the event, even when the item has no 长按
        // script.
        listView.nAdapter?.setOnItemLongClickListener { _, view, i ->
            val eon = listView.nList[i]
            val long = eon["长按"]
            if (long is EonE3) {
                runTask(long, null, listView.downX, view.y)
            }
            true
        }

        listView.nAdapter?.selectedColor = App.getColor(R.color.select)
        listView.nAdapter?.normalColor = App.getColor(R.color.name)
        return listView
    }

    override fun onAddView(view: View) {}

    override fun v(): View = this

    @MethodTag
    override fun 刷新视图() {
        upViewData(true)
    }

    override fun onInitView(eon: EONObject?) {}

    override fun onInit(superIsScroll: Boolean) {
            run {
                orientation = VERTICAL

                // The labelled run lets a missing 属性 object skip only the option parsing. The data
                // section below still runs, using the default field values.
                run prop@{
                    val cz = mkv.config.getEONObj("属性")
                    if (cz == null) {
                        addView(getLoadErrorView(null))
                        return@prop
                    }
                    // 设置窗口高度
                    isBottomDia = cz.boolear("底部滑起", false)

                    // Height defaults to 0, which means it is derived at the end of onInit. Width
                    // defaults to -1, the match-parent layout value. Only positive sizes are
                    // converted from dp to pixels.
                    ev.height = cz.int("高度", 0)
                    if(ev.height > 0) ev.height = DpUtils.dp(ev.height)
                    ev.width = cz.int("宽度", -1)
                    if(ev.width > 0) ev.width = DpUtils.dp(ev.width)
                    imgSize = cz.int("图标大小", 0)
                    textSize = cz.int("字体大小", 0)
                    if(textSize <=0) textSize = 14

                    lineCount = cz.int("行数", 0)
                    columnCount = cz.int("列数", 0)
                    val itemStyle = cz.getStr("项目样式")
                    // Each known style picks its item layout and sets a default icon size when
                    // none was given: 38 for 上图下文 and 20 for 左图右文. Any other value falls back to
                    // the 上图下文 layout without a default size.
                    styleLayout = when (itemStyle) {
                        "上图下文" -> {
                            if (imgSize <= 0) {
                                imgSize = 38
                            }
                            R.layout.mk_theme_menu_v_item_stxw
                        }
                        "左图右文" -> {
                            if (imgSize <= 0) {
                                imgSize = 20
                            }
                            R.layout.mk_theme_menu_v_o_ztyw
                        }else -> R.layout.mk_theme_menu_v_item_stxw
                    }
                    val rNE = cz.getInt("圆角")
                    if (rNE != null) {
                        cardRadius = DpUtils.dp(rNE)
                    }
                }
                // With no 数据 array, the error text is added and onInit returns at once, because
                // run is inline, so no height is computed.
                val data = mkv.config.getArrayObj("数据") ?: run {
                    addView((View.inflate(context, R.layout.f_error, null) as TextView).apply {
                        text = "错误：未定义数据"
                    })
                    return
                }
                // columnCount is forced to at least 1 so the divisions below never divide by zero.
                if(columnCount<1) columnCount = 1
                // line is the fractional row count. For example, 10 items in 3 columns gives 3.33,
                // which exceeds a lineCount of 3 and takes the paged branch. A lineCount of 0
                // means there is no row limit.
                val line = data.datas.size.toFloat()/columnCount
                if(lineCount == 0 || line <= lineCount) {
                    val listView = getListView()
                    listViews.add(listView)
                    addView(listView)
                    listView.set(data)
                }else{
                    viewPager = MViewPager(context).apply {
                        isSlide = true
                        overScrollMode = View.OVER_SCROLL_NEVER
                    }
                    // Width -1 and height 1, together with weight 1 set below, make the pager fill
                    // the space left over after the indicator row.
                    addView(viewPager,-1,1)
                    indicatorFrame = LinearLayout(context)
                    addView(indicatorFrame,-2,-2)
                    indicatorFrame!!.orientation = LinearLayout.HORIZONTAL
                    indicatorList = ArrayList()
                    (indicatorFrame!!.layoutParams as LinearLayout.LayoutParams).apply {
                        gravity = Gravity.CENTER_HORIZONTAL
                        height = DpUtils.dp(1)
                        topMargin = DpUtils.dp(10)
                        bottomMargin = DpUtils.dp(5)
                    }

                    viewAdapter = PageAdapter()
                    viewPager!!.addOnPageChangeListener(IndicatorPageListener(this@QvMenu))
                    viewPager!!.adapter = viewAdapter
                    viewPager!!.overScrollMode = View.OVER_SCROLL_NEVER
                    (viewPager!!.layoutParams as LinearLayout.LayoutParams).weight = 1f

                    // x counts the items placed on the current page and resets to 0 when a page
                    // fills. Pages hold maxN items and pNum rounds up: 10 items with 3 columns and
                    // 2 lines give maxN 6 and pNum 2, so the pages hold 6 and 4 items.
                    var x=0
                    var maxN = columnCount*lineCount

                    var pNum: Int = data.datas.count() / maxN
                    if(data.datas.count() % maxN > 0) {
                        pNum += 1
                    }

                    for (p in 0 until pNum) {
                        val listView = getListView()
                        listViews.add(listView)
                        viewAdapter!!.pages.add(PageInfo(listView))

                        // One bar per page, 6dp wide and 1dp tall, added in page order so
                        // IndicatorPageListener can index it by page position.
                        val v = View(context)
                        v.setBackgroundColor(App.getColor(R.color.msg))
                        indicatorFrame!!.addView(v)
                        val param = v.layoutParams
                        if (param is LinearLayout.LayoutParams) {
                            param.leftMargin = DpUtils.dp(1)
                            param.rightMargin = DpUtils.dp(1)
                            param.width = DpUtils.dp(6)
                            v.layoutParams = param
                        }
                        indicatorList!!.add(v)

                        // Scanning starts at this page's first index. Only EONObject entries are
                        // added and counted, and the loop stops once maxN entries have been added.
                        for (i in p*maxN until data.datas.count()) {
                            val it = data.datas[i]
                            if (it is EONObject) {
                                listView.addItem(it)
                            }else{
                                continue
                            }
                            if(++x >= maxN) {
                                x=0
                                break
                            }
                        }
                        listView.re()
                    }
                    viewAdapter!!.notifyDataSetChanged()
                }

                if(ev.height <= 0) {

                    // Auto height: fav is the row count, rounded up and capped at lineCount when
                    // lineCount is smaller. For 8 items in 4 columns with 上图下文, imgSize 38 and
                    // textSize 14: fav is 2, iHeight is 38+14+31 = 83, and sHeight is 166 + 10 =
                    // 176dp.
                    val fav = ((data.datas.size + columnCount - 1) / columnCount).let { if(lineCount in 1 until it) lineCount else it }
                    val iHeight = if(styleLayout == R.layout.mk_theme_menu_v_item_stxw) {
                        imgSize + textSize + 31
                    }else{
                        // 左图右文 rows take 16 plus the larger of icon size + 10 and text size + 5.
                        16 + when (imgSize + 10 > textSize + 5) {
                            true -> {
                                imgSize + 10
                            }
                            else -> {
                                textSize + 5
                            }
                        }
                    }

                    var sHeight = iHeight * fav
                    // Paged menus add 26dp for the indicator row plus a 10dp top padding. Single
                    // lists add 10dp, split as 5dp of top and bottom padding.
                    if(indicatorFrame != null) {
                        sHeight += 26
                        setPadding(0, DpUtils.dp(10),0,0)
                    }else{
                        sHeight += 10
                        setPadding(0, DpUtils.dp(5),0,DpUtils.dp(5))
                    }
                    ev.height = DpUtils.dp(sHeight)
                }
            }

    }

    override val record: EONObject? = null

    override fun ininRecord(eon: EONObject?) {}

    override fun onLoad(a: ((Int) -> Unit)?) {
        // Sizes are applied only when layout params already exist. The progress callback is always
        // given 100.
        layoutParams?.height = ev.height
        layoutParams?.width = ev.width
        a?.invoke(100)
    }

    override fun onResume() {
        super.onResume()
        // The pager returns to its first page and every list is redrawn. View changes are switched
        // onto the main thread, while rule scripts run on the coroutine's background dispatcher.
        GlobalScope.launch {
            withContext(Dispatchers.Main) {
                viewPager?.setCurrentItem(0)
            }
            listViews.forEach{

                withContext(Dispatchers.Main) { it.isSelected = false }

                //刷新选中
                it.nList.forEach{
                    // The rule is read from selRule first because 选中 is overwritten below with a
                    // Boolean. Copying the script into selRule keeps it available for the next
                    // resume.
                    var selRule = it["selRule"]
                    if(selRule == null) {
                        selRule = it["选中"]
                    }
                    if(selRule != null && selRule is EonE3) {
                        withContext(Dispatchers.Main) { it.put("selRule", selRule) }
                        val v = runTask(selRule, mkv.data)
                        // Result mapping: null is false, a Boolean is used as is, and a String is
                        // true when non-empty. A Number is true unless its text is "0", so 0.0
                        // gives "0.0" and counts as selected. Any other object is true.
                        var isSelected = v != null
                        when(v){
                            is Boolean ->{
                                isSelected = v
                            }
                            is String ->{
                                isSelected = v.isNotEmpty()
                            }
                            is Number ->{
                                isSelected = v.toString() != "0"
                            }
                        }
                        withContext(Dispatchers.Main) { it.put("选中",isSelected) }
                    }
                }

                withContext(Dispatchers.Main) { it.re() }
            }
        }
    }

    override val typeName: String
        get() = "菜单模块"
}
