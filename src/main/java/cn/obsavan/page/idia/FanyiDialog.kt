/*
 * Shows a translation dialog: the user types text, picks source and target language codes, and the
 * text is sent as a signed GET request to a web translation API whose JSON reply is shown below
 * the input. initView builds the views and wires the buttons, and startFanyi does the request on a
 * background thread and then updates the views on the UI thread. The language pickers write
 * fromLang and toLang, which startFanyi reads when it builds the URL. The translate button's text
 * doubles as a busy flag. startFanyi relies on the lateinit views, so it can only run after
 * initView has.
 */
package cn.obsavan.page.idia

import android.view.View
import android.widget.EditText
import android.widget.TextView
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.luyou.net.NetUtils
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.utils.DimenUtils
import com.blankj.utilcode.util.ThreadUtils
import com.google.gson.Gson
import com.tugoubutu.liulanqi.R
import cn.obsavan.page.idia.BaseDialog
import java.io.Serializable
import java.net.URLEncoder

class FanyiDialog: BaseDialog() {
    lateinit var mRoot: View

    lateinit var mYi: TextView
    lateinit var mTd: EditText
    lateinit var mResult: TextView

    /**
     * If set before the view is built and it holds any non-whitespace character, initView puts it
     * in the input field and translates at once.
     */
    var initialText: String? = null
    /**
     * These are sent as the from and to query parameters; both are replaced by the msg code of the
     * item picked in the matching list.
     */
    var fromLang = "auto"
    var toLang = "zh"

    /**
     * Holds the last reply that parsed without a null result; each such reply replaces it.
     */
    var translation = FanyiClass()

    /**
     * Each item's name is the label shown and its msg is the code sent; the pickers look up the
     * choice by position in this list.
     */
    val items = mutableListOf<ListItem>()

    init {
        items.add(ListItem("自动检测","auto"))
        items.add(ListItem("中文","zh"))
        items.add(ListItem("英文","en"))
        items.add(ListItem("粤语","yue"))
        items.add(ListItem("文言文","wyw"))
        items.add(ListItem("日语","jp"))
        items.add(ListItem("韩语","kor"))
        items.add(ListItem("法语","fra"))
        items.add(ListItem("西班牙语","spa"))
        items.add(ListItem("泰语","th"))
        items.add(ListItem("阿拉伯语","ara"))
        items.add(ListItem("俄语","ru"))
        items.add(ListItem("葡萄牙语","pt"))
        items.add(ListItem("德语","de"))
        items.add(ListItem("意大利语","it"))
        items.add(ListItem("希腊语","el"))
        items.add(ListItem("荷兰语","nl"))
        items.add(ListItem("波兰语","pl"))
        items.add(ListItem("保加利亚语","bul"))
        items.add(ListItem("爱沙尼亚语","est"))
        items.add(ListItem("丹麦语","dan"))
        items.add(ListItem("芬兰语","fin"))
        items.add(ListItem("捷克语","cs"))
        items.add(ListItem("罗马尼亚语","rom"))
        items.add(ListItem("斯洛文尼亚语","slo"))
        items.add(ListItem("瑞典语","swe"))
        items.add(ListItem("匈牙利语","hu"))
        items.add(ListItem("繁体中文","cht"))
        items.add(ListItem("越南语","vie"))
    }

    init {
        initView = {
            mRoot = View.inflate(ctx, R.layout.widget_fanyi, null)

            mRoot.findViewById<TextView>(R.id.yi).setOnClickListener {
                DimenUtils.hideKeyboard(ctx,mTd,true)
                startFanyi(this)
            }
            mRoot.findViewById<TextView>(R.id.yi1).setOnClickListener { v->
                DiaUtils.showSingleChoice(v.x,v.y,items){
                    (v as TextView).text = items[it].name
                    // A null code becomes an empty string, which is then sent as an empty from
                    // parameter.
                    fromLang = items[it].msg ?:""
                }
            }

            mRoot.findViewById<TextView>(R.id.yi2).setOnClickListener { v->
                DiaUtils.showSingleChoice(v.x,v.y,items){
                    (v as TextView).text = items[it].name
                    toLang = items[it].msg ?:""
                }
            }

            mYi = mRoot.findViewById(R.id.yi)
            mTd = mRoot.findViewById(R.id.td)
            mResult = mRoot.findViewById(R.id.result)

            setContentView(mRoot)
            setTitle("翻译")

            // only translate right away when the initial text has more than whitespace
            if(!initialText.isNullOrEmpty() && initialText!!.replace(Regex("\\s"), "").isNotEmpty()){
                mTd.setText(initialText)
                // Puts the caret at the end of the prefilled text.
                mTd.setSelection(initialText!!.length)
                startFanyi(this)
            }
        }
    }

    /**
     * Field names match the reply's JSON keys, so Gson fills them by name.
     */
    inner class FanyiClass: Serializable {
        var from: String? = null
        var to: String? = null
        var error_code: String? = null
        var error_msg: String? = null

        var trans_result: MutableList<Trans>? = null

        inner class Trans: Serializable{
            var src: String? = null
            var dst: String? = null
        }
    }


    companion object{
        fun startFanyi(dialog: FanyiDialog){
            // an empty button text means a translation is already running
            if(dialog.mYi.text.toString()=="") return
            // Clearing the text marks a request as running; every path below sets it back to "翻译",
            // which lets the button work again.
            dialog.mYi.text=""
            dialog.mYi.hint="翻译中..."
            // The salt is the time in whole seconds, e.g. 1700000123456 ms gives "1700000123".
            val curtime = (System.currentTimeMillis() / 1000).toString()

            var string = dialog.mTd.text.toString()

            // Text over 600 characters only triggers a notice and is still sent unchanged; shorter
            // text has each newline turned into ".  ", so "a\nb" becomes "a.  b".
            if(string.length > 600){
                DiaUtils.showMessage("字符数过多，建议使用专业翻译工具。")
            }else{
                string = string
                    .replace("\n", ".  ")
            }

            // request signature: MD5 of app id + query + salt + secret key
            val cc = DimenUtils.getMD5("YOUR_APP_ID" +
                    string + curtime + "YOUR_SECRET_KEY")
            var url = "http://api.fanyi.baidu.com/api/trans/vip/translate?q=${URLEncoder.encode(string, "UTF-8")}&from="
            url+=dialog.fromLang
            url+="&to="
            url+="${dialog.toLang}&appid=YOUR_APP_ID&salt=$curtime&sign=$cc"

            // The network call runs off the UI thread, and the views are touched only inside
            // runOnUiThread.
            App.runOnFixedThread {
                val cont = NetUtils.get(url)?:run {
                    ThreadUtils.runOnUiThread { dialog.mYi.text = "翻译" }
                    return@runOnFixedThread
                }
                ThreadUtils.runOnUiThread {
                    try{
                        // Gson returns null for an empty reply, which just re-enables the button.
                        val fc = Gson().fromJson(cont, FanyiClass::class.java)?:run {
                            dialog.mYi.text = "翻译"
                            return@runOnUiThread
                        }

                        dialog.translation = fc

                        // A reply without error_code counts as success, and only the first
                        // result's dst is shown.
                        if(dialog.translation.error_code.isNullOrEmpty()){
                            dialog.mResult.text = dialog.translation.trans_result!![0].dst
                        }else{
                            dialog.mResult.text = "失败： ${dialog.translation.error_msg}"
                        }
                    }catch (e: Exception){
                        dialog.mResult.text = "加载失败"
                    }
                    dialog.mYi.text = "翻译"
                }
            }
        }
    }
}
