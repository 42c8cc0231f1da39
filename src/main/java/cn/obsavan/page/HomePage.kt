/*
 * Runs a home screen that shows a five-column grid of HomeItemSql tiles loaded from LitePal,
 * together with a logo, a search frame, a scan button and a background styled from an EON file.
 * upData refills homeItems on a background thread while holding readLock, and it posts the UI
 * refresh back to the main thread. In edit mode a sentinel tile with position -1 sits at the end
 * of the list: it opens the add menu, it cannot be dragged, and drag-and-drop renumbers and saves
 * every other tile. onReload reads the config file and passes each section to an up* method that
 * applies it on the main thread. The drawer's HomeLayoutSetupView reports later edits through
 * onReloadKey, and btnComplete writes them back to the file. HomeSwipeLayout watches vertical
 * swipes on the page and runs the configured swipe scripts.
 */
package cn.obsavan.page

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick
import butterknife.OnLongClick

import cn.wellalix.widget.elemDebug.ViewEventAdapter
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.ativitity.ScanActivity
import cn.obsavan.apps.App
import cn.obsavan.apps.conf.AppConfigUtils
import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.extend.app.e3.exception.E3Exception
import cn.obsavan.apps.extend.e3.run.ERunManager
import cn.obsavan.apps.extend.script.app.EvalVisitor
import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONObject
import cn.obsavan.apps.extend.kr.editor.jian.selectdialog.ListenerDispatcher
import cn.obsavan.apps.luyou.Mg
import cn.obsavan.apps.sql.HomeItemSql
import cn.obsavan.apps.utils.DataUtils
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.apps.utils.Widget
import cn.obsavan.page.home.HomeItemAdapter
import cn.obsavan.page.home.HomeLayoutSetupView
import cn.obsavan.theme.app.Page
import cn.obsavan.toolutils.manager.IGridLayoutManager
import cn.obsavan.utils.DimenUtils
import cn.obsavan.utils.ViewUtils
import cn.obsavan.utils.pw.Pw

import com.blankj.utilcode.util.ColorUtils

import com.blankj.utilcode.util.FileIOUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.material.card.MaterialCardView
import com.tugoubutu.liulanqi.R

import cn.obsavan.toolutils.listview.ListAdapter


import java.io.File
import java.util.ArrayList
import java.util.Collections
import java.util.concurrent.locks.ReentrantReadWriteLock

import kotlin.math.abs

import org.litepal.LitePal

@SuppressLint("NonConstantResourceId")
class HomePage : Page() {


    @BindView(R.id.listView)
    lateinit var listView: RecyclerView

    @BindView(R.id.btnStyleSetup)
    lateinit var btnStyleSetup: View

    @BindView(R.id.homeDrawer)
    lateinit var drawer: DrawerLayout

    @BindView(R.id.btnComplete)
    lateinit var btnComplete: View

    @BindView(R.id.frameSearchdiv)
    lateinit var frameSearchdiv: MaterialCardView

    @BindView(R.id.logoImg)
    lateinit var logoImg: ImageView

    @BindView(R.id.btnScan)
    lateinit var btnScan: ImageView

    @BindView(R.id.logoText)
    lateinit var logoText: TextView

    @BindView(R.id.imageBack)
    lateinit var imageBack: ImageView

    @BindView(R.id.homeRelative)
    lateinit var homeRelative: View

    /**
     * Settings panel inside the right-hand drawer; onReload fills it from the config, and its data
     * is what btnComplete saves.
     */
    @BindView(R.id.layoutSetupView)
    lateinit var layoutSetView: HomeLayoutSetupView



    private lateinit var rootView: ViewGroup

    /**
     * EON config file holding the sections 背景, 搜索框, LOGO, 项目 and 扫码按钮, each applied by its own up*
     * method.
     */
    private val confPath = AppData.filesDirPath + "homeconf.eon"
    private var pageScale = 1f

    lateinit var adapter: HomeItemAdapter
    /**
     * Backing list shared by the adapter, the drag callback and the background reload in upData.
     * The adapter holds this same instance, so the list is cleared and refilled in place and never
     * replaced.
     */
    var homeItems = ArrayList<HomeItemSql>()
    /**
     * Despite its name this is the exclusive write lock, so only one of upData, onReload,
     * clearView or setEditMode changes homeItems at a time.
     */
    private val readLock = ReentrantReadWriteLock().writeLock()

    /**
     * Returns true when the back press was consumed: an open drawer is closed first, and only then
     * does edit mode end. The guard covers a back press that arrives before onCreateView has bound
     * the views.
     */
    override fun goBack(): Boolean {
        return when {
            !::drawer.isInitialized -> {
                false
            }
            drawer.isDrawerOpen(Gravity.RIGHT) -> {
                drawer.closeDrawer(Gravity.RIGHT)
                true
            }
            adapter.editMode -> {
                setEditMode(false)
                // Leaving edit mode through back re-applies the saved config, so style changes
                // left unsaved in the drawer are visually dropped.
                onReload()
                true
            }
            else -> {
                false
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.page_home, null)
        // Binding must come first, because every @BindView field used below stays uninitialized
        // until this call.
        ButterKnife.bind(this, view)
        PAGE_NAME = App.getString2(R.string.主页)
        PAGE_URL = "m:home"
        // Locked closed so an edge swipe cannot open the settings drawer; it is opened only in
        // code, by btnStyleSetup or onStart.
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        listView.layoutManager = IGridLayoutManager(ctx, 5)
        listView.overScrollMode = View.OVER_SCROLL_NEVER
        homeRelative.isLongClickable = true

        val callback: ItemTouchHelper.Callback =
            object : ItemTouchHelper.Callback() {
                override fun onSwiped(viewHolder: RecyclerView.ViewHolder, i: Int) {}
                override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
                    val fromPosition = viewHolder.adapterPosition
                    // Outside edit mode no tile can move, and the add tile (position -1) never
                    // moves. The callback reads adapter lazily, so creating adapter after this
                    // object is fine.
                    return if (!adapter.editMode || homeItems[fromPosition].position == -1) {
                        makeMovementFlags(0, 0)
                    } else makeMovementFlags(
                        ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT,
                        0
                    )
                }

                override fun onMove(
                    recyclerView: RecyclerView,
                    viewHolder: RecyclerView.ViewHolder,
                    target: RecyclerView.ViewHolder
                ): Boolean {
                    val fromPosition = viewHolder.adapterPosition
                    val toPosition = target.adapterPosition
                    // Refuses to drop onto the add tile, which keeps it last in the list.
                    if (homeItems[toPosition].position == -1) return false
                    if (Math.abs(fromPosition - toPosition) == 1) {
                        Collections.swap(homeItems, fromPosition, toPosition)
                    } else {
                        var position = fromPosition
                        if (position > toPosition) {
                            while (position > toPosition) {
                                Collections.swap(homeItems, position--, position)
                            }
                        } else if (position < toPosition) {
                            while (position < toPosition) {
                                Collections.swap(homeItems, position++, position)
                            }
                        }
                    }
                    adapter.notifyItemMoved(viewHolder.adapterPosition, target.adapterPosition)
                    return true
                }

                // A long press picks a tile up; getMovementFlags lets it move only in edit mode.
                override fun isLongPressDragEnabled(): Boolean {
                    return true
                }

                override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, i: Int) {}
                // Runs when the drag ends. Every real tile takes its list index as its new
                // position and is saved one row at a time; the add tile keeps -1 but still counts
                // toward the index.
                override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
                    super.clearView(recyclerView, viewHolder)
                    adapter.notifyDataSetChanged()
                    try {
                        readLock.lock()
                        var i = 0
                        for (sql in homeItems) {
                            if (sql.position != -1) {
                                sql.position = i
                                sql.save()
                            }
                            i++
                        }
                    } finally {
                        readLock.unlock()
                    }
                }
            }
        // Attaching the helper is what makes the long-press drag rules above take effect on the
        // grid.
        val iTemPosition_list = ItemTouchHelper(callback)
        iTemPosition_list.attachToRecyclerView(listView)
        drawer.isEnabled = false
        btnComplete.visibility = View.GONE
        btnStyleSetup.visibility = View.GONE

        // The inflated page is wrapped in the swipe layout, so every touch on the home page passes
        // through its dispatchTouchEvent first.
        rootView =
            HomeSwipeLayout(inflater.context)
        rootView.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        adapter = HomeItemAdapter(R.layout.fv_home_tag, homeItems)
        adapter.editMode = false
        // The same dispatcher serves item clicks and child clicks; long presses go through a
        // separate adapter.
        adapter.setOnItemClickListener(ListenerDispatcher(this, 6))
        adapter.setOnItemLongClickListener(ViewEventAdapter(this, 5))
        adapter.setOnItemChildClickListener(ListenerDispatcher(this, 6))
        listView.adapter = adapter
        return rootView
    }

    /**
     * Observes touches without ever consuming them: every path ends in super.dispatchTouchEvent,
     * so children still get each event. swipeMode is 0 while the direction is undecided, 1 for
     * swipe up, 2 for swipe down, and -1 once the gesture is ignored until the next ACTION_DOWN.
     * touchDirection holds the last counted step, read on release.
     */
    inner class HomeSwipeLayout(context: Context, attrs: AttributeSet? = null) :
        FrameLayout(context, null) {
        private val DEFAULT_MODE = 0
        private var swipeMode = DEFAULT_MODE

        private var startX = 0f
        private var startY = 0f
        private var touchDirection = 0

        // 每一档拖动所需的距离
        private var stepPx = AppData.screenHeight / 30

        override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
            // In edit mode all touches go straight through, so tile dragging is never fed into the
            // swipe logic.
            if (event == null || adapter.editMode) return super.dispatchTouchEvent(event)
            if (event.action != MotionEvent.ACTION_DOWN && swipeMode == -1) return super.dispatchTouchEvent(event)

            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    startX = event.rawX
                    startY = event.rawY
                    swipeMode = DEFAULT_MODE
                    touchDirection = 0
                }
                MotionEvent.ACTION_MOVE -> {
                    var mdY = startY - event.rawY
                    //当前是否处于未选择滑动方向状态 0
                    when (swipeMode) {
                        DEFAULT_MODE -> {

                            // The direction locks once the vertical travel passes 15 px. A
                            // direction with no script configured becomes -1, so it does nothing.
                            // A horizontal travel over 15 px that comes first also gives -1.
                            if (abs(mdY)>15) {
                                if (mdY > 0) {
                                    swipeMode = if (AppConfigUtils.getSwipeUpScript() != "") {
                                        1
                                    } else {
                                        -1
                                    }
                                } else {
                                    swipeMode = if (AppConfigUtils.getSwipeDownScript() != "") {
                                        2
                                    } else {
                                        -1
                                    }
                                }
                                // 重新设定start点
                                startY = event.rawY
                            } else if (abs(event.rawX - startX)>15) {
                                swipeMode = -1
                            }
                        }
                        else -> {
                            // Travel is made positive in the chosen direction and clamped to 0
                            // against it. In down mode a 200 px downward pull gives mdY = 200,
                            // while any upward motion gives 0.
                            if (swipeMode == 1) {
                                if (mdY < 0) mdY = 0f
                            } else {
                                if (mdY > 0) mdY = 0f else mdY = abs(mdY)
                            }
                            val drag = (mdY / stepPx).toInt()
                            // touchDirection follows drag while it grows or holds, and drops to 0
                            // on any move where drag shrinks. Pulling back just before release
                            // therefore cancels the action.
                            if (drag>= touchDirection) touchDirection=drag
                            else touchDirection=0
                            // Capped at 5, so the grid's alpha reaches 0 at three steps, and the
                            // search frame or logo fade over five steps.
                            val dragInt = if (drag >5) 5 else drag

                            ViewUtils.setAlpha(listView,1-dragInt/3f)
                            if (swipeMode == 1) {
                                ViewUtils.setAlpha(frameSearchdiv,1-dragInt/5f)
                            } else {
                                ViewUtils.setAlpha(logoImg,1-dragInt/5f)
                                var layoutParams = frameSearchdiv.layoutParams as RelativeLayout.LayoutParams
                                // In down mode the search frame's bottom margin shrinks by a fifth
                                // of the travel: 200 px of travel removes 40 px.
                                layoutParams.bottomMargin = DimenUtils.dp2px(10) - mdY.toInt() / 5
                                frameSearchdiv.layoutParams = layoutParams
                            }
                        }
                    }
                }
                MotionEvent.ACTION_UP -> {
                    // With no counted steps, or fewer than 5, only upUi is scheduled after 10 ms.
                    // At 5 or more steps the script for the locked direction runs on rootView
                    // first, and upUi waits 500 ms.
                    if (touchDirection == 0) {
                        postDelayed({ upUi() }, 10)
                        return super.dispatchTouchEvent(event)
                    } else if (touchDirection >= 5) {
                        if (swipeMode == 2) {
                            // A script error is shown in a message together with the script text,
                            // so a bad script does not stop the touch handling.
                            ERunManager.execute(rootView, AppConfigUtils.getSwipeDownScript(), object : EvalVisitor.ErrorHandler() {
                                override fun onError(e: E3Exception) {
                                    DiaUtils.showMessage("执行设定失败 $e \n ${AppConfigUtils.getSwipeDownScript()}")
                                }
                            })
                        } else {
                            ERunManager.execute(rootView, AppConfigUtils.getSwipeUpScript(), object : EvalVisitor.ErrorHandler() {
                                override fun onError(e: E3Exception) {
                                    DiaUtils.showMessage("执行设定失败 $e \n ${AppConfigUtils.getSwipeUpScript()}")
                                }
                            })
                        }
                        postDelayed({ upUi() }, 500)
                    } else {
                        postDelayed({ upUi() }, 10)
                    }
                }
            }
            return super.dispatchTouchEvent(event)
        }
    }

    /**
     * A long press on the empty page background enters edit mode; while already editing it does
     * nothing.
     */
    @OnLongClick(R.id.homeRelative)
    fun onLongClick(v: View) {
        if (!adapter.editMode) {
            setEditMode(true)
        }
    }

    /**
     * Handles a tap on tile i, which may be the add tile, a real tile outside edit mode, or a real
     * tile in edit mode.
     */
    fun onItemClick(listAdapter: ListAdapter, view: View, i: Int) {
        val item = homeItems[i]
        // The add tile exists only in edit mode, so the setEditMode call here normally finds edit
        // mode already on. The three menu choices map to indices 0, 1 and 2 in the order of the
        // strings listed below.
        if (item.position == -1) {
            if (!adapter.editMode) {
                setEditMode(true)
            }
            DiaUtils.showChoiceStrings(
                view.x,
                view.y,
                { choice ->
                    when (choice) {
                        0 -> {
                            // Creates a new row through HomeItemSql().add(), opens the edit dialog
                            // for it, and then calls upData, which reloads the whole list from the
                            // database.
                            Widget.editHomeItem(App.getString2(R.string.添加项目), HomeItemSql().add()) {
                                upData()
                            }
                        }
                        1 -> {
                            val list = ArrayList<ListItem>()
                            list.add(ListItem("书签", "m:bookmark"))
                            list.add(ListItem("历史", "m:history"))
                            list.add(ListItem("扩展", "m:extend-list"))
                            list.add(ListItem("坏猫", "http://site.example"))
                            DiaUtils.showListMenu(view.x, view.y, list) { index ->
                                val listItem = list[index]
                                val sql = HomeItemSql().add()
                                // The preset names are all two characters long, so substring(0, 2)
                                // keeps the whole name. A shorter name would throw here.
                                sql.name = listItem.name.substring(0, 2)
                                sql.url = listItem.msg
                                // 文字图标：取名称首字
                                sql.img = sql.img + "t:" + sql.name.substring(0, 1) + DimenUtils.textIconSuffix()
                                Widget.editHomeItem(App.getString2(R.string.添加项目), sql) {
                                    upData()
                                }
                            }
                        }
                        2 -> {
                            DiaUtils.showMessage(App.getString2(R.string.提示_主页_添加其它))
                        }
                    }
                },
                "创建网页",
                "软件功能",
                "其它内容"
            )
        } else if (!adapter.editMode) {
            // Type 5 tiles are fetched again from the database by id before opening, so the
            // freshest type, url and value are used. If the row is gone, nothing opens.
            if (item.type == 5) {
                val itemDate = LitePal.find(HomeItemSql::class.java, item.id)
                if (itemDate != null) {
                    DataUtils.openByType(itemDate.type,itemDate.url,itemDate.value,false,false)
                }
            } else if (item.type == 3) {
                // For type 3 the tile's value holds the bookmark id as text and is parsed with
                // toInt.
                DataUtils.openBookmark(LitePal.find(HomeItemSql::class.java, item.id).value.toInt())
            } else {
                Mg.load(item.url)
            }

        } else {
            // In edit mode a tap edits the tile in place; the returned item replaces entry i, and
            // only that cell is redrawn on the activity thread.
            Widget.editHomeItem(App.getString2(R.string.编辑), item) {
                homeItems[i] = it
                App.runOnActivity { adapter.notifyItemChanged(i) }
            }
        }
    }

    override fun onReload() {
        // Nothing is bound before onCreateView, so a call that comes earlier returns without doing
        // anything.
        if (::imageBack.isInitialized.not()) return
        try {
            readLock.lock()
            var eon = EONObject()
            var exists = false
            // A missing, unreadable or unparsable file leaves an empty EONObject, so each section
            // below falls back to its built-in defaults.
            try {
                exists = File(confPath).exists()
            } catch (e: Exception) {
            }
            if (exists) {
                try {
                    eon = EONObject(FileIOUtils.readFile2String(confPath))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // Each up* call posts itself to the main thread when it is called from another thread,
            // so the lock covers only the parsing, not the view changes.
            upBackground(eon.getEONObj("背景") ?: EONObject())
            upSearchFrame(eon.getEONObj("搜索框") ?: EONObject())
            upLogo(eon.getEONObj("LOGO") ?: EONObject())
            upItem(eon.getEONObj("项目") ?: EONObject())
            upScanBtn(eon.getEONObj("扫码按钮") ?: EONObject())
            App.runOnFixedThread {
                layoutSetView.inin(eon)
                // After the setup view has been filled, each edit in it re-applies just the
                // section named by key.
                layoutSetView.onUpDataListener = { alleon, key ->
                    onReloadKey(alleon, key)
                }
            }
        } finally {
            readLock.unlock()
        }
    }

    /**
     * Maps a section key to its up* method; any other key re-applies all five sections.
     */
    private fun onReloadKey(alleon: EONObject, key: String) {
        when (key) {
            "LOGO" -> {
                upLogo(alleon.getEONObj(key) ?: EONObject())
            }
            "背景" -> {
                upBackground(alleon.getEONObj(key) ?: EONObject())
            }
            "搜索框" -> {
                upSearchFrame(alleon.getEONObj(key) ?: EONObject())
            }
            "项目" -> {
                upItem(alleon.getEONObj(key) ?: EONObject())
            }
            "扫码按钮" -> {
                upScanBtn(alleon.getEONObj(key) ?: EONObject())
            }
            else -> {
                upLogo(alleon.getEONObj("LOGO") ?: EONObject())
                upBackground(alleon.getEONObj("背景") ?: EONObject())
                upSearchFrame(alleon.getEONObj("搜索框") ?: EONObject())
                upItem(alleon.getEONObj("项目") ?: EONObject())
                upScanBtn(alleon.getEONObj("扫码按钮") ?: EONObject())
            }
        }
    }

    // 更改当前页 编辑模式
    fun setEditMode(b: Boolean) {
        // Set before the thread check, so the flag changes at once, even when the rest of the work
        // is posted to the main thread.
        PAGE_TOUCHBACK = !b
        if (!DimenUtils.isMainThread()) {
            App.runWhenReady { setEditMode(b) }
            return
        }
        if (b) {
            // Entering edit mode appends the add tile at the end. Leaving it removes the last
            // entry, which assumes that the add tile is still last, as appended here or by upData.
            val sql = HomeItemSql()
            sql.position = -1
            sql.img = "img:tianjia_fangkuai"
            readLock.lock()
            homeItems.add(sql)
            readLock.unlock()
            btnComplete.visibility = View.VISIBLE
            btnStyleSetup.visibility = View.VISIBLE
        } else {
            if (drawer.isDrawerOpen(Gravity.RIGHT)) {
                drawer.closeDrawer(Gravity.RIGHT)
            }
            btnComplete.visibility = View.GONE
            btnStyleSetup.visibility = View.GONE
            readLock.lock()
            homeItems.removeAt(homeItems.size - 1)
            readLock.unlock()
        }
        // With no entries at all the grid is hidden. While editing, the add tile alone keeps the
        // grid visible.
        listView.visibility = if (homeItems.size == 0) View.GONE else View.VISIBLE
        adapter.editMode = b
        adapter.notifyDataSetChanged()
    }

    // 布置背景
    fun upBackground(obj: EONObject) {
        if (!DimenUtils.isMainThread()) {
            App.runWhenReady { upBackground(obj) }
            return
        }
        var col: Int = App.getColor(R.color.back)
        // 背景 mode 1 uses an image, mode 2 uses a solid colour from 底色, and any other value uses
        // the theme's back colour.
        when (obj.int("背景", 0)) {
            1 -> {
                val url = obj.str("图片", "")
                imageBack.visibility = View.VISIBLE

                Widget.loadImage(ctx, imageBack, url,true)
                App.logArgs("obj.str",url)
                // The image is decoded a second time as a bitmap only to sample colours. The
                // header colour comes from 20 px below the top centre, and the bottom colour from
                // 3 px above the bottom centre. The centre pixel decides whether tile text uses
                // the day or the night button colour.
                Glide.with(this)
                    .asBitmap()
                    .load(url)
                    .into(object : CustomTarget<Bitmap>() {
                        override fun onLoadCleared(placeholder: Drawable?) {}
                        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                            val b=resource
                            val x=b.width/2
                            PAGE_COLOR_HEADER=b.getPixel(x,20)
                            PAGE_COLOR_BOTTOM=b.getPixel(x,b.height-3)
                            adapter.defaultTextColor = if (ColorUtils.isLightColor(
                                    b.getPixel(
                                        x,
                                        b.height/2
                                    )
                                )
                            ) App.getColor(R.color.navBtnColorDay) else App.getColor(R.color.navBtnColorNight)
                            reList()
                            upUi()
                        }
                    })
                // Returns early so the solid-colour steps below do not overwrite the colours
                // sampled from the image.
                return
            }
            2 -> {
                imageBack.visibility = View.GONE
                val x = obj.str("底色", "")
                // A blank 底色 keeps the default back colour.
                if (x.trim().isNotEmpty()) {
                    col = DimenUtils.parseColor(x)
                }

            }
            else -> {
                imageBack.visibility = View.GONE
            }
        }
        rootView.setBackgroundColor(col)
        PAGE_COLOR_HEADER=col
        PAGE_COLOR_BOTTOM=col
        adapter.defaultTextColor = App.getColor(R.color.name)
        reList()
        upUi()
    }

    fun reList() {
        // Redraws every cell without changing the list, so a new default text colour shows on each
        // tile; it runs on the main thread when ready.
        App.runWhenReady { adapter.notifyItemRangeChanged(0,homeItems.size) }
    }

    // 布置样式
    fun upItem(obj: EONObject) {
        if (!DimenUtils.isMainThread()) {
            App.runWhenReady { upItem(obj) }
            return
        }
        // 图标大小 is in dp and defaults to 39.
        adapter.imageSize = DimenUtils.dp2px(obj.int("图标大小", 39))
        adapter.cornerRadius =
            (obj.getInt("圆角") ?: obj.int("图标圆角", 100)).toFloat() / 100 * (adapter.imageSize / 2)

        adapter.textSize = obj.int("名称大小", 11)
        val col = obj.getStr("名称颜色")
        // An empty or missing 名称颜色 sets textColor to 0; otherwise the string is parsed as a
        // colour.
        if (col.isNullOrEmpty()) {
            adapter.textColor = 0
        } else {
            adapter.textColor = DimenUtils.parseColor(col)
        }
        adapter.notifyDataSetChanged()
    }

    // 布置LOGO
    fun upLogo(obj: EONObject) {
        if (!DimenUtils.isMainThread()) {
            App.runWhenReady { upLogo(obj) }
            return
        }
        // LOGO mode 1 shows text, mode 2 hides both the text and the image, and mode 0 shows an
        // image. Any other value leaves the views as they are.
        when (obj.int("LOGO", 0)) {
            1 -> {
                logoImg.visibility = View.GONE
                logoText.visibility = View.VISIBLE
                logoText.text = obj.str("文字", "")
                logoText.textSize = obj.int("字体大小", 20).toFloat()
                val c = obj.boolear("粗体", false)
                val x = obj.boolear("斜体", false)
                logoText.typeface = when {
                    c && x -> {
                        Typeface.defaultFromStyle(Typeface.BOLD_ITALIC)
                    }
                    c -> {
                        Typeface.defaultFromStyle(Typeface.BOLD)
                    }
                    x -> {
                        Typeface.defaultFromStyle(Typeface.ITALIC)
                    }
                    else -> {
                        Typeface.defaultFromStyle(Typeface.NORMAL)
                    }
                }
            }
            2 -> {
                logoImg.visibility = View.GONE
                logoText.visibility = View.GONE
            }
            0 -> {
                logoImg.visibility = View.VISIBLE
                logoText.visibility = View.GONE
                // 路径 takes priority over 图片, and img:logo is used when neither is set. Width and
                // height are in dp and default to 80.
                val path = obj.getStr("路径") ?: obj.str("图片", "img:logo")
                Widget.loadImage(ctx, logoImg, path, true)
                logoImg.layoutParams.width = DimenUtils.dp2px(obj.int("宽度", 80))
                logoImg.layoutParams.height = DimenUtils.dp2px(obj.int("高度", 80))
            }
        }
    }

    // 布置扫码按钮
    fun upScanBtn(obj: EONObject) {
        if (!DimenUtils.isMainThread()) {
            App.runWhenReady { upScanBtn(obj) }
            return
        }
        val intFlag = obj.getInt("图标")
        // The button is hidden only when 图标 is exactly 1; a missing value shows it. The icon comes
        // from 路径, then 图片, then img:saoma.
        if (intFlag != 1) {
            btnScan.visibility = View.VISIBLE
            val img = obj.getStr("路径") ?: obj.getStr("图片") ?: "img:saoma"
            Widget.loadImage(ctx, btnScan,img,true)
        } else {
            btnScan.visibility = View.GONE
        }
    }

    // 布置搜索框
    fun upSearchFrame(obj: EONObject) {
        if (!DimenUtils.isMainThread()) {
            App.runWhenReady { upSearchFrame(obj) }
            return
        }
        val frameCol = obj.getStr("底色")
        // An empty or missing 底色 leaves the card transparent, and an empty 边框颜色 uses the theme
        // text colour for the border.
        if (frameCol.isNullOrEmpty()) {
            // 默认透明
            frameSearchdiv.setCardBackgroundColor(App.getColor(R.color.touming))
        } else {
            frameSearchdiv.setCardBackgroundColor(DimenUtils.parseColor(frameCol))
        }
        val frameBColor = obj.getStr("边框颜色")
        if (frameBColor.isNullOrEmpty()) {
            frameSearchdiv.setStrokeColor(App.getColor(R.color.text))
        } else {
            frameSearchdiv.setStrokeColor(DimenUtils.parseColor(frameBColor))
        }
        // Height is in dp and defaults to 45; both fallbacks read the same key.
        val c = DimenUtils.dp2px(obj.int("高度", obj.int("高度", 45)))
        frameSearchdiv.layoutParams.height = c
        // Radius is a percentage of half the height. At 135 px, 50 gives 0.5 * 67 = 33.5 px, since
        // c / 2 is integer division.
        frameSearchdiv.radius = obj.int("圆角", 50).toFloat() / 100 * (c / 2)
        // 透明度 runs from 0 to 100 and is inverted into alpha: 0 is fully opaque, and 30 gives an
        // alpha of 0.7.
        frameSearchdiv.alpha = (100.0f - obj.int("透明度", 0)) / 100
        frameSearchdiv.strokeWidth = DimenUtils.dp2px(obj.int("边框粗细", 1))
    }

    @OnClick(R.id.btnComplete, R.id.btnInputback, R.id.btnScan, R.id.btnStyleSetup)
    fun onClick(v: View) {
        val i = v.id
        when (i) {
            R.id.btnInputback -> {
                App.runWithTheme {
                    it.onProgressChanged(null)
                }
            }
            R.id.btnScan -> {
                Pw.request {
                    App.runOnActivity {
                        // Asks Pw for permission first; only when the request callback runs is
                        // ScanActivity started, with request code 11.
                        it.startActivityForResult(Intent(ctx, ScanActivity::class.java), 11)
                    }
                }
            }
            R.id.btnStyleSetup -> {
                drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
                // The lock mode stays closed, so the drawer opens only through this call and
                // cannot be dragged shut.
                drawer.openDrawer(Gravity.RIGHT)
            }
            R.id.btnComplete -> {
                // Leaves edit mode first, then writes the setup view's data on a background
                // thread. Null data is written as an empty object, which makes every section fall
                // back to defaults on the next reload.
                setEditMode(false)
                App.runOnFixedThread {
                    FileIOUtils.writeFileFromString(confPath, (layoutSetView.data ?: EONObject()).toString())
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // The config is applied only while the list is still empty, which is the case on the first
        // start.
        if (homeItems.size == 0) onReload()
        if (!isLoad) {
            isLoad = true
            // Only on the first start of this page instance: a url argument containing "/r" opens
            // edit mode together with the settings drawer.
            if ((requireArguments().getString("url") ?: "").contains("/r")) {
                setEditMode(true)
                drawer.openDrawer(Gravity.RIGHT)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The tiles are reloaded from the database on every resume, so changes made elsewhere show
        // up.
        upData()
    }

    /**
     * Replaces homeItems with all rows ordered by position on a background thread, holding
     * readLock. Visibility and the adapter refresh are posted to the main thread when ready.
     */
    fun upData() {
        App.runOnFixedThread {
            if (::adapter.isInitialized.not()) return@runOnFixedThread
            try {
                readLock.lock()
                homeItems.clear()
                homeItems.addAll(
                    LitePal.order("position asc").find(HomeItemSql::class.java)
                )
                // In edit mode the add tile is appended again, so it stays the last entry after
                // the reload.
                if (adapter.editMode) {
                    val addSql = HomeItemSql()
                    addSql.position = -1
                    addSql.img = "img:tianjia_fangkuai"
                    homeItems.add(addSql)
                } else if (homeItems.size == 0) {
                    App.runWhenReady { listView.visibility = View.GONE }
                }
                val vis = if (homeItems.size == 0) View.GONE else View.VISIBLE
                App.runWhenReady { listView.visibility = vis;adapter.notifyDataSetChanged() }
            } finally {
                readLock.unlock()
            }
        }

    }

    companion object {
        /**
         * The url stored here is read once in onStart to decide whether to open directly into edit
         * mode.
         */
        fun newInstance(url: String): HomePage {
            val page = HomePage()
            page.arguments = Bundle()
            page.requireArguments().putString("url", url)
            return page
        }
    }

}
