/*
 * Runs a user-entered rule against a source string and lists what it yields, as a debug panel. The
 * source text in nStr comes from a network request set up in NetItemEditer and fetched by
 * getNetData, from the coder view, or from setCode. onStartClick reads the rule from ttRule and
 * takes one of two paths chosen by the radio buttons. The E2 path evaluates with JsUtils or
 * RegexE2Utils; the regex path keeps each match with its groups. Tapping a result opens a menu
 * whose choice ResultItemAction handles. All view lookups go through the findView cache.
 */
package cn.obsavan.page.settings

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import androidx.annotation.IdRes
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.extend.item.NetItem
import cn.obsavan.apps.luyou.PageMg
import cn.obsavan.apps.luyou.net.NetCallback
import cn.obsavan.apps.luyou.net.NetUtils
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.apps.utils.JsUtils
import cn.obsavan.apps.utils.RegexE2Utils
import cn.obsavan.page.ivue.NetItemEditer
import cn.obsavan.page.ivue.TextEditDialog
import cn.obsavan.page.ivue.listview.ListView
import cn.obsavan.page.local.LocalVueFrame
import cn.obsavan.utils.StringUtils
import com.google.gson.Gson
import com.tugoubutu.liulanqi.R
import java.util.regex.Pattern
import okhttp3.Response

class FvE2Debug(context: Context) : LocalVueFrame(context, null) {

    /**
     * Keyed by view id and filled lazily by findView; only views that were found are stored.
     */
    private val viewCache: MutableMap<Int, View> = mutableMapOf()

    /**
     * The full source text that rules run against; the ttText view may show only a prefix of it,
     * as set by getNetData.
     */
    var nStr = ""
    /**
     * Request description last confirmed in NetItemEditer; getNetData builds its request from
     * whatever value this holds at call time.
     */
    var netItem = NetItem()

    init {
        inflate(context,R.layout.fv_e2debug,this)

        val rbE2 = findView<RadioButton>(R.id.radioE2)
        rbE2.isSelected = true

        findView<TextView>(R.id.btnNet).setOnClickListener { onNetButtonClick(it) }
        findView<TextView>(R.id.btnStart).setOnClickListener { onStartClick(it) }
        findView<LinearLayout>(R.id.btnText).setOnClickListener { onTextClick(context, it) }
        findView<LinearLayout>(R.id.btnRule).setOnClickListener { onRuleClick(it) }

        findView<ListView>(R.id.listResults).setupAdapter(R.layout.o_tt_auto_card)
        findView<ListView>(R.id.listResults).nAdapter?.useHtml = false
        // The six titles are built in a fixed order, and ResultItemAction maps the chosen index
        // back to these same localized strings, so their order and text must stay in step.
        findView<ListView>(R.id.listResults).nAdapter?.onItemClickListener = cn.obsavan.toolutils.listview.ListAdapter.ItemClickListener { _, view, position ->
            // action menu for a result item
            val lists = ArrayList<ListItem>()
            for (title in arrayOf(R.string.完整内容, R.string.复制内容, R.string.转为源文本,
                    R.string.转为源码, R.string.新页解析, R.string.子表达式)) {
                lists.add(ListItem(App.getString2(title)))
            }
            // The menu is placed at the list's last touch x and the tapped item's y.
            DiaUtils.showChoiceList(findView<ListView>(R.id.listResults).downX, view.y,
                lists.map { it.name }, ResultItemAction(this, position, lists, context, view))
        }
    }

    /************************************************************************
     网络输入选取
     ************************************************************************/

    private fun onNetButtonClick(view:View){
        // Captured before the dialog opens, so the editor starts from the current request;
        // confirming replaces netItem and then fetches at once.
        val ni = netItem
        App.runOnActivity {
            val dia = NetItemEditer(ni){
                netItem = it
                getNetData()
            }
            dia.show(it.supportFragmentManager, null)
        }
    }

    /************************************************************************
     页面事件
     ************************************************************************/

    fun onStartClick(view: View) {
        findView<ListView>(R.id.listResults).clearItems()
        App.runOnWorkThread {
            // A checked radioE2 selects E2 evaluation; otherwise the rule is treated as a Java
            // regular expression.
            if(findView<RadioButton>(R.id.radioE2).isChecked()){
                val e2 = findView<TextView>(R.id.ttRule).text.toString()
                // nStr is read once here, so changes made after the run starts do not affect this
                // run.
                val str = this.nStr
                try{
                    val qStr:List<String>?
                    if(e2.startsWith("js=")){
                        val js = JsUtils(str,null,null)
                        val jsT = js.runScript(e2.substring(3))?:""
                        // A null or empty script result adds a single placeholder item instead of
                        // a blank row.
                        if(StringUtils.isEmpty(jsT)){
                            val li= ListItem()
                            li.name = App.getString2(R.string.空)
                            findView<ListView>(R.id.listResults).addItem(li)
                            return@runOnWorkThread
                        }
                        val li= ListItem()
                        li.name = jsT
                        findView<ListView>(R.id.listResults).addItem(li)
                        return@runOnWorkThread
                    }
                    // A null list shows a single "none" item, while an empty list adds nothing.
                    qStr = RegexE2Utils.INSTANCE.evalList(str, e2, null, null)
                    if (qStr != null) {
                        for (qT in qStr) {
                            val li= ListItem(qT)
                            findView<ListView>(R.id.listResults).addItem(li)
                        }
                    }else{
                        val li= ListItem()
                        li.name = App.getString2(R.string.none)
                        findView<ListView>(R.id.listResults).addItem(li)
                    }
                }catch (e:Exception){
                    e.printStackTrace()
                    DiaUtils.showMessage(e.toString())
                }
            }else{
                val reg = findView<TextView>(R.id.ttRule).text.toString()
                val str = this.nStr
                // The regex path hands the work to the activity thread, so matching and list
                // updates both run there.
                App.runOnActivity {
                    try {
                        val list = ArrayList<ArrayList<String>>()
                        // An empty source or an empty pattern yields no results at all.
                        if (!StringUtils.isEmpty(str) && !StringUtils.isEmpty(reg)) {
                            // MULTILINE lets ^ and $ match at each line break of the source.
                            val rp = Pattern.compile(reg, Pattern.MULTILINE)
                            val m = rp.matcher(str)
                            loop@ while (m.find()) {
                                val nlist = ArrayList<String>()
                                nlist.add(m.group())
                                val groupCount = m.groupCount()
                                for (i in 1..groupCount) {
                                    // an unmatched group is recorded as an empty string
                                    nlist.add(m.group(i) ?: "")
                                }
                                // A match with an unmatched group is still added, and the scan
                                // goes on to the following matches.
                                list.add(nlist)
                            }
                        }
                        // Each row's whole match becomes the item name, and the remaining groups
                        // become a JSON array in t. For example, "(a)(b)?" on "a" gives the name
                        // "a" and t ["a",""].
                        for (lt in list) {
                            if(lt.size==0) continue
                            val s = lt[0]
                            lt.removeAt(0)
                            val li = ListItem(s)
                            li.t = Gson().toJson(lt)
                            findView<ListView>(R.id.listResults).addItem(li)
                        }
                    }catch (e:Exception){
                        e.printStackTrace()
                        DiaUtils.showMessage(e.toString())
                    }
                }
            }
        }
    }

    /************************************************************************
     文本点击处理
     ************************************************************************/

    private fun onTextClick(context: Context, view:View){
        // The coder view receives the current source; readyAction writes its result back to both
        // ttText and nStr.
        val tempNeedStrGetInterface = nStr
        val readyAction: (String) -> Unit = { nStr ->
            findView<TextView>(R.id.ttText).setText(nStr)
            this.nStr = nStr
        }
        val temp = FvE2DebugCoderVue(context)
        DiaUtils.showView(temp, FvE2DebugCoderShowAction(temp, tempNeedStrGetInterface, readyAction))
    }

    private fun onRuleClick(view:View) {
        // Type 0 is passed by default and 6 when regex mode is checked.
        var textType = 0
        if (findView<RadioButton>(R.id.radioRegex).isChecked) {
            // editor type for regular expressions
            textType = 6
        }
        App.runOnActivity {
            TextEditDialog.show(
                it, textType, "",
                findView<TextView>(R.id.ttRule).text.toString()
            ) { str ->
                findView<TextView>(R.id.ttRule).text = str
            }
        }
    }

    /************************************************************************
     网络请求
     ************************************************************************/

    fun getNetData() {
        // Loading is shown before the request, and both callbacks hide it again.
        PageMg.showLoading()
        NetUtils.request(netItem.mode, NetUtils.buildRequest(netItem), object : NetCallback {
            override fun onFailure(errmsg: String) {
                PageMg.hideLoading()
                DiaUtils.showMessage("error：\n\n$errmsg")
            }

            override fun onSuccess(code: String, progress: Long, response: Response?) {
                // On success the full body is stored in nStr on the activity thread.
                App.runOnActivity {
                    PageMg.hideLoading()
                    nStr = code
                    // Text longer than 222 characters is previewed as its first 100; a
                    // 300-character body shows 100 characters, while a 200-character body shows
                    // all 200.
                    findView<TextView>(R.id.ttText).text = if (nStr.length> 222) nStr.substring(0, 100) else nStr
                }
            }
        })
    }

    /************************************************************************
     other
     ************************************************************************/

    @Suppress("UNCHECKED_CAST")
    fun <T : View> findView(@IdRes i: Int): T {
        // On a miss, findViewById is used and only non-null results are cached, so an absent id is
        // looked up again on each call. The unchecked cast means T must match the real view type.
        return if (viewCache[i] != null) {
            viewCache[i] as T
        } else {
            val view = findViewById<T>(i)
            if (view != null) {
                viewCache[i] = view
            }
            view
        }
    }

    fun setCode(code: String) {
        // Replaces the source and shows it in full, without the preview cut used by getNetData.
        nStr = code
        findView<TextView>(R.id.ttText).setText(nStr)
    }
}
