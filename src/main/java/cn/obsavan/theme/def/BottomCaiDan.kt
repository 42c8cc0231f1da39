/*
 * Shows a bottom sheet menu whose grid pages are built from a list of menu item ids stored as JSON
 * in preferences, or from a built-in default list. onCreateView sets up an empty pager, an
 * indicator row and an exit button. onStart then builds the items once on App's fixed thread,
 * splits them into pages of at most 15, and hands each page to addList. addList runs on the
 * activity to create a ListView page, wire its click handlers, append it to the pager adapter and
 * add a matching indicator dot. The selected page's dot is recolored by index, so pages and dots
 * must be added in pairs and in the same order.
 */
package cn.obsavan.theme.def

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.conf.AppConfigUtils
import cn.obsavan.apps.conf.SetupPreferences
import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.luyou.Mg
import cn.obsavan.apps.utils.DataUtils
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.apps.utils.FunUtils
import cn.obsavan.apps.utils.Widget
import cn.obsavan.page.ivue.listview.ListView
import cn.obsavan.page.ivue.viewpager.MViewPager
import cn.obsavan.utils.DimenUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.gyf.immersionbar.BarHide
import com.tugoubutu.liulanqi.R
import app.dialog.SheetDialog
import androidx.viewpager.widget.ViewPager
import cn.obsavan.page.ivue.viewpager.PageAdapter
import cn.obsavan.page.ivue.viewpager.PageInfo

class BottomCaiDan: SheetDialog() {
    /**
     * Index of the indicator dot that is colored as selected whenever a page is added, matching
     * the pager's first page.
     */
    private val DEFAULT_POSITION = 0

    lateinit var mRoot: FrameLayout
    lateinit var mViewPager: MViewPager
    lateinit var nAdapter: PageAdapter
    lateinit var mIndicatorList: MutableList<View>
    lateinit var mIndicatorFrame: LinearLayout
    /**
     * Guards onStart so that pages are built only once per created view. onCreateView resets it,
     * so a recreated view rebuilds its pages into a fresh adapter and indicator list.
     */
    var started = false

    // last touch position on a menu item, used to place popups
    var downX = 0f
    var downY = 0f


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        started = false
        mRoot = inflater.inflate(R.layout.def_bottom_menu, null) as FrameLayout

        mViewPager = mRoot.findViewById(R.id.viewPager)
        nAdapter = PageAdapter()
        mViewPager.adapter = nAdapter
        mViewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageScrollStateChanged(state: Int) {

            }

            // Resets every dot to R.color.msg, then marks the dot at the page's index. This relies
            // on addList adding exactly one dot per page.
            override fun onPageSelected(position: Int) {
                for(v in mIndicatorList) {
                    v.setBackgroundColor(App.getColor(R.color.msg))
                }
                mIndicatorList[position].setBackgroundColor(App.getColor(R.color.select))
            }

        })

        mIndicatorFrame = mRoot.findViewById(R.id.indicatorFrame)
        // Filled by addList in step with nAdapter.pageList.
        mIndicatorList = mutableListOf()

        val rv = mRoot.findViewById<View>(R.id.exit)
        rv.setOnClickListener {
            dismiss()
        }

        // status bar mode; computed but not applied here
        val barHide = if(AppConfigUtils.screenFull) BarHide.FLAG_HIDE_STATUS_BAR else BarHide.FLAG_SHOW_BAR

        nAdapter.notifyDataSetChanged()

        return mRoot
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    override fun onStart() {
        super.onStart()

        // onStart runs each time the dialog becomes visible. Without this check, each run would
        // append another full set of pages and dots.
        if(started) { return }

        started = true

        App.runOnFixedThread {
            var pageitems = mutableListOf<ListItem>()

            // A stored "caidan" value is parsed as a JSON array of ints. An empty string or any
            // parse exception falls back to the same default id list.
            var caidanlist: List<Int> = try {
                val caidan = SetupPreferences.getString("caidan", "")
                if(caidan != "") {
                    val caidantype = object : TypeToken<ArrayList<Int>>() {}.type
                    Gson().fromJson(caidan, caidantype)
                }else {
                    arrayListOf(36, 41, 37, 42, 7, 23,47,14,39,16,38,19,27,17,18,34,35,24,40,25,21,28,43,44,45,50,48,49)
                }
            }catch (e: Exception) {
                e.printStackTrace()
                arrayListOf(36, 41, 37, 42, 7, 23,47,14,39,16,38,19,27,17,18,34,35,24,40,25,21,28,43,44,45,50,48,49)
            }

            // For each id, the matching entry in FunUtils.menuItems is copied into a new ListItem.
            // An id with no match copies the placeholder ListItem("NULL") instead, so one item is
            // added per id.
            for(caid in caidanlist) {
                val item = ListItem()
                var citem = ListItem("NULL")
                for(i in FunUtils.menuItems) {
                    if(i.id == caid) {
                        citem = i
                        break
                    }
                }

                item.name = citem.name
                item.id = citem.id
                item.img = citem.img
                item.imgId = citem.imgId

                // Only some ids get a state: their isSelected mirrors the current AppConfigUtils
                // flag, and 41 is selected when nightMode() returns 1. The empty branches keep the
                // copied fields unchanged.
                when(caid) {
                    7 -> {}
                    14 -> {}
                    16 -> {}
                    17 -> {}
                    18 -> {}
                    19 -> {}
                    21 -> {}
                    // When a bookmark exists for the theme's current page, the label is swapped to
                    // R.string.已添加. The click handler matches on that label to open the
                    // edit/delete menu instead of FunUtils.open.
                    23 -> {
                        App.runWithTheme {
                            val page = it.currentPage ?: return@runWithTheme
                            val fp = FunUtils.findBookmark(page)
                            if(fp != null) {
                                item.name = App.getString2(R.string.已添加)
                                item.isSelected = true
                            }
                        }
                    }
                    24 -> {}
                    25 -> {}
                    27 -> {}
                    28 -> {}
                    34 -> {
                        item.isSelected = AppConfigUtils.floatVideo
                    }
                    35 -> {
                        item.isSelected = AppConfigUtils.adblockEnabled
                    }
                    36 -> {
                        item.isSelected = AppConfigUtils.incognito
                    }
                    37 -> {
                        item.isSelected = AppConfigUtils.pcMode
                    }
                    39 -> {}
                    40 -> {
                        item.isSelected = AppConfigUtils.noPicMode
                    }
                    41 -> {
                        item.isSelected = (AppConfigUtils.nightMode() == 1)
                    }
                    42 -> {
                        item.isSelected = AppConfigUtils.screenFull
                    }
                    38 -> {}
                    43 -> {}
                    44 -> {}
                    45 -> {}
                    47 -> {}
                    48 -> {}
                    49 -> {}
                    50 -> {}

                }

                // The check comes before the add, so a page is flushed only once it holds 15
                // items, and the next item starts a new page. The 28-id default list gives pages
                // of 15 and 13.
                if(pageitems.size == 15) {
                    addList(pageitems)
                    pageitems = mutableListOf()
                }
                pageitems.add(item)
            }
            // Flushes the last partial page. An empty id list adds no page and no dot.
            if(pageitems.size > 0) {
                addList(pageitems)
            }
        }
    }

    /**
     * View work is posted to the activity through App.runOnActivity. Each call appends one page
     * and one indicator.
     */
    private fun addList(pageitems: List<ListItem>) {
        App.runOnActivity {
            val page = ListView(ctx, null)

            page.setupAdapter(R.layout.o_it_z_duolie, 5)
            page.nAdapter?.selectedColor = App.getColor(R.color.select)
            page.nAdapter?.unselectedColor = App.getColor(R.color.name2)
            page.nAdapter?.tintImage = true
            // Records the touch position for popups, then chooses the action by the item's
            // displayed name rather than its id.
            page.nAdapter?.setOnItemClickListener { _, view, position ->
                downX = page.downX
                downY = view.y
                val item = page.getItem(position)!!
                when {
                    item.name == App.getString2(R.string.已添加) -> {
                        App.runWithTheme {
                            val currentPage = it.currentPage ?: return@runWithTheme
                            val fp = FunUtils.findBookmark(currentPage) ?: return@runWithTheme

                            // Menu index 0 opens the bookmark editor and dismisses when it
                            // finishes. Index 1 asks for confirmation and deletes only when the
                            // choice is 0.
                            DiaUtils.showListMenu(view.x, view.y, { index ->
                                when(index) {
                                    0 -> {
                                        DataUtils.showBookmarkEdit(fp.id.toInt()) {
                                            dismiss()
                                        }
                                    }
                                    1 -> {
                                        DiaUtils.showConfirmDialog(App.getString2(R.string.删除确认)) { choice ->
                                            if(choice == 0) {
                                                App.runOnActivity {
                                                    DataUtils.deleteBookmark(fp)
                                                    dismiss()
                                                }
                                            }
                                        }
                                    }
                                }
                            }, App.getString2(R.string.编辑), App.getString2(R.string.删除))
                        }
                    }
                    item.name == App.getString2(R.string.切换UA) -> {
                        // The UA dialog is placed at the recorded touch point. The chosen value is
                        // saved through AppData and the theme's page is reloaded, while the sheet
                        // stays open.
                        Widget.showUaSetupDialog(downX, downY) { url ->
                            AppData.setWebViewUa(url)
                            App.runWithTheme {
                                it.onReload()
                            }
                        }
                    }
                    else -> {
                        // Every other item opens its function by id and closes the sheet.
                        FunUtils.open(item.id)
                        dismiss()
                    }
                }
            }

            // The sheet is dismissed before routing for every long-pressed item, including names
            // with no action, and the handler returns false.
            page.nAdapter?.setOnItemLongClickListener { _, view, position ->
                downX = page.downX
                downY = view.y
                val item = page.getItem(position)!!
                dismiss()
                when {
                    item.name == App.getString2(R.string.夜间模式) -> {
                        Mg.postLoad(":setup/ui")
                    }
                    item.name == App.getString2(R.string.悬浮视频) -> {
                    }
                    item.name == App.getString2(R.string.过滤广告) -> {
                        Mg.postLoad(":set-ad")
                    }
                }
                false
            }


            for (item in pageitems) {
                page.list.add(item)
            }
            page.re()

            page.re()

            // Adding to pageList and notifying makes the pager show the new page. The dot added
            // below gets the same index.
            nAdapter.pageList.add(PageInfo(page))
            nAdapter.notifyDataSetChanged()

            val tv = View(ctx)
            tv.setBackgroundColor(App.getColor(R.color.msg))

            mIndicatorFrame.addView(tv)
            val params = tv.layoutParams
            // Margins and width are applied only when the frame produced
            // LinearLayout.LayoutParams; otherwise the dot keeps its default parameters.
            if(params is LinearLayout.LayoutParams) {
                params.leftMargin = DimenUtils.dp2px(1)
                params.rightMargin = DimenUtils.dp2px(1)
                params.width = DimenUtils.dp2px(6)
                tv.layoutParams = params
            }
            mIndicatorList.add(tv)
            // Runs again after each page is added, so dot 0 shows as selected before any
            // onPageSelected call.
            mIndicatorList[DEFAULT_POSITION].setBackgroundColor(App.getColor(R.color.select))
        }
    }

}
