/*
 * Shows an editable list of function cards and lets the user add, edit, rename and delete them.
 * The init block inflates the layout, attaches CardAdapter to the list's own backing list, and
 * wires the long-press menu and the add button. The add button and the rename menu entry both go
 * through edit, which collects name, parameters and note in one input dialog and passes the
 * resulting ListItem to a callback that updates the list. CardAdapter shows each item's name,
 * parameters and note, plus a coloured preview of its parsed code.
 */
package cn.obsavan.apps.extend.kr.mk_card

import android.annotation.SuppressLint
import android.content.Context
import android.text.Html
import android.view.View
import android.widget.LinearLayout
import cn.wellalix.frame.vue.videoplayer.ItemMenuCallback
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.extend.eon.eonobj.EonE3
import cn.obsavan.apps.extend.eon.eonobj.EonJs
import cn.obsavan.apps.extend.mk.EditListener
import cn.obsavan.apps.extend.utils.QvUtils
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.page.ivue.listview.ListView
import com.tugoubutu.liulanqi.R
import cn.obsavan.toolutils.listview.ListAdapter
import cn.obsavan.toolutils.listview.ListViewHolder
import cn.obsavan.toolutils.listview.BaseListAdapter

@SuppressLint("ViewConstructor")
class KrCardFunction(context: Context, val listener: EditListener) : LinearLayout(context) {

    companion object {

        const val DEFAULT_MODE = 0

        // Shows the edit / rename / delete menu for the item at position i
        internal fun showItemMenu(mMainView: KrCardFunction, adapter: ListAdapter,
                                  view: View, i: Int) {
            // Gets the item from the backing list at the pressed position; the edit and rename
            // callbacks later change this same object in place.
            val mData = mMainView.listView.list[i]
            val xy = mMainView.listView.downX
            val xx = androidx.activity.b_2.b(view, "getY(view)")

            val ss = arrayOf(App.getString(R.string.编辑),
                App.getString(R.string.重命名),
                App.getString(R.string.删除))

            // The menu index n follows the order of ss: 0 edits the code, 1 renames, and 2
            // deletes.
            DiaUtils.showMenu(xy, xx, { n ->
                when (n) {
                    0 -> {
                        mMainView.listener.editCode(mData.t) {
                            // Wraps the edited value by type before storing it. For example, value
                            // abc with type 5 becomes 'abc', type 6 becomes <js>abc</js>, and any
                            // other type is stored as is.
                            mData.t = when (it.type) {
                                5 -> "'${it.value}'"
                                6 -> "<js>${it.value}</js>"
                                else -> it.value
                            }
                            mMainView.listView.refreshItem(i)
                        }
                    }
                    1 -> {
                        // edit fills in the same ListItem it is given, so after these copies only
                        // row i needs redrawing.
                        mMainView.edit(mData) {
                            mData.name = it.name
                            mData.url = it.url
                            mData.msg = it.msg
                            mMainView.listView.refreshItem(i)
                        }
                    }
                    2 -> {
                        val s = App.getString(R.string.删除确认)
                        DiaUtils.confirm(s) {
                            // Removes the row only when the confirm dialog returns 0.
                            if(it==0) mMainView.listView.removeItem(i)
                        }
                    }
                }
            }, *ss)
        }
    }

    var downX: Float = 0.0f
    var downY: Float = 0.0f

    val listView: ListView

    init {
        inflate(context, R.layout.qr_card_listview, this)
        listView = findViewById(R.id.listView)

        // The adapter is built on listView.list itself, so items added to that list show up after
        // notifyDataSetChanged.
        listView.initAdapter(CardAdapter(R.layout.qr_ev_card_fun_item, listView.list))
        listView.nAdapter?.onItemLongClick = ItemMenuCallback<ListItem> { adapter, view, i ->
            showItemMenu(this, adapter, view, i)
        }

        findViewById<View>(R.id.btnHide).setOnClickListener {
            edit(null) {
                listView.list.add(it)
                listView.nAdapter?.notifyDataSetChanged()
            }
        }
    }

    /**
     * With a null item, the dialog fields start blank and a new ListItem is created. Otherwise the
     * dialog is prefilled and the given item is updated in place. If the name is blank after
     * trimming, the callback never runs and nothing changes.
     */
    fun edit(item: ListItem?, callback: (ListItem) -> Unit) {
        val str1 = App.getString(R.string.创建功能)
        val str2 = App.getString(R.string.名称)
        val str3 = App.getString(R.string.功能参数)
        val str4 = App.getString(R.string.备注注释)
        val str5 = item?.name ?: ""
        val str6 = item?.url ?: ""
        val str7 = item?.msg ?: ""

        val str8 = App.getString(R.string.创建)
        val str9 = App.getString(R.string.取消)
        DiaUtils.input(str1, str2, str3, str4, str5, str6, str7, str8, str9 ,1) { name, url, msg ->
            if(name.trim().isNotEmpty()) {
                val data = item ?: ListItem()
                data.run {
                    data.name = name.trim()
                    // Replaces full-width commas with ASCII ones, so "a，b" becomes "a,b". The
                    // parameters are not trimmed, unlike the name and the note.
                    data.url = url.replace("，", ",")
                    data.msg = msg.trim()
                    callback.invoke(data)
                }
            }
        }
    }

    class CardAdapter(layoutId: Int, data: List<ListItem>) : BaseListAdapter(layoutId, data) {
        override fun convert(holder: ListViewHolder?, item: ListItem?) {
            if(holder != null && item != null) {
                // The note row is hidden when msg is empty, so an item without a note shows no
                // stray "// ".
                holder.setText(R.id.ttNotes, "// " + item.msg)
                holder.getView(R.id.ttNotes).visibility = if(item.msg.isNotEmpty()) View.VISIBLE else View.GONE
                holder.setText(R.id.ttName, item.name+ "(" + item.url + ")")
                // The parsed type of item.t picks the label: E3 or JS values get a coloured
                // prefix, and any other value is coloured as a whole.
                val ob = QvUtils.parseValue(item.t)

                var str = when (ob) {
                    is EonE3 -> {
                        "<font color='#00897B'>E3:</font>   "+ ob.value.replace("\n", " ").trim()
                    }
                    is EonJs -> {
                        "<font color='#00897B'>JS:</font>   "+ ob.value.replace("\n", " ").trim()
                    }
                    else -> {
                        "<font color='#009688'>"+ ob.toString().replace("\n", " ").trim() + "</font>   "
                    }
                }

                // The length includes the font markup. A 200-character string keeps its first 150
                // characters and gets "..." added.
                if(str.length >= 150) {
                    str = str.trim().take(150)+"..."
                }
                // Html.fromHtml turns the font tags into coloured text.
                holder.setText(R.id.ttCode,Html.fromHtml(str))
            }
        }

    }



}
