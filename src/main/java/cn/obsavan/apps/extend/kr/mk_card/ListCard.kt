package cn.obsavan.apps.extend.kr.mk_card

import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import cn.nr19.u.view.list.list_ed.EdListItem
import cn.nr19.u.view.list.list_ed.EdListView

/**
 * A titled card holding one editable list (EdListView). The header shows the card's name; btnHide
 * (hidden until a caller shows it) folds and unfolds the list. sign is the key the card's values
 * are saved under.
 */
@SuppressLint("ViewConstructor")
class ListCard(context: Context) : LinearLayout(context) {
    private var sign = ""
    val ttName = TextView(context)
    val btnHide = ImageView(context)
    // Adds a row; hidden until showAddButton, and what it adds is the caller's click listener.
    val btnAdd = ImageView(context)
    val listView = EdListView(context)
    private var expanded = true

    init {
        orientation = VERTICAL
        val head = LinearLayout(context)
        head.gravity = Gravity.CENTER_VERTICAL
        head.addView(ttName, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        btnHide.setImageResource(android.R.drawable.arrow_up_float)
        btnHide.visibility = View.GONE
        btnHide.setOnClickListener { setExpanded(!expanded) }
        btnAdd.setImageResource(android.R.drawable.ic_input_add)
        btnAdd.visibility = View.GONE
        head.addView(btnAdd)
        head.addView(btnHide)
        addView(head, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        addView(listView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    fun setName(name: String?) {
        ttName.text = name
    }

    fun getSign(): String = sign

    fun setSign(sign: String) {
        this.sign = sign
    }

    fun setExpanded(expanded: Boolean) {
        this.expanded = expanded
        listView.visibility = if (expanded) View.VISIBLE else View.GONE
        btnHide.setImageResource(if (expanded) android.R.drawable.arrow_up_float else android.R.drawable.arrow_down_float)
    }

    // A card that is not editable only shows its rows: the rows can't be focused for editing.
    fun setEditable(editable: Boolean) {
        listView.isEnabled = editable
    }

    fun showAddButton() {
        btnAdd.visibility = View.VISIBLE
    }

    fun addItem(item: EdListItem) {
        listView.addItem(item)
    }
}
