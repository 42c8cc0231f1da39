/*
 * A card view that shows ListItem rows in a ListView through ItemAdapter. Clicking a row opens a
 * three-entry menu: edit the row's value, rename it, or delete it after a confirmation.
 * ItemAdapter draws each row as a note line, the name followed by the url, and a coloured,
 * shortened preview of the parsed value. showEditDialog gathers the name, parameter and note in a
 * three-field dialog and hands the resulting item to a callback. The hide button removes the card
 * from its parent.
 */
package cn.obsavan.apps.extend.mk.ev

import android.annotation.SuppressLint
import android.content.Context
import android.text.Html
import android.view.View
import android.widget.LinearLayout
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.extend.eon.eonobj.EonE3
import cn.obsavan.apps.extend.eon.eonobj.EonJs
import cn.obsavan.apps.extend.kr.mk.MkItemClickListener
import cn.obsavan.apps.extend.mk.ItemActionListener
import cn.obsavan.apps.extend.utils.QvUtils
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.page.ivue.listview.ListView
import com.tugoubutu.liulanqi.R
import cn.obsavan.toolutils.listview.ListViewHolder
import cn.obsavan.toolutils.listview.ListAdapter
import cn.obsavan.toolutils.listview.BaseListAdapter

@SuppressLint("ViewConstructor")
class QrEvCardFunction(context: Context, val listener: ItemActionListener) : LinearLayout(context) {
    var downX = 0f
    var downY = 0f

    val listView: ListView

    init {
        inflate(context, R.layout.qr_card_listview, this)
        listView = findViewById(R.id.listView)
        // The adapter is installed before nAdapter is read below, and the safe call skips listener
        // setup if nAdapter is null.
        listView.initAdapter(ItemAdapter(R.layout.qr_ev_card_fun_item, listView.list))

        val a =
            listView.nAdapter
        a?.itemClickListener = MkItemClickListener {
            adapter, view, pos -> showItemMenu(this@QrEvCardFunction, adapter, view, pos)
        }


        // The cast throws an exception unless the card's parent is a QrLinearLayout.
        findViewById<View>(R.id.btnHide).setOnClickListener {
            (parent as QrLinearLayout).removeView(this)
        }

    }

    companion object {
        const val NO_FLAG = 0
        /**
         * Opens a menu for the row at pos, and the local function menu maps the chosen index to an
         * action.
         */
        private fun showItemMenu(owner: QrEvCardFunction, a: ListAdapter, v: View, pos: Int) {
            val item = owner.listView.list[pos] as ListItem
            fun menu(p2: Int) {
                when(p2) {
                    0 -> {
                        // The new value replaces t in place, so type 5 with text abc becomes
                        // 'abc', and any type other than 5 or 6 keeps its text unchanged.
                        owner.listener.editValue(item.t) {
                            // type 5 wraps the text in quotes, type 6 in <js> tags
                            item.t = if(it.type == 5)
                                "'${it.text}'"
                            else if(it.type == 6)
                                "<js>${it.text}</js>"
                            else it.text
                            owner.listView.refreshItem(pos)
                        }
                    }
                    1 -> {
                         // The dialog opens filled with the item's current name, url and note, and
                         // the row is redrawn afterwards.
                         owner.showEditDialog(item) {
                            item.name = it.name
                            item.url = it.url
                            item.msg = it.msg
                            owner.listView.refreshItem(pos)
                        }
                    }
                    2 -> {
                        DiaUtils.showConfirmDialog(App.getString(R.string.删除确认)) {
                            // The row is removed only when the dialog reports 0, and any other
                            // answer leaves the list unchanged.
                            if(it == 0) {
                                owner.listView.removeItem(pos)
                            }
                        }
                    }
                }
            }
            // The label order must match the when branches above: index 0 edits, 1 renames and 2
            // deletes.
            val list = Array(3) { "" }
            list[0] = App.getString(R.string.编辑)
            list[1] = App.getString(R.string.重命名)
            list[2] = App.getString(R.string.删除)

            // The menu is placed at listView.downX horizontally and at getY(v) vertically.
            DiaUtils.showMenu(owner.listView.downX, getY(v), ::menu, *list)
        }
    }

    class ItemAdapter(layout: Int, data: MutableList<ListItem?>) : BaseListAdapter(layout, data) {
        override fun convert(holder: ListViewHolder?, item: ListItem?) {
            // A null holder or item skips binding and leaves the row's views as they were.
            if(holder == null || item == null) return

            holder.setText(R.id.ttNotes, "// ${item.msg}")
            // When msg is empty the note line is hidden, so a bare "// " never shows.
            holder.getView(R.id.ttNotes)
                    .setVisibility(if(item.msg.isNotEmpty()) VISIBLE else GONE)

            holder.setText(R.id.ttName, "${item.name}(${item.url})")

            var ev = QvUtils.parseValue(item.t)

            // E3 and JS values get a coloured type label before their text, while any other value
            // is coloured as a whole through toString. In every case newlines are flattened to
            // spaces.
            val code = if (ev is EonE3) {
                "<font color='#00897B'>E3:</font> " + "  " + ev.value.replace("\n", " ").trim() + ""
            } else if (ev is EonJs) {
                "<font color='#00897B'>JS:</font> " + "  " + ev.value.replace("\n", " ").trim() + ""
            } else {
                "<font color='#009688'>" + ev.toString().replace("\n", " ").trim() + "</font>   "
            }

            // A 200-character code string is cut to its first 150 characters plus "...", giving
            // 153, while a 149-character one is shown unchanged.
            val len = 150
            var  str2 = if (code.length >= len)
                code.trim().take(len) + "..."
            else
                code
            // Html.fromHtml turns the font tags into coloured text.
            holder.setText(R.id.ttCode, Html.fromHtml(str2))
        }
    }
    /**
     * The fields start from x's values, or empty strings when x is null, and input with a blank
     * trimmed name is ignored.
     */
    fun showEditDialog(x:  ListItem?, callback: (ListItem) -> Unit) {
        App.run {
            DiaUtils.showInputThree(
                    getString(R.string.创建功能),
                    getString(R.string.名称),
                    getString(R.string.功能参数),
                    getString(R.string.备注注释),

                    x?.name ?: "",
                    x?.url ?: "",
                    x?.msg ?: "",

                    getString(R.string.创建),
                    getString(R.string.取消),
                    1
            ) { a, b, c ->

                if(a.trim().isNotEmpty()) {
                    (x ?: ListItem()).let {
                        it.name = a.trim()
                        // Full-width commas in the parameter become ASCII commas, so a，b becomes
                        // a,b. The parameter itself is not trimmed.
                        it.url = b.replace("，", ",")
                        it.msg = c.trim()

                        // When x was given, the callback receives that same object already
                        // updated; otherwise it receives a new ListItem.
                        callback(it)
                    }

                }
            }
        }
    }
}
