/*
 * Builds a vertical list of collapsible cards, one per row of the "表项" array that the config's
 * "数据" rules produce, and each card hosts a child module loaded from childMkPath. onInit must run
 * first. It sets mRoot to an inner layout wrapped in a scroll view, or to this view when the
 * parent already scrolls. It also runs the "界面操作" nodes to read childMkPath from the "界面"
 * variable. onLoad then fetches data, builds the cards on the main thread, initialises each child
 * with onInit(true) and loads the children one at a time, reporting progress from 50 to 100.
 */
package cn.obsavan.extend.studio.mk._layout.biaoqianji

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.widget.NestedScrollView

import cn.obsavan.apps.App
import cn.obsavan.extend.KZUtils
import cn.obsavan.extend.item.NetItem
import cn.obsavan.extend.studio.mk.MKV
import cn.obsavan.extend.studio.mk.MkContext
import cn.obsavan.utils.DpUtils
import cn.obsavan.utils.ViewPositions
import cn.nr19.jian.`object`.ARR
import cn.nr19.jian.`object`.EON
import cn.nr19.jian.`object`.JianViewObjectData
import cn.nr19.jian.`object`.annotation.JianFun
import cn.nr19.jian.token.ARRNode
import cn.nr19.jian.token.E2Node
import cn.nr19.jian.token.EONJNode
import cn.nr19.jian.token.FORX

import com.tugoubutu.liulanqi.R

import java.util.ArrayList

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import okhttp3.s_2

@SuppressLint("ViewConstructor")
class QvBiaoQianKuai(context: Context, override val mkv: MkContext) : LinearLayout(context),MKV {

    override var ev: JianViewObjectData = JianViewObjectData()

    /**
     * Path of the module loaded into every card, taken in onInit from the "视图" entry of the "界面"
     * variable; while it is empty the invalid-config message is shown.
     */
    var childMkPath:String = ""

    /**
     * Parent for the cards; it is lateinit, so onInit must assign it before onLoad's completion
     * touches it.
     */
    lateinit var mRoot: LinearLayout

    override val typeName: String
        get() = "标签块模块"

    override val record: EON?
        get() = null

    override fun ininRecord(eon: EON?) {
    }

    override fun onAddView(view: View) {
    }

    override fun onInitView(eon: EON?) {
    }

    override suspend fun onInitView(eon: EON?, reload: Boolean) {
        onInitView(eon)
    }

    @JianFun
    override fun 刷新视图(): Boolean {
        刷新视图(true)
        return true
    }

    override suspend fun onInit(superIsScroll: Boolean) {
        withContext(Dispatchers.Main) {

            orientation = VERTICAL
            // When the parent does not scroll, the cards go into an inner LinearLayout inside a
            // NestedScrollView; otherwise this view holds them directly.
            mRoot = if(!superIsScroll) {
                val scrollView = NestedScrollView(context)
                mRoot = LinearLayout(context)
                mRoot.orientation = VERTICAL
                scrollView.addView(mRoot, -1, -1)
                scrollView.isNestedScrollingEnabled = true
                withContext(Dispatchers.Main) {
                    addView(scrollView, -1, -1)
                }
                mRoot
            } else {
                this@QvBiaoQianKuai
            }
        }
        withContext(Dispatchers.IO) {
            // The "界面" variable is created from "属性" before the "界面操作" nodes run, and it is read
            // back after them to find "视图".
            mkv.config.getEONObj("属性")?.let { props ->
                mkv.runLei.createVar("界面", EON(props))
            }

            val arr = mkv.config.getArrayObj("界面操作")
            startParser3View(mkv.runLei,arr?: ARRNode())

            val vui = mkv.runLei.getVar("界面")
            //界面对象
            if(vui is EON) //取出视图
                childMkPath = vui.getStr("视图") ?: ""

            // Without a child module path no card can be built, so an error text is added to this
            // view.
            if(childMkPath.isEmpty()) {
                withContext(Dispatchers.Main) {
                    addView(View.inflate(context, R.layout.f_error, null).also {
                        it as TextView
                        it.text = App.str(R.string.无效的页面配置)
                    })
                }

            }
        }

    }

    override fun onLoad(b: ((Int) -> Unit)?) {
        //开始解析数据列表
        val st = System.currentTimeMillis()
        val data = mkv.config.getArrayObj("数据")?:return

        data.datas.forEach { type ->
            if(type is EONJNode) {
                if(type.name == "表项") {
                    val rule = type.value
                    if(rule is FORX) {
                        // 没有空的源时，添加 `.all()`
                        var hasAll = false
                        // hasAll ends true only if some "源" value is blank once all whitespace is
                        // removed; for example a "源" of "  " counts, while "a" does not.
                        rule.right.datas.forEach { item ->
                            if(item is EONJNode && item.name == "源") {
                                val v = item.value?.toString()?:""
                                val nk = v.replace("\\s".toRegex(),"")
                                var has = false
                                if(nk.replace(" ", "").isEmpty())
                                    has = true
                                if(has)
                                hasAll = has
                            }
                        }

                        if(!hasAll) {
                            rule.right.add(EONJNode("源", E2Node(".all()")))
                        }
                    }
                }
            }
        }

        load(object : MKV.LoadCallback {
            override fun complete(
                obj: EON,
                response: s_2?,
                item: NetItem?,
            ) {
                val rows = obj["表项"]
                //开始执行标签项
                if(rows !is ARR) {
                    b?.invoke(100)
                    return
                }
                GlobalScope.launch(Dispatchers.Main) {
                    val ls = ArrayList<View>()
                    // i counts only EON rows and still advances when createView returns null, so
                    // the "索引" values of the shown cards can have gaps.
                    var i = 0
                    for (row in rows) {
                        if(row !is EON) continue
                        val src = row.getStr("源") ?: ""
                        val title = row.getStr("标题") ?: ""
                        createView(i,src, title)?.let { ls.add(it) }
                        i++
                    }
                    // Old cards are removed only after all the new ones are built.
                    mRoot.removeAllViews()
                    // onInit(true) passes superIsScroll as true because the cards already sit
                    // inside mRoot.
                    ls.forEach {
                        mRoot.addView(it)
                        (it.findViewById<ViewGroup>(R.id.frame)
                            ?.getChildAt(0) as? MKV)?.onInit(true)
                    }
                    // With no cards the final 100 is reported here, since the sequential loader
                    // would divide by zero on an empty list.
                    if(ls.size>0) {
                        onLoad(ls, 0, b)
                    } else {
                        b?.invoke(100)
                    }
                }
            }

            override fun error(msg: String?) {
                // The error view is built on the UI thread through ErrorViewCallback, and 100 is
                // still reported so the caller gets a finished progress value.
                App.runOnUi(ErrorViewCallback(this@QvBiaoQianKuai, msg))
                b?.invoke(100)
            }

        })
    }

    /**
     * Loads the cards' child modules one after another; the next one starts only when the current
     * one reports 100, so a child that never reports 100 stops the chain.
     */
    private fun onLoad(childViews: List<View>, pos: Int, progressCallback: ((Int) -> Unit)?) {
        // Integer division gives 0 while pos < size and 1 at the end; with 3 cards, pos 0 to 2
        // report 50 and pos 3 reports 100.
        progressCallback?.invoke((pos / childViews.size) * 50 + 50)
        if(pos < childViews.size) {

            // 不在主线程时切回主线程再加载
            if(DpUtils.isNotMainThread()) {
                App.runOnUi {
                    onLoad(childViews, pos, progressCallback)
                }
                return
            }
            // The child module is the first view in the card's frame, where createView put it;
            // cards without an MKV there are skipped.
            val frame = childViews[pos].findViewById<ViewGroup>(R.id.frame)
            val child = frame?.getChildAt(0)
            if(child is MKV) {
                child.onLoad {
                    if(it == 100)
                        onLoad(childViews, pos + 1, progressCallback)
                }
                return
            }
            onLoad(childViews, pos + 1, progressCallback)
        }
    }

    /**
     * Builds one card with a title, a header whose click calls ViewPositions.toggle on the frame,
     * and a child module loaded from childMkPath with "索引" and "源" passed as variables; returns
     * null when loadView returns null.
     */
    private suspend fun createView(index:Int,code: String, name: String): View? {
        val view1 = inflate(context, R.layout.kz_mk_bqk_v_c, null)
        view1.findViewById<View>(R.id.hidediv).setOnClickListener {
            ViewPositions.toggle(it, view1.findViewById<View>(R.id.frame))
        }
        view1.findViewById<TextView>(R.id.name).text = name
        val vars = EON().also {
            it["索引"] = "$index"
            it["源"] = code
        }

        val view = KZUtils.loadView(context, childMkPath, mkv.runLei,vars) ?: return null

        // Added to the frame, where onLoad and the onInit call read it back as child 0.
        view1.findViewById<FrameLayout>(R.id.frame).addView(view as View)

        return view1
    }
}
