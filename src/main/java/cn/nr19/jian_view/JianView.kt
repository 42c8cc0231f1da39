/*
 * Lets a script drive an Android view by named properties, functions and events. Calls to setPar
 * either write straight to the View (x, y, tag), post a change to the UI thread (visibility,
 * background, alpha), or only stage a value in ev. 刷新视图 later copies the staged padding, margins,
 * size, weight and gravity onto the View and its layout params. Back, lifecycle and refresh calls
 * walk down the view tree to descendant JianView children, and addListener wires click, long-press
 * and check listeners that run script nodes. Most methods cast this to View, so an implementer
 * that is not a View subclass throws ClassCastException.
 */
package cn.nr19.jian_view

import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.iterator
import cn.obsavan.toolutils.utils.ContextUtils
import cn.obsavan.utils.DimenUtils
import cn.nr19.jian.Jian
import cn.nr19.jian.exception.ParserException
import cn.nr19.jian.`object`.JianLei2
import cn.nr19.jian.`object`.JianLeiApi
import cn.nr19.jian.`object`.JianViewObject
import cn.nr19.jian.`object`.annotation.JianFun
import cn.nr19.jian.`object`.annotation.JianParName
import cn.nr19.jian.`object`.annotation.JianVar
import cn.nr19.jian.token.J2Node
import cn.nr19.jian.token.NULL
import cn.nr19.jian_view.utils.JianViewUtils
import com.blankj.utilcode.util.ThreadUtils
import com.tugoubutu.liulanqi.R

interface JianView: JianViewObject {

    fun getTypeName():String

    /**
     * 在UI线程执行回调
     */
    fun runOnView(callback: ()->Unit){
        // ThreadUtils runs the callback directly when already on the main thread and posts it
        // otherwise, so callers may come from any thread.
        ThreadUtils.runOnUiThread(callback)
    }

    fun asView():View = this as View

    fun v():View = asView()

    /** 同 runOnView */
    fun ul(action: ()->Unit) = runOnView(action)

    /**
     * 容器初始化完毕回调
     */
    fun onLoad(callback: ((Int) -> Unit)?){
        // The default reports 100 at once; a null callback is ignored.
        callback?.invoke(100)
    }

    /**
     * 设置属性
     */
    override fun setPar(name:String, value:Any): Any? {
        // Every recognised name returns a non-null "", and pFun relies on that to treat a
        // one-argument unknown function as a property set. Unrecognised names go to super.setPar.
        when(name){
            "x"->{
                (this as View).x = JianViewUtils.toFloat(value)
                return ""
            }
            "y"->{
                (this as View).y = JianViewUtils.toFloat(value)
                return ""
            }
            "z"->{
                // "z" and "权重" both write ev.z, which 刷新视图 uses as the LinearLayout weight.
                // value.toString().toFloat() throws NumberFormatException on non-numeric text.
                ev.z = value.toString().toFloat()
                return ""
            }
            "标识"->{
                (this as View).setTag(R.id.ID, Jian.toDisplayText(value))
                return ""
            }
            "内距"->{
                // Replaces the whole map. The single-side keys below overwrite one entry each,
                // with index 0..3 meaning left, top, right, bottom, as read by setPadding in 刷新视图.
                ev.paddings = JianViewUtils.splitToIntMap(value)
                return ""
            }
            "可视"->{
                runOnView {
                    // "透明" gives INVISIBLE. A Number gives GONE only when its text is exactly "0",
                    // so Int 0 is GONE but Double 0.0 ("0.0") is VISIBLE. An empty String or false
                    // gives GONE, and any other value gives VISIBLE.
                    asView().visibility = if(value == "透明") View.INVISIBLE else {
                        if(value is Number){
                            if(value.toString() == "0") View.GONE else View.VISIBLE
                        }else if(value is String){
                            if(value.isNotEmpty()) View.VISIBLE else View.GONE
                        }else if(value is Boolean){
                            if(value) View.VISIBLE else View.GONE
                        }else View.VISIBLE
                    }
                }
                return ""
            }
            "外距"->{
                ev.margin = JianViewUtils.splitToIntMap(value)
                return ""
            }
            "左边"->{
                (this as View).x =  JianViewUtils.toFloat(value)
                return ""
            }
            "权重"->{
                ev.z = value.toString().toFloat()
                return ""
            }

            "背景"->{
                runOnView{
                    // While ev.isSelView is set the background is left alone, so the selection
                    // colour from setEditer2Sel is not overwritten.
                    if(!ev.isSelView){
                        if(value =="水波纹"){
                            ContextUtils.setRippleBackground(this as View)
                        }else {
                            (this as View).setBackgroundColor(JianViewUtils.toPixel(value))
                        }
                    }
                }
                return ""
            }
            "顶边"->{
                (this as View).y =  JianViewUtils.toFloat(value)
                return ""
            }
            "上内距"->{
                // Values are dp converted to px, so 上内距 = 8 stores dp2px(8) as the top padding.
                // Like the other ev-only keys, this takes effect only at the next 刷新视图.
                ev.paddings[1] = DimenUtils.dp2px(JianViewUtils.toInt(value))
                return ""
            }
            "下内距"->{
                ev.paddings[3] = DimenUtils.dp2px(JianViewUtils.toInt(value))
                return ""
            }
            "上间距"->{
                ev.margin[1] = DimenUtils.dp2px(JianViewUtils.toInt(value))
                return ""
            }
            "下间距"->{
                ev.margin[3] = DimenUtils.dp2px(JianViewUtils.toInt(value))
                return ""
            }
            "右内距"->{
                ev.paddings[2] = DimenUtils.dp2px(JianViewUtils.toInt(value))
                return ""
            }
            "右间距"->{
                ev.margin[2] = DimenUtils.dp2px(JianViewUtils.toInt(value))
                return ""
            }
            "左内距"->{
                ev.paddings[0] = DimenUtils.dp2px(JianViewUtils.toInt(value))
                return ""
            }
            "左间距"->{
                ev.margin[0] = DimenUtils.dp2px(JianViewUtils.toInt(value))
                return ""
            }
            "透明度"->{
                runOnView {
                    // The value is a transparency percentage: 0 gives alpha 1, 25 gives 0.75, 100
                    // gives 0. getPar for the same name converts back with 100 * (1 - alpha).
                    asView().alpha = if(JianViewUtils.toInt(value) == 0) 1f else 1f-( JianViewUtils.toFloat(value)/100 )
                }
                return ""
            }
            "最大宽度" ->{
                ev.maxWidth = DimenUtils.dp2px(JianViewUtils.toInt( value))
                return ""
            }
            "最大高度" ->{
                ev.maxHeight = DimenUtils.dp2px(JianViewUtils.toInt( value))
                return ""
            }

            "最小宽度" ->{
                ev.minWidth = DimenUtils.dp2px(JianViewUtils.toInt( value))
                return ""
            }
            "最小高度" ->{
                ev.minHieght = DimenUtils.dp2px(JianViewUtils.toInt( value))
                return ""
            }
            "面板重力", "面板对齐"->{
                // Unlike the other staged values, this one is written on the UI thread. It is
                // applied by 刷新视图 only when it is not -1.
                ThreadUtils.runOnUiThread {
                    ev.lpGravity = JianViewUtils.toGravity(value.toString())
                }
                return ""
            }
            else -> return super.setPar(name, value)
        }
    }



    /**
     * 获取属性内容
     */
    override fun getPar(name:String, api: JianLeiApi?): Any{
        when(name){

            "最大宽度" -> return ev.maxWidth
            "最大高度" -> return ev.maxHeight
            "最少宽度" -> return ev.minWidth
            "最少高度" -> return ev.minHieght
            "透明度" ->return 100f * (1f - asView().alpha)
            "可视"-> return asView().visibility == View.VISIBLE

            "左边"->return (this as View).x
            "顶边"->return (this as View).y
            "数据类型"-> return getTypeName()

            "权重"->return ev.z
            "面板对齐"->return ev.lpGravity
            "面板重力"->return ev.lpGravity
            "标识"-> return ((this as View).getTag(R.id.ID) ?: "").toString()
            else ->{
                // If super.getPar has nothing for the name, the name is taken as a child tag.
                // NULL() is returned when no child matches, so the caller never gets a Kotlin
                // null.
                var re = super.getPar(name, api)
                if(re == null){
                    re = 取子视图(name) ?: NULL()
                }
                return re
            }
        }
    }

    /**
     * The no-argument form also refreshes JianView children and always returns true.
     */
    @JianFun
    fun 刷新视图():Boolean{ 刷新视图(true); return true }

    @JianFun
    override fun 刷新视图(@JianParName(name = "是否刷新子视图") 刷新子视图: Boolean) {
        // The whole body runs on the UI thread. It applies padding, then margins, size, weight and
        // gravity to the existing layout params, then refreshes children, and finally asks the
        // parent to lay out again so the edited params are measured.
        runOnView {
            if(this is View){
                runOnView { (this as View).requestLayout() }
            }
            val view: View = this as View
            view.setPadding(ev.paddings[0] ?:0, ev.paddings[1] ?:0, ev.paddings[2] ?:0, ev.paddings[3] ?:0)
            val layoutParams = (this as View).layoutParams
            if(layoutParams is ViewGroup.MarginLayoutParams) {
                // Only sides that have a staged value are written, so an unset side keeps its
                // current margin.
                ev.margin[0]?.let {
                    layoutParams.leftMargin = it
                }

                ev.margin[1]?.let {
                    layoutParams.topMargin = it
                }
                ev.margin[2]?.let {
                    layoutParams.rightMargin = it
                }
                ev.margin[3]?.let {
                    layoutParams.bottomMargin = it
                }
                // Width and height are overwritten on every refresh, so ev.width and ev.height
                // must already hold px or a LayoutParams constant.
                layoutParams.width = ev.width
                layoutParams.height = ev.height
            }
            // With weight, the size along the parent's orientation is zeroed so the weight decides
            // it. For example, in a horizontal LinearLayout with z = 1, width becomes 0 and weight
            // becomes 1.
            if(ev.z > 0){
                if(layoutParams is LinearLayout.LayoutParams){
                    val p = (this as View).parent
                    if(p is LinearLayout){
                        if(p.orientation == LinearLayout.HORIZONTAL){
                            layoutParams.width = 0
                        }else{
                            layoutParams.height = 0
                        }
                    }
                    layoutParams.weight = ev.z
                }
            }

            if(ev.lpGravity != -1){
                if(layoutParams is FrameLayout.LayoutParams){
                    layoutParams.gravity = ev.lpGravity
                }else if(layoutParams is LinearLayout.LayoutParams){
                    layoutParams.gravity = ev.lpGravity
                }
            }
            if(刷新子视图) {
                if (this is ViewGroup) {
                    // Only direct JianView children are called, and each child's own refresh
                    // recurses further. Descendants under a plain ViewGroup child are not reached.
                    for (it in this) {
                        if (it is JianView) {
                            it.刷新视图()
                        }
                    }
                }
            }

            (this as View).postInvalidate()
            val parent = (this as View).parent
            // The layout params were changed in place, so the parent must re-measure for them to
            // take effect.
            parent?.requestLayout()
        }
    }

    /**
     * 根据标识寻找子视图
     */
    fun 取子视图(v: ViewGroup, key: String): JianViewObject? {
        // Depth-first, pre-order search: the first match in child order wins, and a matching view
        // is not searched further. The tag is compared with equals against the String key. A
        // matching view that is not a JianViewObject makes the cast throw.
        for (it in v){
            if(it.getTag(R.id.ID) == key){
                return it as JianViewObject
            }else if(it is ViewGroup){
                val re = 取子视图(it, key)
                if(re != null){
                    return re
                }
            }
        }
        return null
    }

    @JianFun
    override fun 取子视图(name:String):JianViewObject?{
        // The view's own tag is checked before its descendants.
        if(this is View) {
            if (this.getTag(R.id.ID) == name) {
                return this
            }
        }
        if(this is ViewGroup) {
            return 取子视图(this, name)
        }
        return null
    }

    override fun 添加视图(view: JianViewObject) {
        // Views that accept children must override this.
        throw ParserException("${getTypeName()} 不支持添加子视图", 0)
    }

    @JianVar
    fun 宽度():Int{
        // Sizes are stored in px. Positive values are converted between dp and px, while zero and
        // negative values pass through unchanged, so -1 and -2 keep their ViewGroup.LayoutParams
        // meanings of MATCH_PARENT and WRAP_CONTENT.
        return if(ev.width>0) DimenUtils.px2dp(ev.width) else ev.width
    }

    @JianFun
    fun 宽度(@JianParName(name = "宽度") 宽度:Int){
        ev.width = if(宽度> 0) DimenUtils.dp2px(宽度) else 宽度
    }

    @JianVar
    fun 高度():Int{
        return if(ev.height>0) DimenUtils.px2dp(ev.height) else ev.height
    }

    @JianFun
    fun 高度(@JianParName(name = "高度") 高度:Int){
        ev.height = if(高度> 0) DimenUtils.dp2px(高度) else 高度
    }

    @JianVar
    fun 标识():String{
        return ((this as View).getTag(R.id.ID) ?: "").toString()
    }

    @JianFun
    fun 标识(@JianParName(name = "标识") id:String){
        (this as View).setTag(R.id.ID, id.toString())
    }

    /**
     * 处理back事件
     */
    override fun onBack(): Boolean {
        // The view's own handler runs first, then descendants depth-first; the walk stops at the
        // first that returns true.
        if (super.onBack()) {
            return true
        }
        if (this is ViewGroup) {
            return dispatchBack(this)
        }
        return false
    }

    /**
     * A JianView child handles its own subtree through its own onBack, so the walk recurses only
     * into plain ViewGroups.
     */
    private fun dispatchBack(group: ViewGroup):Boolean{
        for(i in 0 until group.childCount){
            val child = group.getChildAt(i)
            if (child is JianView) {
                if (child.onBack()) {
                    return true
                }
            }else if(child is ViewGroup){
                if(dispatchBack(child)){
                    return true
                }
            }
        }
        return false
    }

    override fun onPause() {
        super.onPause()
        if (this is ViewGroup) {
            pauseChildren(this)
        }
    }

    override fun onResume() {
        super.onResume()
        if (this is ViewGroup) {
            resumeChildren(this)
        }
    }

    override fun onStart() {
        super.onStart()
        if (this is ViewGroup) {
            startChildren(this)
        }
    }

    override fun onKill() {
        super.onKill()
        if(this is ViewGroup){
            killChildren(this)
        }
    }

    /**
     * The same walk is used for start, pause, resume and kill. A JianView child is called and
     * forwards the event itself; a plain ViewGroup is searched for nested JianView children.
     */
    private fun startChildren(group: ViewGroup){
        for(i in 0 until group.childCount){
            val child = group.getChildAt(i)
            if (child is JianView) {
                child.onStart()
            }else if(child is ViewGroup){
                startChildren(child)
            }
        }
    }

    private fun pauseChildren(group: ViewGroup){
        for(i in 0 until group.childCount){
            val child = group.getChildAt(i)
            if (child is JianView) {
                child.onPause()
            }else if(child is ViewGroup){
                pauseChildren(child)
            }
        }
    }

    private fun resumeChildren(group: ViewGroup){
        for(i in 0 until group.childCount){
            val child = group.getChildAt(i)
            if (child is JianView) {
                child.onResume()
            }else if(child is ViewGroup){
                resumeChildren(child)
            }
        }
    }

    private fun killChildren(group: ViewGroup){
        for(i in 0 until group.childCount){
            val child = group.getChildAt(i)
            if (child is JianView) {
                child.onKill()
            }else if(child is ViewGroup){
                killChildren(child)
            }
        }
    }

    @JianFun
    override fun 重力(@JianParName(name = "重力") s:String){
        // Views that are not TextViews ignore this call.
        if(this is TextView){
            runOnView {
                (this as TextView).gravity = JianViewUtils.toGravity(s)
            }
        }
    }

    fun setEditer2Sel(selected: Boolean)
    {
        // The flag is set before the colour so that a later 背景 setPar cannot replace the
        // highlight. On deselection the recorded 背景 from ev.attrs is reapplied, or an empty string
        // when none was recorded.
        ev.isSelView = selected
        if(selected)
        {
            (this as View).setBackgroundColor(JianViewUtils.toPixel("#FF3D6AB7"))
        }
        else
        {
            val p = ev.attrs["背景"]
            setPar("背景", p?:"" )
        }
    }

    override fun pFun(data:JianLeiApi, name:String, pars: List<Any>): Any?{
        // When the named function fails and exactly one argument was given, the call is retried as
        // a property set. The original exception is rethrown if there are more arguments or setPar
        // returns null.
        try {
            return super.pFun(data, name, pars)
        }catch (e:Exception){
            if(pars.size == 1){
                return setPar(name, pars[0]) ?: throw e
            }
            throw e
        }
    }

    /**
     * Every recorded attribute is reapplied first, so the staged values are in place before
     * 刷新视图(true) copies them onto this view and its children.
     */
    fun repar(){
        for(it in ev.attrs){
            setPar(it.key, it.value)
        }
        刷新视图(true)
    }

    override fun addListener(name: String, j2: J2Node, data: JianLeiApi){
        when(name){
            "点击"->{
                runOnView {
                    (this as View).isClickable = true
                    (this as View).setOnClickListener { v ->
                        if(System.currentTimeMillis() - ev.onLongclickTime > 1000){
                            Jian.runNode(j2, JianLei2(data, DimenUtils.viewX(v!!), DimenUtils.viewY(v)))
                        }
                    }
                }
            }
            "长按"->{
                runOnView {
                    (this as View).isLongClickable = true
                    (this as View).setOnLongClickListener { v ->
                        data.setConf("x",DimenUtils.viewX(v!!))
                        data.setConf("y",DimenUtils.viewY(v))
                        Jian.runNode(j2, JianLei2(data))

                        ev.onLongclickTime = System.currentTimeMillis()
                        true
                    }
                }
            }
            "选中"->{
                runOnView {
                    // Only a CompoundButton gets this listener. The new checked state is passed to
                    // the node as its single argument.
                    if(this is CompoundButton) {
                        (this as CompoundButton).setOnCheckedChangeListener { button, checked ->
                            data.setConf("x",DimenUtils.viewX(button!!))
                            data.setConf("y",DimenUtils.viewY(button))
                            Jian.runNode(j2, JianLei2(data, j2, arrayOf(checked)))
                        }
                    }
                }
            }
        }
        // super.addListener is called for every name, including the three handled above.
        super.addListener(name, j2, data)
    }

}
