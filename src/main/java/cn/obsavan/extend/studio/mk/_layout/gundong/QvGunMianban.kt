package cn.obsavan.extend.studio.mk._layout.gundong

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.view.children
import androidx.core.widget.NestedScrollView

import cn.obsavan.apps.App
import cn.obsavan.extend.KZUtils
import cn.obsavan.extend.item.NetItem
import cn.obsavan.extend.studio.mk.MKV
import cn.obsavan.extend.studio.mk.MkContext
import cn.obsavan.utils.dp
import cn.nr19.jian.`object`.EON
import cn.nr19.jian.`object`.JianLeiApi
import cn.nr19.jian.`object`.JianViewObject
import cn.nr19.jian.`object`.JianViewObjectData
import cn.nr19.jian.`object`.annotation.JianEvent
import cn.nr19.jian.`object`.annotation.JianFun
import cn.nr19.jian.`object`.annotation.JianParName
import cn.nr19.jian.`object`.annotation.JianVar
import cn.nr19.jian.token.EONNode
import cn.nr19.jian.token.Node
import cn.nr19.jian.token.StrNode

import com.tugoubutu.liulanqi.R

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import okhttp3.s_2

@SuppressLint("ViewConstructor")
class QvGunMianban(context: Context, override val mkv: MkContext): LinearLayout(context), MKV {

    /**
     * Set only by initPage, so onLoad must not run before onInit.
     */
    lateinit var mRoot: LinearLayout

    var pageIsScroll = false
    override var ev = JianViewObjectData()

    /**
     * Chooses when child modules run onInit: deferred until load finishes (true), or as they are
     * added (false).
     */
    var isLoadCompleteData2LoadView:Boolean = true

    override fun onAddView(view: View) {

    }

    override fun onInitView(eon: EON?) {

    }

    override suspend fun onInitView(eon: EON?, force: Boolean) {
        onInitView(eon)
    }

    /**
     * Left unassigned when mRoot is this panel itself.
     */
    lateinit var scrollView: ViewGroup

    override suspend fun onInit(superIsScroll: Boolean) {
        pageIsScroll = superIsScroll

        withContext(Dispatchers.IO) {
            // The page config is stored as the "界面" variable even when "属性" is missing, so
            // initPage can read it back. An absent "属性" gives an empty node.
            mkv.runLei.createVar("界面", EON(mkv.api.getEONObj("属性") ?: EONNode()))
            // Without a "界面操作" array the parse step is skipped, but the page is still built below.
            val arr = mkv.api.getArrayObj("界面操作")?:return@withContext null
            startParser3View(mkv.runLei, arr)
            arr
        }
        withContext(Dispatchers.Main) {
            initPage(superIsScroll)
        }
        //需要重新布局
        withContext(Dispatchers.Main) {
            this@QvGunMianban.invalidate()
            刷新视图()
        }
    }

    override fun onLoad(b: ((Int) -> Unit)?) {
        // Progress goes to 55 before loading starts. Only the non-deferred branch reports 100.
        b?.invoke(55)
        load(object: MKV.LoadCallback {
            override fun onResult(eon: EON, s: s_2?, item: NetItem?) {
                for (view in mRoot.children) {
                    if (view is MKV) {
                        // With the flag set (the default), children run onInit here in the
                        // background before onLoad. With it cleared, initPage has already run
                        // onInit on the main thread as each child was added.
                        if (isLoadCompleteData2LoadView) {
                            GlobalScope.launch {
                                view.onInit(pageIsScroll)
                                view.onLoad(b)
                            }
                        } else {
                            view.onLoad(b)
                            b?.invoke(100)
                        }
                    }
                }
            }
        })
    }

    private suspend fun initPage(superIsScroll: Boolean) {
        val eon = mkv.runLei.getVar("界面") as? EON
        if(eon == null) {
            withContext(Dispatchers.Main) {
                val msg = App.getString(R.string.无效的页面配置)
                val tv = View.inflate(context, R.layout.f_error, null) as TextView
                tv.text = msg
                addView(tv)
            }
        } else {
            // Any value other than "水平", including a missing one, gives the vertical layout.
            val dir = eon.getStr("方向") ?: "垂直"
            if (dir == "水平") {
                scrollView = HorizontalScrollView(context).also{
                    mRoot = LinearLayout(context)
                    mRoot.orientation = HORIZONTAL
                    it.addView(mRoot, LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT)
                    addView(it, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                }
            } else {
                // The vertical layout always counts as scrolling for children, whether the
                // scroller is this panel's own or the parent's.
                pageIsScroll = true
                // When the parent already scrolls, children go straight into this panel, so no
                // second vertical scroller is nested inside it. In that case scrollView is never
                // assigned.
                if (!superIsScroll) {
                    scrollView = NestedScrollView(context).also {
                        mRoot = LinearLayout(context)
                        it.addView(
                            mRoot,
                            LayoutParams.MATCH_PARENT,
                            LayoutParams.WRAP_CONTENT
                        )
                        it.isNestedScrollingEnabled = true
                        addView(
                            it,
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                        )
                    }
                } else {
                    mRoot = this
                }
                mRoot.orientation = VERTICAL
            }
            //设置内间距
            val b = eon.getInt("内距")
            if (b!=null && b > 0) {
                withContext(Dispatchers.Main) {
                    val x = b.dp
                    mRoot.setPadding(x, x, x, x)
                }
            }
        }

        val viewArr = mkv.api.getArrayObj("视图")
        if (viewArr == null) {
            withContext(Dispatchers.Main) {
                val msg = App.getString(R.string.未定义子视图)
                val tv = View.inflate(context, R.layout.f_error, null) as TextView
                tv.text = msg
                mRoot.addView(tv)
            }
            return
        }

        for (value in viewArr.datas) {
            //非字符串跳过
            if (value !is StrNode) continue
            //跳过以#开头的项
            if (value.value.startsWith("#")) continue
            val viewName = value.value

            val childObj = KZUtils.createView(context, viewName,mkv.runLei)
            if(childObj !is View) continue
            withContext(Dispatchers.Main) {
                mRoot.addView(childObj)
                if(!isLoadCompleteData2LoadView) {
                    if (childObj is MKV) childObj.onInit(pageIsScroll)
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onBack(): Boolean {
        return super.onBack()
    }

    override fun onKill() {
        super.onKill()
    }

    override fun ul(callback: () -> Unit) {
        super.ul(callback)
    }

    override fun v(): View {
        return super.v()
    }

    override fun getPar(name: String, jl: JianLeiApi?): Any {
        return super.getPar(name, jl)
    }

    override fun setEditer2Sel(sel: Boolean) {
        super.setEditer2Sel(sel)
    }

    override fun repar() {
        super.repar()
    }

    @JianFun
    override fun 刷新视图(): Boolean {
        刷新视图(true)
        return true
    }

    override fun 添加视图(ele: JianViewObject) {
        super.添加视图(ele)
    }

    override fun 取子视图(parent: ViewGroup, itemName: String): JianViewObject? {
        return super.取子视图(parent, itemName)
    }

    @JianVar
    override fun 标识(): String {
        return super.标识()
    }

    @JianVar
    override fun 宽度(): Int {
        return super.宽度()
    }

    @JianVar
    override fun 高度(): Int {
        return super.高度()
    }

    @JianFun
    override fun 标识(@JianParName("标识") id: String) {
        super.标识(id)
    }

    @JianFun
    override fun 可视(vis: Boolean): Any {
        return super.可视(vis)
    }

    @JianFun
    override fun 取子视图(id: String): JianViewObject? {
        return super.取子视图(id)
    }

    @JianFun(notes = "设置对齐方式，请输入以下文本：居中、垂直居中、水平居中、左上、右上、左下、右下、中左、中上、中下、中右")
    override fun 对齐(m: String) {
        super.对齐(m)
    }

    @JianFun
    override fun 重力(@JianParName("重力") g: String) {
        super.重力(g)
    }

    /*高度*/
    @JianFun
    override fun 高度(@JianParName("高度") h: Int) {
        super.高度(h)
    }

    /*宽度*/
    @JianFun
    override fun 宽度(@JianParName("宽度") w: Int) {
        super.宽度(w)
    }

    @JianFun
    override fun 刷新视图(@JianParName("是否刷新子视图") type: Boolean) {
        super.刷新视图(type)
    }

    @JianEvent
    override fun 点击() {
        super.点击()
    }

    @JianEvent
    override fun 长按() {
        super.长按()
    }

    override fun runTask(tasks: Node, api: JianLeiApi): Any? {
        return super.runTask(tasks, api)
    }

    /**
     * This panel saves no record and restores nothing.
     */
    override fun getRecord(): EON? {
        return null
    }

    override fun ininRecord(eon: EON?) {

    }

    override val typeName: String
        get() = "滚动面板模块"
}
