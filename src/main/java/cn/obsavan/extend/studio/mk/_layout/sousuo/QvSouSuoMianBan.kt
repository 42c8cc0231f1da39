/*
 * A search panel module view. onInit first reads the module's 属性 object into the 界面 variable and
 * passes the 界面操作 array to startParser3View, off the main thread. It then inflates the layout on
 * the main thread and builds one text field per 输入框 entry and a grid of buttons from 按钮. Tapping a
 * button hides the keyboard and calls onStartSearch, which collects the tagged fields into an EON
 * and renders that button's view into divResult. onInit must finish before onStartSearch runs,
 * because it assigns the lateinit views.
 */
package cn.obsavan.extend.studio.mk._layout.sousuo

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.extend.KZUtils
import cn.obsavan.extend.studio.mk.MKV
import cn.obsavan.extend.studio.mk.MkContext
import cn.obsavan.page.ivue.listview.ListView
import cn.obsavan.utils.DpUtils
import cn.nr19.jian.`object`.EON
import cn.nr19.jian.`object`.JianViewObjectData
import cn.nr19.jian.`object`.annotation.JianFun
import cn.nr19.jian.token.EONNode
import cn.nr19.jian_view.JianView
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.tugoubutu.liulanqi.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 *
 * 模块名
 * 搜索面板
 *
 *
 */
@SuppressLint("ViewConstructor")
class QvSouSuoMianBan(context:Context, override val mkv: MkContext): FrameLayout(context),MKV {

    /**
     * Assigned only in onInit's main-thread block, like listBtn and divResult, so using them
     * earlier throws UninitializedPropertyAccessException.
     */
    lateinit var divEditor:LinearLayout

    lateinit var listBtn:ListView

    lateinit var divResult:FrameLayout

    var pageIsScroll = false

    /**
     * Stored by onLoad, handed to each result view's onLoad, and invoked with 100 after every
     * search.
     */
    var progressCallback: ((Int) -> Unit)? = null

    override var ev: JianViewObjectData = JianViewObjectData()

    override suspend fun onInit(superIsScroll: Boolean) {
        pageIsScroll = superIsScroll
        // Module data is read and the view operations run here, before any child views exist.
        withContext(Dispatchers.IO){

            mkv.api.getEONObj("属性")?.also {
                mkv.runLei.createVar("界面",it)

            }

            mkv.api.getArrayObj("界面操作")?.also {
                startParser3View(mkv.runLei,it)
            }
        }

        withContext(Dispatchers.Main){
            // Inflating into this panel lets the following findViewById calls find the layout's
            // children.
            View.inflate(context, R.layout.mk_layout_sousuo_v,this@QvSouSuoMianBan)
            divEditor = findViewById(R.id.divEditor)
            listBtn = findViewById(R.id.listBtn)
            divResult = findViewById(R.id.divResult)

            mkv.api.getArrayObj("输入框")?.also {
                it.datas.forEach {
                    if(it is EONNode){
                        val m = inflate(context,R.layout.mk_layout_sousuo_v_inputview,null)
                        val fd = m.findViewById<TextInputLayout>(R.id.fd)
                        fd.hint = it.getStr("标题") ?: ""
                        // Only fields with a 变量名 get the tag, so onStartSearch collects only
                        // these. The field starts with that variable's current value, or empty.
                        it.getStr("变量名")?.also{name->
                            m.setTag(R.id.TAG,name)
                            val td = m.findViewById<TextInputEditText>(R.id.td)
                            td.setText(mkv.getVar(name) ?: "")
                        }
                        divEditor.addView(m)
                    }
                }
            }
            // A one-column grid is set first so the list is configured even when 按钮 is absent.
            listBtn.setupGrid(R.layout.mk_layout_sousuo_v_btn, 1)
            mkv.api.getArrayObj("按钮")?.also { arr ->
                // 按钮数量决定每行显示的个数
                var rowCount = arr.datas.size
                // Up to 5 buttons give one column per button; 6–7 give 3, 8–11 give 4, and 12 or
                // more give 5. For example, 9 buttons give 4 columns, which is 3 rows.
                if(rowCount > 5) {
                    rowCount = if(arr.datas.size in 6..7) {
                        3
                    }else if(arr.datas.size in 8..11) {
                        4
                    }else 5
                }
                listBtn.setupGrid(R.layout.mk_layout_sousuo_v_btn, rowCount)
                arr.datas.forEach {
                    if(it is EONNode){
                        listBtn.addItem(ListItem().also{ item->
                            item.name = it.getStr("标题") ?: return@forEach
                            // An empty 视图 is accepted here but rejected with a toast when the
                            // button is tapped.
                            item.t = it.getStr("视图") ?: ""
                        })
                    }
                }
            }
            listBtn.nAdapter?.setOnItemClickListener { _, view, position ->
                DpUtils.hideSoftInput(context,view,true)
                onStartSearch(position)
            }
        }
    }

    fun onStartSearch(i: Int){
        // Calls from other threads are re-posted to the UI thread, because this method touches
        // views.
        if(!DpUtils.isMainThread()){
            App.runOnUiThread {
                onStartSearch(i)
            }
            return
        }
        val item = listBtn.getItem(i) ?: return
        if(item.t.isEmpty()){
            App.toast("未设定显示视图")
            return
        }
        divResult.removeAllViews()

        // 收集输入框的变量名与输入内容
        val eon = EON()
        // Builds a map from each tagged field's variable name to its text, using an empty string
        // when there is no text.
        for(a in 0 until divEditor.childCount){
            val it = divEditor.getChildAt(a) ?: throw IndexOutOfBoundsException()
            val name = it.getTag(R.id.TAG)
            if(name != null){
                val td = it.findViewById<TextInputEditText>(R.id.td)
                eon.put(name.toString(), td?.text?.toString() ?: "")

            }
        }

        // MKV results are initialised on IO with superIsScroll true and then loaded with this
        // panel's callback; JianView results are refreshed.
        GlobalScope.launch(Dispatchers.Main) {
            val m = KZUtils.createView(context,item.t,mkv.runLei,eon)
            divResult.addView(m,-1,-1)
            if(m is MKV){
                withContext(Dispatchers.IO){
                    m.onInit(true)
                }
                m.onLoad(progressCallback)
            }
            if(m is JianView){
                m.刷新视图()
            }
        }
        // Runs right after the launch, before the coroutine has created or added the result view.
        progressCallback?.invoke(100)
    }

    override fun onAddView(view: View) {
    }

    override suspend fun onInitView(eon: EON?, superIsScroll: Boolean) {
        onInitView(eon)
    }

    override fun onInitView(eon: EON?) {
    }

    override fun onLoad(progressCallback: ((Int) -> Unit)?) {
        super.onLoad(progressCallback)
        this.progressCallback = progressCallback
    }

    @JianFun
    override fun 刷新视图(): Boolean {
        // Delegates to the overload with true and always reports true.
        刷新视图(true)
        return true
    }

    override fun getRecord(): EON? {
        return null
    }

    override fun getTypeName(): String {
        return "搜索面板模块"
    }

    override fun ininRecord(eon: EON?) {
    }

}
