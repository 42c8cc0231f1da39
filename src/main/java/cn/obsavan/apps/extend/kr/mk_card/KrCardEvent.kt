/*
 * Edits a list of event bindings, one ListItem each, whose name, url, info, msg and t map to the
 * keys 标识, 事件, 参数, 注释 and 操作. loadEvents fills the list from an EONArray, and toEONArray writes it
 * back under the same keys. On the way out, quoted text becomes EonE3 and text in <js> tags
 * becomes EonJs; the edit and select-function paths add those wrappers. Tapping a row opens a
 * four-entry menu at the touch position. Each choice works through MkListener or DiaUtils and then
 * refreshes or removes only that row.
 */
package cn.obsavan.apps.extend.kr.mk_card

import android.annotation.SuppressLint
import android.content.Context
import android.text.Html
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.extend.eon.eonobj.EonE3
import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONArray
import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONObject
import cn.obsavan.apps.extend.eon.eonobj.EonJs
import cn.obsavan.apps.extend.mk.MkListener
import cn.obsavan.apps.extend.utils.QvUtils
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.page.ivue.listview.ListView
import com.tugoubutu.liulanqi.R
import i4.h_2

@SuppressLint("ViewConstructor")
class KrCardEvent(
    context: Context,
    val listener: MkListener,
    ) : LinearLayout(context) {
    val listView: ListView
    var downX = 0f
    var downY = 0f
    init {
        inflate(context, R.layout.qr_card_listview, this)

        listView = findViewById(R.id.listView)
        // The adapter is built on listView.list, so append, refreshItem and removeItem on listView
        // drive the rows.
        listView.bindAdapter(CardAdapter(R.layout.qr_ev_card_fun_item, listView.list))
        //点击事件
        listView.nAdapter?.setOnItemClickListener { _, view, position ->
            val item = listView.list[position]
            // x is the touch position remembered by the list, so the menu opens where the finger
            // went down.
            val x = listView.downX
            val y = getY(view)
            val ss = arrayOf(
                App.getString(R.string.编辑),
                App.getString(R.string.重命名),
                App.getString(R.string.执行功能),
                App.getString(R.string.删除)
            )
            // The index i follows the order of ss: 0 edit, 1 rename, 2 execute function, 3 delete.
            DiaUtils.showMenu(x, y, { i ->
                when (i) {
                    0 -> { //编辑
                        listener.editCode(item.t) {
                            // Type 5 is wrapped in quotes and type 6 in js tags. These are the
                            // same wrappers toEONArray turns back into EonE3 and EonJs.
                            item.t = when (it.type) {
                                5 -> "'" + it.text + "'"
                                6 -> "<js>" + it.text + "</js>"
                                else -> it.text
                            }
                            listView.refreshItem(position)
                        }
                    }
                    1 -> { //重命名
                        val title = App.getString(R.string.编辑)
                        val s = App.getString(R.string.标识)
                        val s1 = App.getString(R.string.监听项)
                        val s2 = "监听项回调参数名，非必要不修改"
                        val s3 = App.getString(R.string.备注注释)
                        val s4 = item.name ?: ""
                        val s5 = item.url ?: ""
                        val s6 = item.msg ?: ""
                        val s7 = App.getString(R.string.创建)
                        val s8 = App.getString(R.string.取消)
                        // The dialog is filled with the item's current name, url, info and msg.
                        // Its callback returns them in that order as t1 to t4.
                        DiaUtils.showInputFull(title, s, s1, s2, s3, s4, s5, item.info, s6, s7, s8, 1, null) { t1, t2, t3, t4, _ ->
                            if (t1.trim().isNotEmpty()) {
                                item.name = t1.trim()
                                // Full-width commas become ASCII, so "a，b" is stored as "a,b".
                                item.url = t2.replace("，", ",")
                                item.info = t3.trim()
                                item.msg = t4.trim()
                                listView.refreshItem(position)
                            }
                        }

                    }
                    2 -> {
                        // An empty selection clears the action. Otherwise it is quoted so that
                        // toEONArray saves it as EonE3.
                        listener.selectFunction(listView.downX, getY(view), item.t) {
                            var code = it
                            if (code.isNotEmpty())
                                // For example, "foo" becomes "'foo'", which toEONArray later saves
                                // as EonE3("foo").
                                code = "'$code'"
                            item.t = code
                            listView.refreshItem(position)
                        }
                    }
                    3 -> { //删除
                        DiaUtils.confirm(App.getString(R.string.删除确认)) {
                            // Only answer 0 of the confirm dialog deletes the item.
                            if (it == 0) listView.removeItem(position)
                        }
                    }
                }
            },*ss)
        }
        findViewById<View>(R.id.btnHide).setOnClickListener {
            listener.hide()
        }
    }
    companion object{
        const val DEFAULT_MODE = 0
    }
    fun loadEvents(eon: EONArray){
        for(eo in eon.datas){
            // Entries of datas that are not EONObject are skipped.
            if(eo is EONObject){
                val item = ListItem()
                item.name = eo.getStr("标识") ?: ""
                // When 事件 is absent, 监听 is used. toEONArray always writes 事件, so a loaded 监听 entry
                // is saved back under 事件.
                item.url = eo.getStr("事件") ?: (eo.getStr("监听") ?: "")
                item.msg = eo.getStr("注释") ?: ""
                item.info = eo.getStr("参数") ?: ""
                item.t = eo.get("操作")?.toString() ?: ""
                listView.append(item)
            }
        }
    }

    class CardAdapter(res: Int, data: MutableList<ListItem>): p1.d_2(res, data) {
        @SuppressLint("SetTextI18n")
        override fun l(holder: h_2?, item: ListItem?) {
            // A null holder or item leaves the row as it was.
            if(holder == null || item == null)return
            holder.C(R.id.ttNotes,"// " + item.msg)
            // The note line is hidden when msg is empty.
            holder.y(R.id.ttNotes).visibility = if (item.msg.isNotEmpty()) View.VISIBLE else View.GONE
            holder.C(R.id.ttName, item.name + "." + item.url + "(" + item.info+")")
            // Newlines become spaces, and the text is HTML-escaped before it goes into the font
            // markup, so code containing < or & shows literally.
            val o = QvUtils.parseValue(item.t)
            val s = when (o) {
                is EonE3 -> "<font color='#00897B'>E3:</font>   " + TextUtils.htmlEncode(o.value.replace("\n", " ").trim())
                is EonJs -> "<font color='#00897B'>JS:</font>   " + TextUtils.htmlEncode(o.value.replace("\n", " ").trim())
                else -> "<font color='#009688'>" + TextUtils.htmlEncode(o.toString().replace("\n", " ").trim()) + "</font>   "
            }
            // Strings of 150 characters or more are cut. A 200-character s shows its first 150
            // characters followed by "...".
            holder.C(R.id.ttCode,Html.fromHtml(if(s.length<150) s else s.trim().take(150) + "..."))

        }
    }

    fun addItem(item: ListItem) {
        listView.append(item)
    }

    fun isEmpty() = listView.list.size == 0

    fun showEventMenu(x: Float, y: Float, viewName: String, viewId: String){
        val ss = arrayListOf<String>()
        // Views named 单选框, 多选框 or 开关 offer only 选中. All other views offer 点击 and 长按.
        if (viewName != "单选框" && viewName != "多选框" && viewName != "开关") {
            for (n in arrayOf("点击","长按"))ss+=n
        } else {
            ss+="选中"
        }
        DiaUtils.showMenu(x, y, {
            // The chosen label becomes url, and viewId becomes name.
            addItem(ListItem().apply { name = viewId;url = ss[it];msg = "" })
        }, *ss.toTypedArray())
    }
    fun toEONArray() : EONArray{
        val arr = EONArray()
        for(e in listView.list){
            val obj = EONObject()
            // Matching uses the trimmed text, but a value that matches neither form is saved
            // untrimmed as e.t.
            val code = e.t.trim()
            var value: Any = e.t
            // Reverses the wrapping done when editing: "<js>a()</js>" becomes EonJs("a()") and
            // "'x'" becomes EonE3("x"). Any other text is saved as a plain string. Tags are
            // matched without regard to case.
            if(code.startsWith("<js>", true) && code.endsWith("</js>", true))
                // "<js>" has 4 characters and "</js>" has 5. So "<js>a()</js>" (length 12) gives
                // substring(4, 7) = "a()", and "<js></js>" gives an empty script.
                value = EonJs(code.substring(4, code.length-5))
            else{
                // Requiring length > 1 stops a lone "'" from counting as both quotes. "''" gives
                // EonE3("").
                if(code.length > 1 && code.startsWith("'", true) && code.endsWith("'", true))
                    value = EonE3(code.substring(1, code.length-1))
            }
            // 注释 and 参数 are written only when non-empty, while 标识, 事件 and 操作 are always written.
            if(e.msg.isNotEmpty()){
                obj.put("注释", e.msg)
            }

            obj.put("标识", e.name)
            obj.put("事件", e.url)
            if(e.info.isNotEmpty())
                obj.put("参数", e.info)
            obj.put("操作", value)
            arr.put(obj)
        }
        return arr
    }
}
