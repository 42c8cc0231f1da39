/*
 * Builds a themed page shell on a ConstraintLayout: a status-bar spacer, optional top and bottom
 * nav bars described by the extension's main.eon config, a content frame, a thin progress bar and
 * a floating-button column. createView adds the fixed views, then calls ininLayout, which reads
 * the "主题" object, adds whichever bars it names and sets flags, after which createView wires the
 * vertical chain into the shared constraints set. showNav, hideNav, onReload and saveFloatBtnPos
 * all edit that one ConstraintSet; every edit except saveFloatBtnPos is followed by applyTo. up
 * recolors the bars for the current page, and setPage records the page and schedules a layout
 * pass.
 */
package cn.obsavan.theme.fpcontent

import android.content.Context
import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet

import cn.obsavan.apps.App
import cn.obsavan.apps.conf.AppConfigUtils
import cn.obsavan.apps.conf.SetupPreferences
import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.extend.e3.run.ERunManager
import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONObject
import cn.obsavan.apps.extend.evlayout.LayoutRunnable
import cn.obsavan.apps.extend.mk.MKDataHolder
import cn.obsavan.apps.extend.mk._theme.touchNav.TouchNavTouchListener
import cn.obsavan.apps.extend.mk._theme.nav.QvNav
import cn.obsavan.apps.extend.utils.QvUtils
import cn.obsavan.apps.luyou.PageMg
import cn.obsavan.page.ExtendStudio
import cn.obsavan.page.HomePage
import cn.obsavan.page.QmPage
import cn.obsavan.page.ivue.WebProgress
import cn.obsavan.theme.app.Page
import cn.obsavan.theme.app.Fp
import cn.obsavan.theme.app.fp.FpContentFragment
import cn.obsavan.toolutils.log
import cn.obsavan.utils.DimenUtils
import cn.obsavan.utils.NavAnimationListener

import com.blankj.utilcode.util.ThreadUtils
import com.blankj.utilcode.util.FileIOUtils
import com.tugoubutu.liulanqi.R

import com.blankj.utilcode.util.ColorUtils

class TFpContent : FpContentFragment() {

    companion object{

        /**
         * Fills in task, config, holder and bars for the extension id l; the bottom bar is added
         * before the float panels because they are anchored to its id, and both bars exist before
         * the progress bar is positioned against them.
         */
        fun ininLayout(content: TFpContent, l: Long) {
            // An existing task is kept, so repeated calls reuse it.
            if(content.task==null) content.task = ERunManager.getTaskData(l)

            content.appDir = AppData.getExtendPath2(l)
            // A missing file yields null, so the config is parsed from an empty string instead.
            content.config=EONObject(FileIOUtils.readFile2String(content.appDir+"main.eon")?:"")

            // Needs task to be non-null here; if getTaskData returned null, the !! throws and
            // createView's catch swallows it.
            content.navHolder= MKDataHolder(content.config!!, content.task!!.createScope(content.appDir+"main.eon",SilentE3ErrorHandler()),EmptyMkListener())
            // Throwing leaves only the fixed views from createView; the exception is printed by
            // the caller's catch.
            val winObj = content.config!!.getEONObj("主题")?:throw Exception("主题配置已失效")

            val bon = winObj.getStr("底栏")
            if(bon!=null){
                val view = QvUtils.createView(content.ctx,bon,content.navHolder!!.data)
                if(view is QvNav){
                    // The wrapper gets a fixed id so the constraint calls can address the bottom
                    // bar.
                    val fobbtn = NavWithTopDivider(content.ctx,view)
                    fobbtn.id = R.id.fp_nav_bottom
                    content.bottomNav = fobbtn
                    // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
                    content.mRoot.addView(fobbtn,-1,-2)

                    // 悬浮按钮
                    var i = 0
                    // The callback runs once per button; i counts calls, so only the first 15
                    // buttons get panels, with ids fp_float_btn_1 to fp_float_btn_15 looked up by
                    // name (getIdentifier gives 0 if no such id exists).
                    view.inin(true){ touchNavView, btnView ->
                        i++
                        if(i<16){
                            touchNavView.onInit()
                            touchNavView.id = content.ctx.resources.getIdentifier("fp_float_btn_$i","id",content.ctx.packageName)

                            // Each panel is 180dp tall, sits just above the bottom bar and starts
                            // hidden; the button's touch listener receives the panel.
                            content.mRoot.addView(touchNavView,-1,DimenUtils.dp(180))
                            content.getConstraintParams(touchNavView).bottomToTop = content.bottomNav!!.id
                            touchNavView.visibility = View.GONE
                            btnView.setOnTouchListener(TouchNavTouchListener(content.ctx,touchNavView,DimenUtils.dp(13).toFloat()))
                            touchNavView.bindBtnView(btnView)
                        }
                    }

                }
            }

            // Ad blocking and the head spacer are off by default and are switched on only when
            // "顶栏" yields a QvNav.
            AppData.adBlockEnabled = false
            content.vHead.visibility = View.GONE
            val hon = winObj.getStr("顶栏")
            if(hon!=null){
                val view = QvUtils.createView(content.ctx,hon,content.navHolder!!.data)
                if(view is QvNav){
                    AppData.adBlockEnabled = true

                    content.vHead.visibility = View.VISIBLE
                    content.topNav = NavWithBottomDivider(content.ctx,view)
                    content.topNav!!.id = R.id.fp_nav_top
                    view.inin(true){_,_->
                    }
                    content.mRoot.addView(content.topNav,-1,-2)
                }
            }else{
                // 0 is the parent id, so the frame is pinned to the top; this runs only when the
                // key is absent, not when it is present but not a QvNav.
                content.getConstraintParams(content.mFrame).topToTop = 0
            }

            // 进度条位置
            val progressPos = winObj.getStr("进度条位置")
            // "底栏" puts the progress bar just above the bottom bar, or at the parent's bottom
            // without one; any other value, null included, puts it under the top bar or at the
            // parent's top.
            if(progressPos=="底栏"){
                if(content.bottomNav!=null){
                    content.getConstraintParams(content.mProgress).bottomToTop = content.bottomNav!!.id
                }else{
                    content.getConstraintParams(content.mProgress).bottomToBottom = 0
                }
            }else{
                if(content.topNav!=null){
                    content.getConstraintParams(content.mProgress).topToBottom = content.topNav!!.id
                }else{
                    content.getConstraintParams(content.mProgress).topToTop = 0
                }
            }

            winObj.getStr("悬浮按钮")
            // A missing key gives null, and == true maps it to false.
            content.hideTopBar = winObj.getBoolear("轻站页面不显示顶栏") == true
            // A missing key leaves the mode as an empty string.
            content.menuMode = winObj.getStr("菜单栏")?:""
            content.multiWindowMode = winObj.getStr("多窗口")?:""

            content.mRoot.postInvalidate()

            // Tells a parent Fp, if there is one, that the bars are in place.
            content.onLayoutReady()
        }
    }


    /**
     * Assigned in createView; any access before that throws.
     */
    lateinit var mRoot: ConstraintLayout

    lateinit var vHead: View

    var floatBtnFrame : LinearLayout ?= null
        private set

    lateinit var vBottom: View

    /**
     * Null when the config has no bottom bar that is a QvNav; every bar method checks for it.
     */
    var bottomNav: NavWithTopDivider ?= null

    /**
     * Null when the config has no top bar that is a QvNav.
     */
    var topNav:NavWithBottomDivider?=null


    lateinit var mFrame: FrameLayout

    override fun getContainerView(): View = mFrame

    override fun getFloatLayout(): LinearLayout? = floatBtnFrame

    lateinit var mProgress: WebProgress
    override fun getWebProgress(): WebProgress = mProgress


    var hideTopBar : Boolean = false
        private set

    var navHolder : MKDataHolder?=null

    var config : EONObject?=null

    var task : ERunManager.ETaskData?=null

    /**
     * Adds views in z order: head spacer, bottom anchor, content frame, progress bar, float
     * column; the bars from ininLayout are added after them.
     */
    override fun createView(ctx: Context): View {
        mRoot = ConstraintLayout(ctx).apply {
            id=R.id.fp_root
            setBackgroundColor(App.getColor(R.color.back))
        }

        vHead = View(ctx).apply { setBackgroundColor(App.getColor(R.color.back));id=R.id.fp_head
            // In full screen the spacer is 1px tall, otherwise the status bar height.
            mRoot.addView(this,-1,if(AppConfigUtils.fullScreen) 1 else AppData.statusBarHeight)
        }

        vBottom = View(ctx).apply { id=R.id.fp_bottom }
        vBottom.visibility = View.GONE
        // A hidden 1x1 anchor that marks the bottom edge for the frame when there is no bottom
        // bar.
        mRoot.addView(vBottom,1,1)

        mFrame = FrameLayout(ctx).apply { id=R.id.fp_frame }
        // Height 0 is match-constraint, so the frame stretches between whatever it is connected to
        // above and below.
        mRoot.addView(mFrame,-1,0)



        mProgress = WebProgress(ctx, null).apply { id=R.id.progress;mRoot.addView(this,-1,DimenUtils.dp(2)) }
        mProgress.setColor("#4188d2")
        mProgress.setColors("#F03C9DD0","#FF4188d2")
        // Starts at 100, the finished state.
        mProgress.setWebProgress(100)

        floatBtnFrame = LinearLayout(ctx).apply { id=R.id.floatBtnFrame;orientation = LinearLayout.VERTICAL }
        mRoot.addView(floatBtnFrame)

        // 初始化配置数据
        App.runOnFixedThread {
            App.runOnActivity{
                try {
                    // A missing "id" argument reads as 0; requireArguments throws if the fragment
                    // has no arguments.
                    ininLayout(this,requireArguments().getLong("id"))

                    mRoot.bringChildToFront(vHead)

                    // Cloning captures the params ininLayout already set, such as the progress and
                    // float panel anchors, before the connections below are added; 3 is TOP and 4
                    // is BOTTOM.
                    constraints.clone(mRoot)
                    constraints.connect(vHead.id, 3, mRoot.id, 3)
                    constraints.connect(vBottom.id, 4, mRoot.id, 4)
                    if (topNav != null) {
                        constraints.connect(topNav!!.id, 3, vHead.id, 4)
                    }
                    // Chain: head at the top, top bar under the head, frame under the top bar or
                    // the head when there is no top bar.
                    constraints.connect(mFrame.id, 3, (topNav ?: vHead).id, 4)
                    if(bottomNav!=null){
                        constraints.connect(bottomNav!!.id, 4, vBottom.id, 4)
                    }
                    // At the bottom, the frame ends on the bottom bar's top, or on the anchor's
                    // top when there is no bottom bar.
                    constraints.connect(mFrame.id, 4, (bottomNav ?: vBottom).id, 3)

                    constraints.applyTo(mRoot)
                    // Clears any set held by the layout, so the params just applied stay in force.
                    mRoot.setConstraintSet(null)
                    mRoot.requestLayout()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        return mRoot
    }

    /**
     * Re-derives the spacer height, since the full-screen setting may have changed, and reapplies
     * the shared set, which keeps every other edit.
     */
    override fun onReload() {
        super.onReload()

        // 重设 顶栏height
        val lp = vHead.layoutParams
        val y = if (AppConfigUtils.fullScreen) 1 else AppData.statusBarHeight
        constraints.getConstraint(vHead.id).layout.mHeight = y
        constraints.applyTo(mRoot)
        mRoot.setConstraintSet(null)
        mRoot.requestLayout()
    }

    /**
     * The single layout record; methods change it and then applyTo, so an edit not followed by
     * applyTo waits for the next one.
     */
    var constraints = ConstraintSet()


    /**
     * Only valid for direct children of mRoot; any other layout params make the cast throw.
     */
    fun  getConstraintParams(view : View) : ConstraintLayout.LayoutParams
            =view.layoutParams as ConstraintLayout.LayoutParams


    override fun onStart() {
        super.onStart()
    }

    /**
     * Calls for a page other than currentPage are ignored; while DimenUtils asks for a repost, the
     * call queues itself again on the work thread until it can proceed.
     */
    override fun up(page: Page) {
        if (page != currentPage) return
        if (DimenUtils.needsRepost()) {
            App.runOnWorkThread {
                up(page)
            }
        } else {
            App.runWhenReady{
                // A blank page with an empty name keeps the current colors.
                if (page.PAGE_URL == "about:blank" && page.PAGE_NAME == "") {
                    return@runWhenReady
                }
                super.up(page)
                val l = App

                var pageColorBottom: Int
                var pageColorHeader: Int
                // 底栏颜色
                val touming = l.getColor(R.color.touming)
                // A home page's colors are used as they are; other pages fall back to the back
                // color when following is off or the page color is 0, so a page with bottom color
                // 0 and following on gets the back color.
                if (page is HomePage) {
                    pageColorHeader = page.PAGE_COLOR_HEADER
                    pageColorBottom = page.PAGE_COLOR_BOTTOM
                } else {
                    pageColorBottom = if(AppConfigUtils.bottomFollowPageColor){
                        if (page.PAGE_COLOR_BOTTOM != 0) page.PAGE_COLOR_BOTTOM else l.getColor(R.color.back)
                    }else{
                        l.getColor(R.color.back)
                    }

                    pageColorHeader = if(AppConfigUtils.headerFollowPageColor){
                        if (page.PAGE_COLOR_HEADER != 0) page.PAGE_COLOR_HEADER else l.getColor(R.color.back)
                    }else{
                        l.getColor(R.color.back)
                    }
                }


                // 更新顶栏按钮颜色
                if (topNav != null) {
                    // A dark, non-transparent background gets the night button color; light or
                    // transparent backgrounds get the day color.
                    val col = if(pageColorHeader != touming && !ColorUtils.isLightColor(pageColorHeader)){
                        l.getColor(R.color.navBtnColorNight)
                    }else{
                        l.getColor(R.color.navBtnColorDay)
                    }
                    vHead.setBackgroundColor(pageColorHeader)

                    topNav?.nav?.up(page, pageColorHeader, col)
                }
                // 更新底栏颜色按钮颜色
                if (bottomNav != null) {
                    val col = if(pageColorBottom != touming && !ColorUtils.isLightColor(pageColorBottom)){
                        l.getColor(R.color.navBtnColorNight)
                    }else{
                        l.getColor(R.color.navBtnColorDay)
                    }
                    bottomNav?.up(page, pageColorBottom, col)
                }
            }
            // Runs on every call, outside runWhenReady, so the home page shows both bars even when
            // the blank-page check returns early.
            if (page.PAGE_URL == "m:home") {
                topNav?.fv?.setVisibility(View.VISIBLE)
                bottomNav?.setVisibility(View.VISIBLE)
            }

        }
    }


    /**
     * Order matters: currentPage is set first so up accepts this page, then the record is saved
     * and the page manager told, and the layout runnable runs 50ms later.
     */
    override fun setPage(g: Page) {
        currentPage = g
        saveRecord()
        PageMg.setCurrentPage(g)
        ThreadUtils.runOnUiThreadDelayed(LayoutRunnable(this,g,1),50)
    }


    /**
     * Each bar slides in over 300ms only if it is not already visible; when the animation ends,
     * the frame is reattached to the bar and the bar is marked visible (0) in the set.
     */
    override fun showNav(i: Int) {
        val duration = 300L
        if (bottomNav != null) {
            val off1 = {
                constraints.connect(mFrame.id, 4, bottomNav!!.id, 3)
                constraints.setVisibility(bottomNav!!.id, 0)
                constraints.applyTo(mRoot)
                mRoot.setConstraintSet(null)
                mRoot.requestLayout()
            }
            if (bottomNav!!.visibility != View.VISIBLE) {
                // Y goes from one bar height below its place (1 relative to self) to 0, so the bar
                // rises into view.
                val animation = TranslateAnimation(Animation.RELATIVE_TO_SELF,
                    0.0f,
                    Animation.RELATIVE_TO_SELF,
                    0.0f,
                    Animation.RELATIVE_TO_SELF,
                    1f,
                    Animation.RELATIVE_TO_SELF,
                    0f
                )
                animation.duration = duration
                animation.fillAfter = true
                animation.setAnimationListener(NavAnimationListener(off1))
                bottomNav!!.animation = animation
                bottomNav!!.visibility = View.VISIBLE
            }
        }
        // Uses topNav!!, but it runs only through the listener attached inside the topNav null
        // check.
        val off = {
            constraints.connect(mFrame.id, 3, topNav!!.id, 4)
            constraints.setVisibility(topNav!!.id, 0)
            constraints.applyTo(mRoot)
            mRoot.setConstraintSet(null)
            mRoot.requestLayout()
        }
        if (topNav != null) {
            val currentPage = currentPage
            // With hideTopBar set, QmPage and ExtendStudio pages keep the top bar hidden; the
            // bottom bar has already been handled.
            if (hideTopBar && (currentPage is QmPage || currentPage is ExtendStudio)) {
                return
            }

            if (topNav!!.visibility != View.VISIBLE) {
                // Starts one bar height above its place and slides down to it.
                val animation = TranslateAnimation(
                    0.0f,
                    0.0f,
                    -topNav!!.height.toFloat(),
                    0f
                )
                animation.duration = duration
                animation.fillAfter = true
                animation.setAnimationListener(NavAnimationListener(off))
                topNav!!.animation = animation
                topNav!!.visibility = View.VISIBLE
                "top.v.visibility = VISIBLE".log()
            }
        }
    }

    /**
     * The frame is reattached to the spacer or anchor at once, so it grows under the bar as the
     * bar slides out; the bar is marked gone (8) in the set when the animation ends.
     */
    override fun hideNav(i: Int) {
        if (topNav != null) {
            constraints.connect(mFrame.id, 3, vHead.id, 4)

            constraints.applyTo(mRoot)
            mRoot.setConstraintSet(null)
            mRoot.requestLayout()
            val on = {
                topNav!!.visibility = View.GONE
                constraints.setVisibility(topNav!!.id, 8)

                constraints.applyTo(mRoot)
                mRoot.setConstraintSet(null)
                mRoot.requestLayout()
            }

            if (topNav!!.visibility != View.GONE) {
                topNav!!.apply {
                    val animation = TranslateAnimation(
                        0f,
                        0f,
                        0f,
                        -height.toFloat()
                    )
                    animation.duration = 300
                    animation.fillAfter = true
                    animation.setAnimationListener(NavAnimationListener(on))
                    setAnimation(animation)
                    visibility = View.GONE
                }
            }
        }
        if (bottomNav != null) {
            // Bottom to bottom on the 1px anchor, so the frame reaches the screen edge.
            constraints.connect(mFrame.id, 4, vBottom.id, 4)

            constraints.applyTo(mRoot)
            mRoot.setConstraintSet(null)
            mRoot.requestLayout()
            val off = {
                constraints.setVisibility(bottomNav!!.id, 8)
                constraints.applyTo(mRoot)
                mRoot.setConstraintSet(null)
                mRoot.requestLayout()
            }

            if (bottomNav!!.visibility != View.GONE) {
                bottomNav!!.apply {
                    val animation = TranslateAnimation(Animation.RELATIVE_TO_SELF,
                        0f,
                        Animation.RELATIVE_TO_SELF,
                        0f,
                        Animation.RELATIVE_TO_SELF,
                        0f,
                        Animation.RELATIVE_TO_SELF,
                        1f
                    )
                    animation.setAnimationListener(NavAnimationListener(off))
                    animation.duration = 300
                    startAnimation(animation)
                    visibility = View.GONE
                }
            }
        }
    }

    /**
     * Set from the extension path and joined directly with "main.eon", with no separator added.
     */
    var appDir=""

    /** Called by ininLayout once the bars are in place: the theme is ready. */
    fun onLayoutReady() {
        (parentFragment as? Fp)?.onReady()
    }

    override fun onTabChanged(index: Int) {
        App.runWithTheme { it.updateWpState() }
    }

    override fun onWpChanged(index: Int) {
        App.runWithTheme { it.updateWpState() }
    }
    var menuMode  = ""
    var multiWindowMode = ""

    /**
     * Positions are stored as truncated ints, so 120.7 becomes 120; the translation goes into the
     * set but takes effect only on the next applyTo.
     */
    override fun saveFloatBtnPos(j: Float, k: Float) {
        SetupPreferences.putInt("floatbutton_x",j.toInt())
        SetupPreferences.putInt("floatbutton_Y",k.toInt())

        // floatBtnFrame is non-null only after createView.
        constraints.getConstraint(floatBtnFrame!!.id).transform.translationX=j
        constraints.getConstraint(floatBtnFrame!!.id).transform.translationY=k
    }
}
