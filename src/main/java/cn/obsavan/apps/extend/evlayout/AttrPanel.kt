package cn.obsavan.apps.extend.evlayout

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import cn.obsavan.apps.extend.ev.E3V
import cn.obsavan.apps.extend.pages.TabPage
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.page.ivue.listview.ListView
import cn.obsavan.utils.DimenUtils
import cn.wellalix.widget.listview.ListItem
import com.tugoubutu.liulanqi.R

/**
 * The floating attribute panel of the layout editor (EvLayoutView): a title bar (drag handle,
 * the selected view's "name(type)", the view-list button btnEv2, dragButton and btnExit), a
 * drop-down list of the layout's views (listEv inside bottomBar), the attributes of the selected
 * view, and a resize handle in the lower right corner. Its position and size are kept in the
 * preferences named [prefsName].
 */
class AttrPanel(context: Context) : FrameLayout(context) {

    interface AttrPanelListener {
        fun selectEditor(v: E3V)
        fun contentView(): ViewGroup
        fun showAttrView()
        fun tabListener(): TabPage
        fun refreshEditors()

        /** The top-level views of the edited layout. */
        fun getEvList(): List<E3V> {
            val res = ArrayList<E3V>()
            val group = contentView()
            for (i in 0 until group.childCount) {
                val c = group.getChildAt(i)
                if (c is E3V) res.add(c)
            }
            return res
        }

        /** A view was picked in the panel's list. */
        fun onSelect(ev: E3V) = selectEditor(ev)
    }

    lateinit var listener: AttrPanelListener

    val prefsName = "evr_attr_panel"
    val prefName: String
        get() = prefsName

    val dragHandle = LinearLayout(context)
    val btnEv2 = ImageView(context)
    @JvmField
    val ttEvName = TextView(context)
    /** The same view as [ttEvName]. */
    @JvmField
    val ttName: TextView = ttEvName
    val dragButton = ImageView(context)
    val btnExit = ImageView(context)

    /** Holds the view list; shown while the list is open. */
    val bottomBar = LinearLayout(context)
    /** The same view as [bottomBar]. */
    val divEv: View
        get() = bottomBar
    val listEv = ListView(context, null)
    /** The same list as [listEv]. */
    val listView: ListView
        get() = listEv

    val hintView = TextView(context)
    val attrList = LinearLayout(context)
    val resizeHandle = View(context)

    var root: E3V? = null
    var curEv: E3V? = null
    @set:JvmName("pathSet")
    var path = ""

    init {
        setBackgroundColor(Color.WHITE)
        val pad = DimenUtils.dp(6)
        val column = LinearLayout(context)
        column.orientation = LinearLayout.VERTICAL

        dragHandle.orientation = LinearLayout.HORIZONTAL
        dragHandle.gravity = Gravity.CENTER_VERTICAL
        dragHandle.setPadding(pad, pad, pad, pad)
        btnEv2.id = R.id.btnEv2
        btnEv2.setImageResource(android.R.drawable.arrow_down_float)
        ttEvName.text = "未命名"
        dragButton.setImageResource(android.R.drawable.ic_menu_more)
        btnExit.setImageResource(android.R.drawable.ic_menu_close_clear_cancel)
        dragHandle.addView(btnEv2)
        dragHandle.addView(ttEvName, LinearLayout.LayoutParams(0, -2, 1f))
        dragHandle.addView(dragButton)
        dragHandle.addView(btnExit)
        btnExit.setOnClickListener { visibility = View.GONE }
        column.addView(dragHandle, -1, -2)

        bottomBar.orientation = LinearLayout.VERTICAL
        bottomBar.visibility = View.GONE
        bottomBar.addView(listEv, -1, DimenUtils.dp(180))
        column.addView(bottomBar, -1, -2)

        hintView.setPadding(pad, pad, pad, pad)
        column.addView(hintView, -1, -2)

        attrList.orientation = LinearLayout.VERTICAL
        val scroll = ScrollView(context)
        scroll.addView(attrList, -1, -2)
        column.addView(scroll, LinearLayout.LayoutParams(-1, 0, 1f))

        addView(column, -1, -1)
        resizeHandle.setBackgroundColor(Color.LTGRAY)
        addView(resizeHandle, LayoutParams(DimenUtils.dp(18), DimenUtils.dp(18), Gravity.END or Gravity.BOTTOM))
    }

    /** The value of [key] set on [ev], or null. */
    fun getAttrValue(ev: E3V, key: String): Any? = ev.ev.attrs?.get(key)

    /** Adds a row for each view of [evs] and, indented, for the views inside them. */
    fun addEvRows(list: MutableList<ListItem>, evs: List<E3V>, depth: Int) {
        for (ev in evs) {
            val item = ListItem("  ".repeat(depth) + nameOf(ev))
            item.setData("ev", ev)
            list.add(item)
            if (ev is ViewGroup) {
                val children = ArrayList<E3V>()
                for (i in 0 until ev.childCount) {
                    val c = ev.getChildAt(i)
                    if (c is E3V) children.add(c)
                }
                addEvRows(list, children, depth + 1)
            }
        }
    }

    /** The root view of the edited layout; it is shown until another view is picked. */
    fun bindRoot(view: E3V) {
        root = view
        bindEv(view)
    }

    fun setPath(s: String) {
        path = s
        hintView.text = s
    }

    /** Shows the title and the attributes of [ev]; tapping an attribute edits its value. */
    fun bindEv(ev: E3V) {
        curEv = ev
        LayoutRunnable(this, ev, 0).run()
        attrList.removeAllViews()
        val pad = DimenUtils.dp(6)
        ev.ev.attrs?.forEach { (key, value) ->
            val row = TextView(context)
            row.setPadding(pad, pad, pad, pad)
            row.text = "$key : ${value ?: ""}"
            row.setOnClickListener {
                DiaUtils.showInputWithText(key, key, value?.toString() ?: "") {
                    // Kept in attrs as the layout editor's loader does, where serializeView reads it
                    ev.set2(key, it)
                    ev.setPar(key, it)
                    bindEv(ev)
                }
            }
            attrList.addView(row, -1, -2)
        }
    }

    private fun nameOf(ev: E3V): String {
        val n = getAttrValue(ev, "标识")
        return (if (n is String && n.isNotEmpty()) n else "未命名") + "(" + ev.typeName + ")"
    }
}
