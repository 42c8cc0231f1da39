/*
 * Builds a touch-driven navigation overlay from a script-declared style, icon list and actions,
 * then tracks a drag to highlight one of up to five targets. onInit runs on the main thread. It
 * reads 属性/样式 and 宽度 to inflate and size one of five layouts, fills icons v1..v5 from 数据 and
 * collects each entry's action node into funs. Callers pass drag events to move, which reveals the
 * view once the vertical travel passes 25dp and sets sel from the travel and from which tenth of
 * the width x falls in. sel toggles the matching v1x..v5x highlight, and open runs a collected
 * action by its 1-based index.
 */
package cn.obsavan.extend.studio.mk._theme.touchNav

import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.utils.Widget
import cn.obsavan.extend.studio.mk.MKV
import cn.obsavan.extend.studio.mk.MkContext
import cn.obsavan.utils.DpUtils
import cn.obsavan.utils.ViewPositions
import cn.nr19.jian.`object`.EON
import cn.nr19.jian.`object`.JianLeiApi
import cn.nr19.jian.`object`.JianViewObject
import cn.nr19.jian.`object`.JianViewObjectData
import cn.nr19.jian.`object`.annotation.JianEvent
import cn.nr19.jian.`object`.annotation.JianFun
import cn.nr19.jian.`object`.annotation.JianParName
import cn.nr19.jian.`object`.annotation.JianVar
import cn.nr19.jian.token.ARRNode
import cn.nr19.jian.token.EONNode
import cn.nr19.jian.token.J2Node
import cn.nr19.jian.token.Node
import com.tugoubutu.liulanqi.R
import kotlin.math.abs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@SuppressLint("ViewConstructor")
class QvTouchNav(
    context: Context,
    override val mkv: MkContext,
): FrameLayout(context), MKV {

    override fun eonPaserStopListener(): () -> Boolean {
        return super.eonPaserStopListener()
    }

    override fun startParser(api: JianLeiApi, node: ARRNode, callBack: MKV.LoadCallback) {
        super.startParser(api, node, callBack)
    }

    override fun startParser2(api: JianLeiApi, node: ARRNode, callBack: MKV.LoadCallback) {
        super.startParser2(api, node, callBack)
    }

    override suspend fun startParser3View(api: JianLeiApi, node: ARRNode): EON? {
        return super.startParser3View(api, node)
    }

    override fun pFun(api: JianLeiApi, Value: String, pars: List<Any>): Any? {
        return super.pFun(api, Value, pars)
    }

    override fun addListener(call: String, nod: J2Node, api: JianLeiApi) {
        super.addListener(call, nod, api)
    }

    /**
     * The touch coordinates are dropped; only the node and variables reach the default runEvent.
     */
    override fun runEvent(nod: Node?, x:Float, y:Float, vars: LinkedHashMap<String, String>) {
        super.runEvent(nod, vars)
    }

    override fun runTask(nod: cn.nr19.jian.token.Node, api: JianLeiApi): Any? {
        return super.runTask(nod, api)
    }

    override fun runTask(nod: cn.nr19.jian.token.Node, vars: LinkedHashMap<String,String>?, x:Float, y:Float) {
        super.runTask(nod, vars,x,y)
    }

    /**
     * No record is kept for this module, and ininRecord ignores what it is given.
     */
    override val record: EON?
        get() = null


    override val typeName: String
        get() = "手势导航模块"

    override fun load(callBack: MKV.LoadCallback){
        super.load(callBack)
    }

    override fun ininRecord(eon: EON?) {
    }

    override fun getLoadErrorView(msg: String?): View {
        return super.getLoadErrorView(msg)
    }

    override fun getPar(Value: String, api: JianLeiApi?): Any {
        return super.getPar(Value, api)
    }

    override fun setPar(name: String, value: Any): Any? {
        return super.setPar(name, value)
    }

    override var ev = JianViewObjectData()

    override suspend fun onInit(superIsScroll: Boolean) {
        withContext(Dispatchers.Main) {
            // Without 属性 or 样式 this returns before mRoot is assigned, so a later move() returns
            // without doing anything.
            val node = mkv.jian.getEONObj("属性") ?: return@withContext
            val ss = node.getStr("样式") ?: return@withContext
            // An unknown style falls back to A1 for both type and the inflated layout.
            type = if (ss in arrayOf("A1", "A3", "A5", "L2", "R2")) ss else "A1"

            mRoot = when (ss) {
                "A1" -> View.inflate(context, R.layout.kz_mk_nav2_a1, null)
                "A3" -> View.inflate(context, R.layout.kz_mk_nav2_a3, null)
                "A5" -> View.inflate(context, R.layout.kz_mk_nav2_a5, null)
                "L2" -> View.inflate(context, R.layout.kz_mk_nav2_l2, null)
                "R2" -> View.inflate(context, R.layout.kz_mk_nav2_r2, null)
                else -> View.inflate(context, R.layout.kz_mk_nav2_a1, null)
            }
            // 宽度 is in dp; -1 means unset and stays -1, which the layout params below treat as
            // MATCH_PARENT.
            rootWidth = node.int("宽度",-1)
            if (rootWidth != -1) {
                rootWidth = DpUtils.dp2px(rootWidth)
            }
            // 未设置宽度时按屏幕宽度分块
            xblock = (if (rootWidth != -1) rootWidth else AppData.screenWidth) / 10

            addView(mRoot)
            (mRoot.layoutParams as FrameLayout.LayoutParams).apply {
                // Only an unset width is centred; with an explicit width, show may shift the view
                // under bindBtn instead. Height -2 is WRAP_CONTENT.
                if (rootWidth == -1)
                    gravity = Gravity.CENTER_HORIZONTAL
                width = rootWidth
                height = -2
            }


            val arr = mkv.jian.getArrayObj("数据")
            if (arr != null) {
                // i counts every array entry, not just EONNode ones, so a non-object entry leaves
                // its slot untouched. A sixth entry returns from the whole block, so requestLayout
                // below runs only when there are at most five entries.
                var i = 1
                for (e in arr.datas) {
                    if (i > 5)
                        return@withContext
                    if (e is EONNode){
                        // Icons are found by resource name v1..v5 in the inflated layout; the !!
                        // throws if that id is absent.
                        val img = findViewById<ImageView>(
                            context.resources.getIdentifier("v$i","id",context.packageName)
                        )
                        Widget.loadImage(context,img!!,e.str("图标","img:zhuye"),true)

                        val size2 = e.int("图标大小",15)
                        img.layoutParams.width = DpUtils.dp2px(size2)
                        img.layoutParams.height = DpUtils.dp2px(size2)
                        // 操作 takes precedence over 功能. Entries with neither add nothing, so funs
                        // follows the order of entries that have an action rather than slot
                        // numbers.
                        val call = e.get("操作")?:e.get("功能")
                        if (call!=null)
                        funs.add(call)
                    }

                    i++
                }
            }

            requestLayout()
        }
    }

    /**
     * Forwards to the one-argument form, which does nothing here.
     */
    override suspend fun onInitView(eon: EON?, superIsScroll: Boolean) {
        onInitView(eon)
    }

    override fun onInitView(eon: EON?) {
    }

    val funs = arrayListOf<Node>()

    /**
     * Value is 1-based, like sel; zero, negatives and values past funs.size do nothing.
     */
    fun open(Value: Int){
        if (Value<=0) return
        if (funs.size<Value) return
        val call = funs[Value-1]?:return
        runTask(call,mkv.api)
    }

    lateinit var mRoot: View

    /**
     * x is the raw screen x minus mRoot's position from ViewPositions.getX, so the bands are
     * relative to the nav view; tty is added to the event y to give the vertical travel.
     */
    fun move(call: MotionEvent,tty:Float){
        if (!::mRoot.isInitialized) return
        val x = call.rawX - ViewPositions.getX(mRoot).toFloat()
        val y =  call.y  + tty

        // Until the drag exceeds 25dp vertically in either direction, the view stays hidden and no
        // target is chosen.
        if (!isShow())
            if (abs(y)> DpUtils.dp2px(25))
                show()

        if (!isShow())
            return
        val ys = abs(y)
        sel = when(type){
            "A1"->{

                 // A1 has one target: more than 40dp of travel selects 1, less clears the
                 // selection.
                 if ( ys >  DpUtils.dp2px(40))
                     1
                 else 0
            }
            "R2"->{
                // x exactly on 4 or 6 blocks falls in no band and gives 0.
                if (x>xblock*6 && ys >  DpUtils.dp2px(10)){
                    2
                }else if (x>xblock*4 && x<xblock*6 && ys >  DpUtils.dp2px(40)){
                    1
                }else
                    0
            }
            "L2"->{
                // Mirror of R2, with target 2 in the left four tenths.
                if (x<xblock*4 && ys >  DpUtils.dp2px(10) ){
                    2
                }else if (x>xblock*4 && x<xblock*6 && ys >  DpUtils.dp2px(40)){
                    1
                }else
                    0
            }
            "A3"->{
                //左
                if (x<xblock*4 && ys >  DpUtils.dp2px(10) ){
                    // With xblock 108: x 300 and ys 20dp gives 2, x 500 needs over 40dp for 1, and
                    // x 700 with 20dp gives 3.
                    2
                }//上
                else if (x>xblock*4 && x<xblock*6 && ys >  DpUtils.dp2px(40)){
                    1
                }//右
                else if (x>xblock*6 && ys >  DpUtils.dp2px(10) ){
                    3
                }else
                    0
            }
            "A5"->{
                //中
                if (x>xblock*4 && x<xblock*6 && ys >  DpUtils.dp2px(40)){
                    1
                }//左
                else if (x<xblock*3 && ys >  DpUtils.dp2px(10) && ys < DpUtils.dp2px(55)){
                    // Side targets 4 and 5 count only between 10dp and 55dp. Past 55dp, an x
                    // between 2 and 3 blocks falls through to target 2, and an x below 2 blocks
                    // gives 0.
                    4
                }//左上
                else if (x>xblock*2 && x<xblock*4 && ys >  DpUtils.dp2px(40)){
                    2
                }//右上
                else if (x>xblock*6 && x<xblock*9 && ys >  DpUtils.dp2px(40)){
                    3
                }//右
                else if (x>xblock*7 &&  ys >  DpUtils.dp2px(10) && ys < DpUtils.dp2px(55)){
                    // Between 7 and 9 blocks with 40 to 55dp of travel, target 3 wins because it
                    // is tested first.
                    5
                }else
                    0
            }
            else -> {
                // This inflates A1 straight into this view and leaves sel unchanged.
                mRoot = View.inflate(context, R.layout.kz_mk_nav2_a1,this)
                return
            }

        }
    }

    var type = ""

    /**
     * Every assignment hides all five highlights first, so at most one is visible; 0 or any other
     * number leaves them all hidden.
     */
    var sel = 0
        set(value) {
            field = value

            v(R.id.v1x)?.visibility = View.GONE
            v(R.id.v2x)?.visibility = View.GONE
            v(R.id.v3x)?.visibility = View.GONE
            v(R.id.v4x)?.visibility = View.GONE
            v(R.id.v5x)?.visibility = View.GONE
            when(value) {
                1-> v(R.id.v1x)?.visibility = View.VISIBLE
                2-> v(R.id.v2x)?.visibility = View.VISIBLE
                3-> v(R.id.v3x)?.visibility = View.VISIBLE
                4-> v(R.id.v4x)?.visibility = View.VISIBLE
                5-> v(R.id.v5x)?.visibility = View.VISIBLE
                else-> return
            }
        }

    fun v(id: Int): View? {
        return findViewById(id)
    }

    /**
     * One tenth of the width that move compares x against. A 1080px screen with no 宽度 gives 108,
     * so the middle band for target 1 is 432 to 648px.
     */
    private var xblock = AppData.screenWidth / 10
    var rootWidth = 0

    /**
     * Anything but GONE counts as shown, so INVISIBLE also lets move choose targets.
     */
    private fun isShow(): Boolean {
        return visibility != View.GONE
    }
    private fun show(){
        // Only with an explicit width and a bound button is mRoot centred on the button. A button
        // at x 500 and width 100 with rootWidth 300 gives 500 + 50 - 150 = 400.
        if (rootWidth>0 && bindBtn!=null){
            val x = ViewPositions.getX(bindBtn!!) + bindBtn!!.width / 2 - rootWidth / 2
            mRoot.x =x
        }
        visibility = View.VISIBLE
    }
    /**
     * Set through bindBtnView and read only by show.
     */
    var bindBtn:View? = null
    fun bindBtnView(view: View){
        bindBtn = view
    }

    @JianEvent
    override fun 点击() {
        super.点击()
    }

    @JianEvent
    override fun 长按() {
        super.长按()
    }

    @JianVar
    override fun 宽度(): Int {
        return super.宽度()
    }
    @JianVar
    override fun 高度(): Int {
        return super.高度()
    }
    @JianVar
    override fun 标识(): String {
        return super.标识()
    }
    /**
     * Refreshes child views too and always reports true.
     */
    @JianFun
    override fun 刷新视图(): Boolean {
        刷新视图(true)
        return true
    }
    @JianFun
    override fun 刷新视图(@JianParName(name="是否刷新子视图") z:Boolean){
        super.刷新视图(z)
    }
    @JianFun
    override fun 取子视图(jid: String): JianViewObject? {
        return super.取子视图(jid)
    }
    override fun 取子视图(view: ViewGroup, jid: String): JianViewObject? {
        return super.取子视图(view, jid)
    }
    @JianFun
    override fun 宽度(@JianParName(name="宽度") w:Int){
        super.宽度(w)
    }
    @JianFun
    override fun 高度(@JianParName(name="高度") name: Int) {
        super.高度(name)
    }
    @JianFun
    override fun 标识(@JianParName(name="标识") jid:String) {
        super.标识(jid)
    }
    @JianFun
    override fun 重力(@JianParName(name="重力") jian:String) {
        super.重力(jian)
    }
    @JianFun
    override fun 可视(jian: Boolean): Any {
        return super.可视(jian)
    }
    @JianFun(notes = "设置对齐方式，请输入以下文本：居中、垂直居中、水平居中、左上、右上、左下、右下、中左、中上、中下、中右")
    override fun 对齐(name: String) {
        super.对齐(name)
    }



    override fun onAddView(view: View) {
    }
}
