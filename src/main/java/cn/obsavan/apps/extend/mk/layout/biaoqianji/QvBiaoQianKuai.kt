/*
 * A vertical container that shows one row per entry of the loaded "表项" array, each row hosting a
 * child built by QvUtils.createView from viewName. onInit chooses mRoot, stores "属性" as the "界面"
 * variable, runs the "界面操作" steps and reads the child view name back. onLoad patches the "表项"
 * templates, calls load, inflates rows, attaches them on the UI thread and initialises MKV
 * children. loadChildren then loads those children one after another, reporting progress through
 * onLoad's callback.
 */
package cn.obsavan.apps.extend.mk.layout.biaoqianji

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import cn.obsavan.apps.extend.widgets.EvConfig
import cn.obsavan.apps.App
import cn.obsavan.apps.extend.e3.edit.jian.InputAddClickListener
import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONArray
import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONObject
import cn.obsavan.apps.extend.eon.eonobj.ForVarObj
import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.JianObj
import cn.obsavan.apps.extend.mk.MKDataHolder
import cn.obsavan.apps.extend.mk.MKV
import cn.obsavan.apps.extend.utils.QvUtils
import cn.obsavan.extend.item.NetItem
import cn.obsavan.utils.DimenUtils
import com.tugoubutu.liulanqi.R
import java.util.ArrayList
import okhttp3.Headers

/**
 * Renders one row per "表项" entry, each hosting a child view built from viewName. onInit must
 * run before onLoad, since onLoad uses mRoot and viewName.
 */
@SuppressLint("ViewConstructor")
class QvBiaoQianKuai(context: Context, override val mkv: MKDataHolder):
    LinearLayout(context), MKV{

    /**
     * Either a LinearLayout inside a NestedScrollView or this view itself, depending on
     * parentIsNest.
     */
    lateinit var mRoot: LinearLayout
    override var ev = EvConfig()

    var viewName = ""

    override fun onLoad(callback: ((Int) -> Unit)?) {
        // Without a "数据" array this returns before load and never invokes callback.
        val haveDatabase = mkv.config.getArrayObj("数据") ?: return

        for(item in haveDatabase.datas){
            if (item is JianObj && item.name == "表项"
                        && item.value is ForVarObj) {
                val sr = item.value as ForVarObj

                // 已有空白的“源”时不再补默认值
                val s = sr.chile?.datas?.any {
                    // Only a "源" that is blank after all whitespace is removed counts, so a
                    // template holding just a non-blank "源" still gets ".all()" appended.
                    it is JianObj && it.name == "源"
                            && (it.value?.toString() ?: "").replace(Regex("\\s"), "").replace(" ", "").isEmpty()
                } ?: false

                if (!s) {
                    sr.add(JianObj("源",    ".all()"))
                }
            }

        }

        load(object : MKV.ParseCallback{
            override fun onResult(result: EONObject, response: Headers?, item: NetItem?) {
                val hasI = result.getArrayObj("表项");
                if (hasI != null) {
                    // index advances for every EONObject entry even when createView returns null
                    // and no row is added: with entries A (no view) and B, B's row comes first but
                    // gets "索引" "1".
                    var index = 0;
                    val view = ArrayList<View>();

                    for (biao in hasI.datas) {
                        if (biao !is EONObject) continue
                        val src = biao.getStr("源") ?: "";
                        val name = biao.getStr("标题") ?: "";

                        val v = View.inflate(context, R.layout.kz_mk_bqk_v_c, null);
                        v.findViewById<View>(R.id.hidediv)
                            .setOnClickListener(InputAddClickListener(v, 6))
                        v.findViewById<TextView>(R.id.name).text = name;

                        val conf = EONObject();
                        conf.put("索引", "${index}");
                        conf.put("源", src);
                        // A null result drops the row.
                        QvUtils.createView(context, viewName, mkv.data, conf)?.also {
                            v.findViewById<FrameLayout>(R.id.frame)
                                .addView((it as View));
                            view.add(v);
                        }
                        index ++;
                    }

                    App.runOnUi {
                        // Clearing first makes a repeated onLoad replace rows instead of appending
                        // them.
                        mRoot.removeAllViews()
                        for (v in view) {
                            mRoot.addView(v);
                            var qv: View? = null;
                            v.findViewById<ViewGroup>(R.id.frame)?.also {
                                qv = it.getChildAt(0);
                                // Children get onInit before any onLoad, keeping the order this
                                // class itself needs.
                                if (qv is MKV) {
                                    (qv as MKV).onInit(true);
                                }
                            }
                        }
                        if (view.size > 0) loadChildren(view, 0, callback) else callback?.invoke(100)
                    }
                } else callback?.invoke(100)
            }
        })

    }

    private fun loadChildren(view: List<View>, index: Int, progressCallback: ((Int) -> Unit)?) {
        // Integer division keeps index / view.size at 0 until index reaches view.size: for 3 rows
        // the calls report 50, 50, 50, then 100.
        progressCallback?.invoke(50 + index / view.size * 50)

        if(index >= view.size) return

        // A child's onLoad runs on the main thread, so the call is re-posted there.
        if (DimenUtils.isNotMainThread()) {
            App.post {
                loadChildren(view, index, progressCallback)
            }
            return
        }

        var v: View? = null;
        view[index].findViewById<ViewGroup>(R.id.frame)?.also {
            v = it.getChildAt(0);
        }

        (v as? MKV)?.onLoad {
            // Only a 100 report moves on, so a child that never reports 100 leaves later children
            // unloaded.
            if (it == 100) {
                loadChildren(view, index + 1, progressCallback);
            }
        } ?: run {

            // Reached only when the frame holds no MKV child, since onLoad returns Unit and the
            // elvis sees a non-null value.
            loadChildren(view, index + 1, progressCallback)
        }
    }

    override fun ininRecord(record: EONObject?) {

    }

    override val record: EONObject? = null
    override val typeName: String get() = "标签块"
    override fun v(): View = this
    override fun onAddView(v: View) {}
    override fun onInitView(obj: EONObject?) {}

    override fun onInit(parentIsNest: Boolean) {
        orientation = VERTICAL

        // -1 is MATCH_PARENT; outside a nesting parent the rows scroll in their own
        // NestedScrollView.
        if(!parentIsNest){
            val nestedScrollView = NestedScrollView(context)
            mRoot = LinearLayout(context)
            mRoot.orientation = VERTICAL
            nestedScrollView.addView(mRoot, -1, -1)
            nestedScrollView.isNestedScrollingEnabled = true
            addView(nestedScrollView, -1, -1)
        }else{
            mRoot = this
        }

        // Stored before the parser runs so the "界面操作" steps can read and change "界面", which the
        // callback reads back.
        val qjson = mkv.config.getEONObj("属性")
        if(qjson != null) {
            mkv.data.putVariable("界面", qjson)
        }

        // An absent list still runs the parser with no steps.
        val array = mkv.config.getArrayObj("界面操作") ?: EONArray()

        startParser2(mkv.data, array, object : MKV.ParseCallback {
            override fun onResult(result: EONObject, response: Headers?, item: NetItem?) {
                val vars = mkv.data.variables["界面"]
                if (vars is EONObject) {
                    viewName = (vars.getStr("视图") ?: "")
                    // Only an empty name shows the error; viewName then stays empty and onLoad
                    // still passes it to createView.
                    if (viewName.isEmpty()) {
                        val v = View.inflate(context, R.layout.f_error, null) as TextView
                        v.text = App.getString(R.string.无效的页面配置)
                        this@QvBiaoQianKuai.addView(v)
                    }
                } else {
                    val v = View.inflate(context, R.layout.f_error, null) as TextView
                    v.text = App.getString(R.string.无效的页面配置)
                    this@QvBiaoQianKuai.addView(v)
                }
            }
        })

    }

    companion object{
        const val START_INDEX = 0
    }

}
