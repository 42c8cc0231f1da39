/*
 * Shows an editable card of event bindings, each a ListItem whose name, url, info, msg and t hold
 * an identifier, an event or listener name, a parameter name, a note and an operation. Items
 * arrive through loadItems from an EONArray or through addEvent, and leave through toEonArray,
 * which writes them back under the same keys. Clicking a row opens showItemMenu, whose edit and
 * pick-function branches wrap results as '...' or <js>...</js> so that toEonArray can tell E3 code
 * from JS code.
 */
package cn.obsavan.apps.extend.mk

import android.annotation.SuppressLint
import android.content.Context
import android.text.Html
import android.view.View
import android.widget.LinearLayout
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.extend.eon.eonobj.EonE3
import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONArray
import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONObject
import cn.obsavan.apps.extend.eon.eonobj.EonJs
import cn.obsavan.apps.extend.utils.QvUtils
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.page.ivue.listview.ListView
import com.tugoubutu.liulanqi.R
import cn.obsavan.page.ivue.listview.ListItemAdapter
import cn.obsavan.toolutils.listview.ListViewHolder
import cn.obsavan.toolutils.listview.ListAdapter

@SuppressLint("ViewConstructor")
class QrCardEvent(context: Context,val listener: ItemActionListener):LinearLayout(context) {
    val listView:ListView
    init {
        inflate(context,R.layout.qr_card_listview,this)

        listView=findViewById(R.id.listView)
        // The adapter is given listView.list, the same list that showItemMenu and toEonArray read
        // by position.
        listView.initAdapter(CardAdapter(R.layout.qr_ev_card_fun_item,listView.list))
        listView.nAdapter?.setOnItemClickListener { adapter, view, position ->
            showItemMenu(this, adapter, view, position)
        }
        // Hiding only sets the card to GONE; its rows are kept.
        findViewById<View>(R.id.btnHide).setOnClickListener { visibility = View.GONE }
    }

    fun loadItems(array: EONArray) {
        // Entries that are not EONObjects are skipped, and a missing key becomes an empty string.
        array.datas.forEach {
            if (it is EONObject)
            {
                val item=ListItem()
                item.name=it.getStr("标识")?:""
                // 事件 is read first with 监听 as the fallback, so an entry holding only 监听 x loads
                // with url x.
                item.url=it.getStr("事件")?:it.getStr("监听")?:""
                item.msg= it.getStr("注释")?:""
                item.info= it.getStr("参数")?:""
                item.t=it["操作"]?.toString()?:""

                listView.addItem(item)
            }
        }
    }

    fun addItem(item: ListItem) {
        listView.addItem(item)
    }

    fun addEvent(x: Float, y: Float, viewName: String, viewId: String) {
        val ls = ArrayList<String>()
        // toggle-like views only offer the "selected" event
        when (viewName) {
            "开关", "单选框", "多选框" -> ls.add("选中")
            else -> ls.addAll(listOf("点击", "长按"))
        }
        // The menu returns a position in ls, so picking index 1 of 点击 and 长按 makes 长按 the url of a
        // new row named viewId.
        DiaUtils.showMenu(x, y, { index: Int ->
            val item = ListItem()
            item.name = viewId
            item.url = ls[index]
            item.msg = ""
            addItem(item)
        }, *ls.toTypedArray())
    }

    companion object{
        const val defaultValue=0

        /**
         * Offers edit, rename, run function and delete at positions 0 to 3. The item and i are
         * captured when the menu opens, and each branch writes into that item and then refreshes
         * row i.
         */
        fun showItemMenu(event: QrCardEvent, adapter: ListAdapter, view: View, i: Int) {
            val item=event.listView.list[i]
            val x=event.listView.downX
            val y=event.getY(view)
            val ss=arrayOf(App.text(R.string.编辑),App.text(R.string.重命名),App.text(R.string.执行功能),App.text(R.string.删除))
            DiaUtils.showMenu(x,y,{ad: Int ->
                when(ad)
                {
                    0-> {
                        // Type 5 is stored as '...' and type 6 as <js>...</js>, the two forms
                        // toEonArray turns back into EonE3 and EonJs; any other type keeps its raw
                        // value.
                        event.listener.editCode(item.t){
                            val rt= when(it.type){
                                5->{
                                    "'${it.value}'"
                                }
                                6->{
                                    "<js>${it.value}</js>"
                                }
                                else->{
                                    it.value
                                }
                            }
                            item.t=rt
                            event.listView.refreshItem(i)
                        }
                    }
                    1-> {
                        // The four fields map to name, url, info and msg; a blank identifier
                        // discards the whole edit.
                        DiaUtils.showEditDialog(App.text(R.string.编辑), App.text(R.string.标识), App.text(R.string.监听项),"监听项回调参数名，非必要不修改",App.text(R.string.备注注释),item.name?:"",item.url?:"",item.info,item.msg?:""
                            , App.text(R.string.创建), App.text(R.string.取消),1
                        ) { td0, td1, td2, td3 ->
                            if (td0.trim().isNotEmpty()){
                                item.name=td0.trim()
                                // Full-width commas become ASCII commas, so a，b is stored as a,b.
                                item.url=td1.replace("，",",")
                                item.info=td2.trim()
                                item.msg=td3.trim()
                                event.listView.refreshItem(i)
                            }
                        }
                    }
                    2-> {
                        event.listener.pickFunction(event.listView.downX,event.getY(view),item.t){
                            // A picked name f becomes 'f' and is later saved as EonE3; an empty
                            // pick clears the operation.
                            val rt= if (it.isNotEmpty()){
                                "'$it'"
                            }else{
                                it
                            }
                            item.t=rt
                            event.listView.refreshItem(i)
                        }
                    }
                    3->{
                        DiaUtils.confirm(App.text(R.string.删除确认)){
                            // Only answer 0 removes the row.
                            if (it==0)
                            {
                                event.listView.removeItem(i)
                            }
                        }
                    }
                    else->{}
                }
            },*ss)
            
        }
    }

    class CardAdapter(i: Int, data: MutableList<ListItem>) : ListItemAdapter(i, data){
        override fun bindItem(holder: ListViewHolder?, item: ListItem?) {
            // A null holder or item leaves the row unbound.
            holder?: return
            item?:return

            holder.setText(R.id.ttNotes,"// " + item.msg)
            holder.getView(R.id.ttNotes).setVisibility(if ( item.msg.isNotEmpty()) View.VISIBLE else View.GONE)

            // For example, name btn1, url 点击 and info v show as btn1.点击(v).
            holder.setText(R.id.ttName, "${item.name}.${item.url}(${item.info})" )


            // Newlines become spaces so the operation fits on one line, labelled E3: or JS: for
            // those types.
            var txt= when (val r= QvUtils.parseValue(item.t)) {
                is EonE3 -> {
                    "<font color='#00897B'>E3:</font>   ${r.value.replace("\n", " ").trim()}"
                }
                is EonJs -> {
                    "<font color='#00897B'>JS:</font>   ${r.value.replace("\n", " ").trim()}"
                }
                else -> {
                    "<font color='#009688'>" + r.toString().replace("\n", " ").trim() + "</font>   "
                }
            }

            // At 150 characters or more, including markup, the text is cut to 150 and gets ..., so
            // a 200-character line shows 153.
            if (txt.length >= 150)
            {
                txt=txt.trim().take(150)+"..."
            }
            holder.setText(R.id.ttCode, Html.fromHtml(txt))
        }
    }

    private fun getY(view: View):Float{
        // Places y half a row above the row's top, shifted by its top padding: top 300, height 100
        // and paddingTop 8 give 258.
        return view.top - view.height/2f + view.paddingTop
    }
    var downX = 0f
    var downY= 0f
    fun isEmpty(): Boolean {
        return listView.list.size == 0
    }

    /**
     * Rows are written in list order. 注释 and 参数 are left out when empty, while 标识, 事件 and 操作 are
     * always written, so a row loaded from 监听 is saved under 事件.
     */
    fun toEonArray():EONArray
    {
        val array= EONArray()
        listView.list.forEachIndexed { index, listItem ->
            val item=EONObject()
            // <js>...</js> is stored as JS code, '...' as E3 code, anything else as plain text
            val v=if (listItem.t.trim().startsWith("<js>",true) && listItem.t.trim().endsWith("</js>",true))
            {
                // Strip the 4-character "<js>" and 5-character "</js>" tags, so "<js>a()</js>" is
                // stored as EonJs("a()").
                EonJs(listItem.t.trim().let { it.substring(4, it.length - 5) })
            } else if (listItem.t.trim().startsWith("'",true) && listItem.t.trim().endsWith("'",true)) {
                // Drop the surrounding quotes, so "'f'" is stored as EonE3("f").
                EonE3(listItem.t.substring(1,listItem.t.length - 1))
            } else {
                // Text with neither wrapping is stored unchanged as a string.
                listItem.t
            }
            if (listItem.msg.isNotEmpty())
                item.put("注释",listItem.msg)

            item.put("标识",listItem.name)
            item.put("事件",listItem.url)
            if (listItem.info.isNotEmpty())
                item.put("参数",listItem.info)

            item.put("操作",v)
            array.put(item)
        }
        return array
    }
}
