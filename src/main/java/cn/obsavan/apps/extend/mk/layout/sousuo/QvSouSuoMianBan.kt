/*
 * Builds a search panel from the MK config: input rows from the 输入框 array, a grid of buttons from
 * 按钮, then runs the 界面操作 actions. Tapping a button copies each tagged input's text into a
 * LocalScope over mkv.data and builds the button's 视图 string into a view placed in divResult. If
 * that view is itself an MKV, it gets the scroll flag stored by onInit and the callback stored by
 * onLoad. onInit must run before any search, because it assigns the lateinit views that
 * startSearch reads.
 */
package cn.obsavan.apps.extend.mk.layout.sousuo

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.children
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONObject
import cn.obsavan.apps.extend.mk.MKDataHolder
import cn.obsavan.apps.extend.mk.MKV
import cn.obsavan.apps.extend.script.app.LocalScope
import cn.obsavan.apps.extend.utils.QvUtils
import cn.obsavan.extend.item.NetItem
import cn.obsavan.page.ivue.listview.ListView
import cn.obsavan.utils.DpUtils
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.tugoubutu.liulanqi.R
import cn.obsavan.apps.extend.widgets.EV
import cn.obsavan.apps.extend.widgets.EvConfig
import okhttp3.Headers

@SuppressLint("ViewConstructor")
class QvSouSuoMianBan(context: Context, override val mkv: MKDataHolder) : FrameLayout(context), MKV {

    override var ev: EvConfig = EvConfig()

    /**
     * Set by onLoad and handed to every MKV page that startSearch builds; it is null until onLoad
     * runs.
     */
    var progressCallback: ((Int) -> Unit)? = null

    /**
     * Assigned in onInit from the inflated layout; reading these earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var divEditor: LinearLayout
    lateinit var listBtn: ListView
    lateinit var divResult: FrameLayout

    /**
     * Scroll flag from onInit, passed on to each MKV result page.
     */
    var pageIsScroll = false

    override fun onInit(isScroll: Boolean) {
        pageIsScroll = isScroll
        View.inflate(context, R.layout.mk_layout_sousuo_v, this)

        divEditor = findViewById(R.id.divEditor)
        listBtn = findViewById(R.id.listBtn)
        divResult = findViewById(R.id.divResult)

        // Starts the grid with one column; a 按钮 array replaces this setup below.
        listBtn.setupAdapter(R.layout.mk_layout_sousuo_v_btn, 1)


        // Each EONObject in 输入框 becomes one input row; entries that are not objects are skipped.
        mkv.config.getArrayObj("输入框")?.let {
            it.datas.forEach { kt->
                if (kt is EONObject) {
                    val view = View.inflate(context, R.layout.mk_layout_sousuo_v_inputview, null)

                    view.findViewById<TextInputLayout>(R.id.fd).hint =
                        kt.getStr("标题") ?: ""

                    // Only rows that have a 变量名 get a tag and a value prefilled from mkv.data, and
                    // startSearch reads only tagged rows.
                    kt.getStr("变量名")?.let { name->
                        view.setTag(R.id.TAG,name)
                        view.findViewById<TextInputEditText>(R.id.td).setText(mkv.data.getString(name)
                            ?: "")
                    }

                    divEditor.addView(view)
                }
            }
        }

        mkv.config.getArrayObj("按钮")?.let { arr->
            // column count depends on the number of buttons
            var num = if(arr.datas.size > 5) {
                when(arr.datas.size) {
                    in 6..7 -> 3
                    in 8..11 -> 4
                    else -> 5
                }
            }else{
                arr.datas.size
            }

            listBtn.setupAdapter(R.layout.mk_layout_sousuo_v_btn, num)

            arr.datas.forEach { kt->
                if (kt is EONObject) {
                    ListItem().also { item->
                        item.name = kt.getStr("标题")?:return@forEach
                        item.t = kt.getStr("视图")?:""
                        listBtn.addItem(item)
                    }
                }
            }
        }

        listBtn.nAdapter?.setOnItemClickListener { _,_,it->
            startSearch(it)
        }

        // 属性 is exposed as the variable 界面 before the 界面操作 actions run, so those actions can read
        // it.
        mkv.config.getEONObj("属性")?.let { attrs->
            mkv.data.putVariable("界面",attrs)
        }

        // Runs the 界面操作 actions against mkv.data; the callback discards their result.
        mkv.config.getArrayObj("界面操作")?.let { arr->
            startParser2(mkv.data, arr, object : MKV.ParseCallback {
                override fun onResult(result: EONObject, response: Headers?, item: NetItem?) {}
            })
        }
    }

    fun startSearch(position: Int) {
        // Off the main thread, retries this same search there.
        if(!DpUtils.isMainThread()) {
            App.post {
                startSearch(position)
            }
            return
        }

        // A null item ends the search without any message.
        val item = listBtn.getItem(position) ?: return
        if(item.t.isEmpty()) {
            App.toast("未设定显示视图")
            return
        }

        // Drops the previous result first, so only one result view is shown at a time.
        divResult.removeAllViews()

        // A child scope of mkv.data receives each tagged input's current text under its variable
        // name.
        val b = LocalScope(mkv.data)
        divEditor.children.forEach {
            // Rows without a tag are skipped; a missing text field contributes an empty string.
            val name = it.getTag(R.id.TAG)?:return@forEach
            b.putVariable(name.toString(), it.findViewById<TextInputEditText>(R.id.td)?.text?.toString() ?: "")
        }

        // A null from createView, or any thrown Exception, yields the f_error layout cast to
        // TextView, showing the view string and, if one was thrown, the exception.
        val page = try {
            (QvUtils.createView(context, item.t, b, null) ?: View.inflate(context, R.layout.f_error, null).apply {
                (this as TextView).text =  "读取页面失败  ${item.t}"
            }) as View
        } catch (e: Exception) {
            e.printStackTrace();
            View.inflate(context, R.layout.f_error, null).apply {
                (this as TextView).text =  "error:${item.t}\n\n$e"
            }
        }

        divResult.addView(page)
        (page as? EV)?.upViewData(true)
        // A nested MKV page is initialised only after it is attached; if onLoad has not run yet,
        // it receives a null callback.
        if(page is MKV) {
            page.onInit(pageIsScroll)
            page.onLoad(this.progressCallback)
        }
    }

    /**
     * This panel keeps no record, so these overrides are empty or return null.
     */
    override fun ininRecord(obj: EONObject?) {}

    override val record: EONObject? = null
    override val typeName: String get() = "搜索面板"
    override fun v(): View = this
    override fun onAddView(v: View) {}
    override fun onInitView(obj: EONObject?) {}

    override fun onLoad(callback: ((Int) -> Unit)?) {
        // Runs the interface's default onLoad first, then keeps the callback for pages built by
        // later searches.
        super.onLoad(callback)
        this.progressCallback = callback
    }
}
