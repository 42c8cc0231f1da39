/*
 * A vertical editor list of JianTag rows, with a fixed "+" button kept as the last child. loadData
 * clears the layout, adds the button, then inserts one row per item in front of it; collectData
 * reads the rows back, in display order, into a new JianTagData. nData is the scope shared with
 * every row and with the selection dialog, and userAddLine refreshes it from collectData before
 * the dialog opens. scheduleUpdate restarts upTimer unless initIng is set, so loading makes one
 * update at its end instead of one per row.
 */
package cn.obsavan.apps.extend.e3.edit.jian.jianview

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import cn.obsavan.apps.App
import cn.obsavan.apps.extend.e3.edit.jian.JianTagListener
import cn.obsavan.apps.extend.e3.edit.jian.KrJianObjSelDialogUtils
import cn.obsavan.apps.extend.e3.edit.jian.jianview.tag.JianTag
import cn.obsavan.apps.utils.KeyboardUtils
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.utils.DpUtils
import cn.obsavan.toolutils.HandlerTimer

import com.tugoubutu.liulanqi.R

import androidx.core.view.children

import cn.obsavan.apps.extend.e3.eobj.JianParser

import cn.obsavan.apps.extend.e3.eobj.SuperData

import cn.obsavan.apps.extend.e3.eobj.BlankItem
import cn.obsavan.apps.extend.e3.eobj.InheritDef
import cn.obsavan.apps.extend.e3.eobj.EnFun
import cn.obsavan.apps.extend.e3.eobj.JianObj2
import cn.obsavan.apps.extend.e3.eobj.JianObjRef
import cn.obsavan.apps.extend.e3.eobj.JianTagData

class JianView @JvmOverloads constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int=defaultValue) : LinearLayout(context,null,defStyleAttr) {
    companion object{
        const val defaultValue = 0
    }

    var listener: JianTagListener?=null

    /**
     * Picks the dialog mode in userAddLine: 1 when true, 0 otherwise.
     */
    var mainClass = false
    /**
     * True only while loadData runs, so each scheduleUpdate in that time does nothing.
     */
    var initIng = false

    /**
     * Its parent comes from loadData's superData, or is replaced by a new SuperData in loadFile.
     */
    val nData = SuperData()

    init {
        setBackgroundResource(R.color.back)
        orientation = VERTICAL

    }

    /**
     * listener must be set here before userAddLine or add run, since both dereference it with !!.
     */
    fun loadData(mData: JianTagData?, listener: JianTagListener, superData: SuperData?) {
        initIng = true
        removeAllViews()

        // "+" button, always kept as the last child
        val btn = TextView(context)
        btn.setTextColor(App.getColor(R.color.text))
        btn.text = "+"
        btn.gravity = Gravity.CENTER
        btn.setBackgroundResource(R.drawable.btn_kr_jian_r2)
        val lc = ViewGroup.MarginLayoutParams(DpUtils.dp2px(60),DpUtils.dp2px(25))
        lc.topMargin = DpUtils.dp2px(10)
        lc.bottomMargin = DpUtils.dp2px(10)
        lc.leftMargin = DpUtils.dp2px(10)
        lc.rightMargin = DpUtils.dp2px(10)
        btn.layoutParams = lc
        btn.setOnClickListener { userAddLine(it,-1) }
        super.addView(btn)
        scheduleUpdate()
        // A null superData keeps whatever parent nData already had.
        if(superData!=null)
            nData.parent = superData

        this.listener = listener
        // Position -1 puts each item just before the button, so items keep their input order.
        mData?.items?.forEach {
            add(-1,it)
        }
        initIng = false
        scheduleUpdate()
    }

    /**
     * The "+" button is not a JianTag, so it is skipped; a row without a data view adds a
     * BlankItem.
     */
    fun collectData(): JianTagData {
        val data = JianTagData()
        children.forEach {
            if(it is JianTag) {
            val d = it.dataView?.getObjOrDefault() ?: BlankItem()
            // references whose target already has a parent are not stored
            if(d !is JianObjRef || d.obj!!.parent == null)
                data.items.add(d)
            }
        }
        return data
    }

    /**
     * Every call replaces nData.parent with an empty SuperData, dropping functions from an earlier
     * call. Only "插件" fills it; the ".jian" and "线性面板" branches leave it empty.
     */
    fun loadFile(inheritDef: InheritDef) {
        nData.parent = SuperData()
        when {
            (inheritDef.name.endsWith(".jian",true)) -> {
            }
            inheritDef.name == "插件" -> {
                val fList = nData.parent!!.functions

                // Parsed functions go into this map first, so a repeated name keeps its last
                // content, and that content replaces any entry with the same name in fList.
                val map = HashMap<String,String>()

                val mData = JianParser().parse("""
                    /* @地址  欲加载的地址
                        @返回 逻辑 默认返回假不拦截，返回真则表示不允许加载该页面 */
                    功能 开始加载(地址:文本){}
                    功能 页面创建完毕(页面:页面){}
                    功能 页面销毁(页面:页面){}
                    功能 页面暂停(页面:页面){}
                    功能 页面恢复(页面:页面){}
                    
                     /*
                        页面开始加载内容了
                    */
                    功能 加载开始(页面:页面){}
                    
                     /*
                        @页面 页面加载到内容了，如果是网页脚本，这个时候也适合注入了
                    */
                    功能 加载到内容(页面:页面){}
                    
                    
                    功能 加载完毕(页面:页面){}
                    
                     /*
                        @进度 0 ~ 100
                    */
                    功能 加载进度改变(页面:页面，进度：整数){}
                    
                    /*
                       一般情况下不建议监听这个参数，要经过这个函数才会继续加载页面内容，操作不当网页加载比2G时代都慢
                       页面：页面。开始执行加载资源的页面
                       地址：字符串。欲加载的资源地址
                       返回：逻辑型。是否拦截，返回真则拦截，默认假不拦截
                    */
                    功能 开始加载资源(页面:页面，地址:文本){}
                    
                    /**
                      如果要判断资源文件的，建议在这里判断，这里对页面加载速度影响不大。
                    */
                    功能 加载到资源(页面:页面，地址:文本){}
                """.trimIndent())
                mData?.items?.forEach {
                    when(it) {
                        is EnFun -> {
                            map[it.name] = it.content
                        }
                    }
                }
                fList.putAll(map)
            }
            inheritDef.name == "线性面板" -> {

            }
            else -> {

            }
        }
    }

    /**
     * index -1 adds the pick before the "+" button; any other index inserts it there. The tapped
     * view's x and y are passed to place the dialog.
     */
    fun userAddLine(view:View, index: Int) {
        val utils = KrJianObjSelDialogUtils(context,measuredWidth,listener!!)
        nData.update(collectData())
        utils.show(view.x,view.y,null,nData,if(mainClass) 1 else 0) { obj, _ ->
            add(index,obj)
        }
    }


    /**
     * The row is built and inserted through App.runOnUi.
     */
    fun add(pos:Int,obj: JianObj2) {
        App.runOnUi {
            val tag = JianTag(context, null, 0)
            tag.itemClickListener = object : JianTag.ItemClickListener {
                override fun insertItem() {
                    val index = indexOfView(tag)
                    userAddLine(tag,index)
                }

                override fun editNotes(cueNotes:String, l : (String) -> Unit) {
                    listener?.onInputText(cueNotes,l)
                }

                // childCount-2 is the last row's index because the button sits after it. With
                // three rows (childCount 4), a row at index 2 stays put, so a row never goes below
                // the button.
                override fun moveDown() {
                    val index = indexOfView(tag)
                    if(index < childCount -2) {
                        removeView(tag)
                        addView(tag,index+1)
                    }
                }

                override fun moveUp() {
                    val index = indexOfView(tag)
                    // The first row (index 0) cannot move up.
                    if(index>0) {
                        removeView(tag)
                        addView(tag,index-1)
                    }
                }

                override fun delete() {
                    // The row is removed only when the confirm dialog returns 0.
                    DiaUtils.confirmResource(R.string.删除确认){
                        if (it==0) {
                            removeView(tag)
                        }
                    }
                }
            }
            // An InheritDef pick reloads nData's parent through loadFile; any other change only
            // schedules an update.
            tag.bind(obj,listener!!,nData) {
                if (it is InheritDef)
                    loadFile(it)
                else
                    scheduleUpdate()
            }
            // Example: three rows plus the button gives childCount 4, so -1 inserts at index 3,
            // just before the button.
            if(pos==-1)
                addView(tag,this.childCount-1)
            else
                addView(tag,pos)
        }
    }

    override fun addView(child: View?) {
        super.addView(child)
        scheduleUpdate()
    }

    /**
     * A linear scan over the children. i is incremented on read, so a match returns i-1; a view
     * that is not a child gives -1.
     */
    fun indexOfView(view: View): Int {
        val count = childCount
        if(count >0) {
            var i = 0
            do {
                val child = getChildAt(i++)
                if(view == child) return i-1
            }while (i<count)
        }
        return -1
    }

    var upTimer = HandlerTimer().also { it.listener = FunctionCall(this) }
    /**
     * Each call restarts the count, so a burst of calls ends in one update.
     */
    fun scheduleUpdate() {
        if(!initIng)
            upTimer.startCounting(1,500)
    }


    var curDataViewHeight = 0
    /**
     * curDataViewHeight stays 0 until the first full measure, so that first pass always measures
     * normally even if the keyboard is open.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // keep the previous measurement while the soft keyboard is shown
        if(curDataViewHeight != 0) {
        val activity = App.getActivity()
            if(activity != null && KeyboardUtils.isKeyboardShown(activity)) {
                setMeasuredDimension(measuredWidthAndState, measuredHeightAndState)
                return
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        curDataViewHeight = measuredHeight
    }

    override fun removeViewAt(index: Int) {
        super.removeViewAt(index)
        scheduleUpdate()
    }
}
