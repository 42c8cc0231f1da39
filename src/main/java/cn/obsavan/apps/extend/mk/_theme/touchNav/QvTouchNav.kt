/*
 * A gesture navigation overlay: onInit reads the "属性" config to choose one of five layouts by
 * style, sizes the bar, and loads up to five icons and their actions from "数据". A caller then
 * feeds touch events to move(), which reveals the overlay once the drag passes 25dp and turns the
 * finger position into a zone index through setSel. open() passes the stored action for an index
 * to runTask. onInit must run first, because move returns at once while mRoot is uninitialized.
 * type, xblock, rootWidth and funs carry state from onInit to the later calls.
 */
package cn.obsavan.apps.extend.mk._theme.touchNav

import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONObject
import cn.obsavan.apps.extend.widgets.EvConfig
import cn.obsavan.apps.extend.mk.MKDataHolder
import cn.obsavan.apps.extend.mk.MKV
import cn.obsavan.apps.utils.Widget
import cn.obsavan.utils.DimenUtils
import cn.obsavan.utils.ViewUtils
import com.tugoubutu.liulanqi.R
import kotlin.math.abs

@SuppressLint("ViewConstructor")
class QvTouchNav(context: Context, override val mkv: MKDataHolder) : FrameLayout(context), MKV {
    lateinit var mRoot: View

    /**
     * Index of the highlighted zone, where 0 means none. It is changed only through setSel.
     */
    var sel = 0
        private set

    override var ev = EvConfig()

    var bindBtn: View? = null
    var type = ""
    var rootWidth = 0
    /**
     * Column unit for the hit zones, one tenth of the bar or screen width. For example, a 1080px
     * screen gives 108, so the centre zone spans x from 432 to 648.
     */
    private var xblock: Int = AppData.screenWidth /10

    /**
     * Actions in item order, read by open at index i-1. Non-object items add "" so that later
     * indices stay aligned with icons v1..v5.
     */
    val funs = ArrayList<Any>()

    override fun onAddView(view: View) {

    }

    override fun setItemInfo(id: Long, parserFilePath: String) {

    }

    override val typeName: String
        get() = "手势导航模块"

    override val record: EONObject?
        get() = null

    override fun ininRecord(record: EONObject?) {

    }

    override fun onInitView(obj: EONObject?) {

    }

    override fun onBack(): Boolean {
        return false
    }

    override fun v(): View {
        return this
    }

    fun bindBtnView(btnView: View){
        bindBtn = btnView
    }

    override fun onInit(isReload: Boolean) {
        // A missing config or style returns before anything is inflated, which leaves mRoot unset.
        val cfg = mkv.config.getEONObj("属性")?:return
        val style = cfg.getStr("样式")?:return
        type =style
        when(style){
            "A3" -> mRoot = View.inflate(context,R.layout.kz_mk_nav2_a3,null)
            "R2" -> mRoot = View.inflate(context,R.layout.kz_mk_nav2_r2,null)
            "A5" -> mRoot = View.inflate(context,R.layout.kz_mk_nav2_a5,null)
            "L2" -> mRoot = View.inflate(context,R.layout.kz_mk_nav2_l2,null)
            else -> mRoot = View.inflate(context,R.layout.kz_mk_nav2_a1,null)
        }
        // The width is given in dp. For example, 300 is converted to px, and xblock becomes that
        // px value divided by 10.
        rootWidth = cfg.getInt("宽度") ?: -1
        if(rootWidth!=-1){
            rootWidth = DimenUtils.dp2px(rootWidth)
            xblock = rootWidth /10
        }else{
            xblock = AppData.screenWidth /10
        }

        addView(mRoot)

        // The cast holds because addView gives a view without params FrameLayout's default
        // LayoutParams.
        val lay = mRoot.layoutParams as FrameLayout.LayoutParams
        // -1: full width, centered horizontally
        if(rootWidth==-1){
            lay.gravity = Gravity.CENTER_HORIZONTAL
        }
        // When no width is configured, -1 equals MATCH_PARENT, so the bar fills the width.
        lay.width = rootWidth
        lay.height = LayoutParams.WRAP_CONTENT

        val ars = mkv.config.getArrayObj("数据")
        if (ars != null) {
            var s=0
            for(a in ars.datas){
                // The sixth item returns from onInit, because the layouts only provide the icon
                // ids v1 to v5.
                if(++s > 5)return
                if(a is EONObject){
                    // Looks up the icon view by resource name, "v1" for the first item, "v2" for
                    // the second, and so on.
                    val vid = findViewById<ImageView>(DimenUtils.getResId(context, "v$s", "id"))
                    Widget.loadImage(context, vid, a.str("图标","img:zhuye"),true)
                    val iSize = a.int("图标大小",15)
                    vid.layoutParams.width = DimenUtils.dp2px(iSize)
                    vid.layoutParams.height = DimenUtils.dp2px(iSize)

                    // Prefers "操作", falls back to "功能", and otherwise uses "".
                    funs.add(a.get("操作")?:(a.get("功能")?:""))
                } else {
                    funs.add("")
                }
            }
        }
        postInvalidate()
    }

    private fun isShow():Boolean{
        return visibility!=View.GONE
    }

    private fun show(){
        if(rootWidth>0 && bindBtn!=null){
            // Centres the bar under the bound button. For example, a button at x=500 with width
            // 100 and rootWidth 400 gives 500+50-200 = 350.
            val xx = ViewUtils.getX(bindBtn!!) + bindBtn!!.width / 2 - rootWidth / 2
            mRoot.x = xx
        }
        visibility = View.VISIBLE
    }

    fun move(motionEvent: MotionEvent,blockHeight:Float){
        if (!::mRoot.isInitialized) return
        // mx is the touch x measured from the bar's left edge. The absolute value of my, jx, is
        // compared against dp thresholds.
        val mx = motionEvent.rawX - ViewUtils.getX(mRoot)
        val my = motionEvent.y+blockHeight

        if (!isShow()) {
            if (abs(my) > DimenUtils.dp2px(25)) {
                show()
            }
        }
        if (!isShow()) return
        val jx = abs(my)
        when (type) {
            "A3" -> {
                when {
                    // A position exactly on 4 or 6 blocks matches no branch, so it selects 0. The
                    // centre zone needs a longer drag (40dp) than the sides (10dp).
                    mx < xblock * 4 && jx>DimenUtils.dp2px(10) -> {
                        //左
                        setSel(2)
                    }
                    mx > xblock * 4 && mx < xblock * 6 && jx> DimenUtils.dp2px(40) -> {
                        //中
                        setSel(1)
                    }
                    mx > xblock * 6 && jx>DimenUtils.dp2px(10) -> {
                        //右
                        setSel(3)
                    }
                    else -> {
                        setSel(0)
                    }
                }
            }
            "R2" -> {
                when {
                    mx > xblock * 6 && jx>DimenUtils.dp2px(10) -> {
                        setSel(2)
                    }
                    mx > xblock * 4 && mx < xblock * 6 && jx> DimenUtils.dp2px(40) -> {
                        setSel(1)
                    }
                    else -> {
                        setSel(0)
                    }
                }
            }
            "L2" -> {
                when {
                    mx < xblock * 4 && jx>DimenUtils.dp2px(10) -> {
                        //左上
                        setSel(2)
                    }
                    mx > xblock * 4 && mx < xblock * 6 && jx> DimenUtils.dp2px(40) -> {
                        setSel(1)
                    }
                    else -> {
                        setSel(0)
                    }
                }
            }
            "A5" -> {
                when {
                    mx > xblock * 4 && mx < xblock * 6 && jx>DimenUtils.dp2px(40) -> {
                        //中
                        setSel(1)
                    }
                    // Branch order decides overlaps. With x between 2 and 3 blocks and a drag of
                    // 45dp, this branch selects 4 before the zone-2 branch below is reached.
                    mx<xblock*3 && jx>DimenUtils.dp2px(10) && jx<DimenUtils.dp2px(55) -> {
                        setSel(4)
                    }
                    mx>xblock*2 && mx<xblock*4 && jx> DimenUtils.dp2px(40) -> {
                        //左
                        setSel(2)
                    }
                    mx > xblock * 6 && mx < xblock * 9 && jx> DimenUtils.dp2px(40) -> {
                        //右
                        setSel(3)
                    }
                    // Beyond 9 blocks, only this short-drag zone can match. A drag of 55dp or more
                    // there selects 0.
                    mx>xblock*7 && jx>DimenUtils.dp2px(10) && jx<DimenUtils.dp2px(55) -> {
                        setSel(5)
                    }
                    else -> {
                        setSel(0)
                    }
                }
            }
            "A1" -> {
                when {
                    jx > DimenUtils.dp2px(40) -> {
                        //上
                        setSel(1)
                    }
                    else -> {
                        setSel(0)
                    }
                }
            }
            else -> {
                // unknown style: onInit inflated the A1 layout, so select as A1
                setSel(if (jx > DimenUtils.dp2px(40)) 1 else 0)
            }
        }
    }

    /**
     * Index 1 runs funs[0]. An index of 0 or one past the list does nothing.
     */
    fun open(i:Int){
        if(i>0){
            runTask(funs.getOrNull(i-1) ?: return)
        }
    }

    /**
     * Hides all five highlight views and then shows only the one for value. Values outside 1..5
     * leave all of them hidden, and ids missing from the chosen layout are skipped through the
     * null result of v.
     */
    fun setSel(value: Int){
        sel = value
        v(R.id.v1x)?.visibility = View.GONE
        v(R.id.v2x)?.visibility = View.GONE
        v(R.id.v3x)?.visibility = View.GONE
        v(R.id.v4x)?.visibility = View.GONE
        v(R.id.v5x)?.visibility = View.GONE

        when (sel) {
            1 -> v(R.id.v1x)
            2 -> v(R.id.v2x)
            3 -> v(R.id.v3x)
            4 -> v(R.id.v4x)
            5 -> v(R.id.v5x)
            else -> null
        }?.visibility = View.VISIBLE
    }

    fun v(vid:Int):View?{
        return findViewById(vid)
    }


}
