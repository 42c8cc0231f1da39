package cn.nr19.u.view.list.list_ed

import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.text.InputType
import android.text.TextWatcher
import android.widget.CompoundButton
import android.widget.EditText
import androidx.core.widget.doAfterTextChanged
import android.widget.ImageView
import android.widget.TextView
import cn.obsavan.toolutils.listview.ListAdapter
import cn.obsavan.toolutils.listview.ListViewHolder
import com.tugoubutu.liulanqi.R

/**
 * The adapter of EdListView (settings lists and small menus). The row follows EdListItem.type: 8 is a
 * group title, 15 a divider, 14 and 17 a switch whose value is "true" or "false", and any other type a
 * name with its value on the right (type 16 menu rows show their "img:<mipmap name>" icon). Names and
 * values may carry HTML such as <del> or <font>. Row clicks go through ListAdapter's listeners.
 */
open class EdAdapterBase(list: MutableList<EdListItem>) : ListAdapter(R.layout.ed_item, list) {

    // A switch row was toggled: its new state and the row's position. The row's value is updated first.
    @JvmField
    var checkListener: ((Boolean, Int) -> Unit)? = null

    // A typed row (1 and 18 numbers, 12 text) was edited in place: its new text and the row's
    // position. The row's value is updated first.
    @JvmField
    var onTextChange: ((String, Int) -> Unit)? = null

    override fun getItemViewType(position: Int): Int = (getItem(position) as EdListItem).type

    override fun createDefaultViewHolder(parent: ViewGroup, viewType: Int): ListViewHolder {
        val layout = when (viewType) {
            8 -> R.layout.ed_item_title
            15 -> R.layout.ed_item_line
            2, EdListItem.Switch, 17 -> R.layout.ed_item_switch
            1, 12, 18 -> R.layout.ed_item_input
            else -> R.layout.ed_item
        }
        return ListViewHolder(LayoutInflater.from(parent.context).inflate(layout, parent, false))
    }

    override fun convert(holder: ListViewHolder, item: Any?) {
        val row = item as EdListItem
        (holder.getViewOrNull(R.id.name) as? TextView)?.text = Html.fromHtml(row.name)
        (holder.getViewOrNull(R.id.value) as? EditText)?.let {
            (it.tag as? TextWatcher)?.let { w -> it.removeTextChangedListener(w) }
            it.setText(row.value)
            if (row.type != 12) it.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_NUMBER_FLAG_SIGNED
            val watcher = it.doAfterTextChanged { t ->
                row.value = t?.toString() ?: ""
                onTextChange?.invoke(row.value, holder.layoutPosition)
            }
            it.tag = watcher
        } ?: (holder.getViewOrNull(R.id.value) as? TextView)?.let {
            it.text = Html.fromHtml(row.value)
            it.visibility = if (row.value.isEmpty()) View.GONE else View.VISIBLE
        }
        (holder.getViewOrNull(R.id.img) as? ImageView)?.let {
            val res = if (row.img.startsWith("img:"))
                it.resources.getIdentifier(row.img.substring(4), "mipmap", it.context.packageName) else 0
            if (res != 0) it.setImageResource(res)
            it.visibility = if (res != 0) View.VISIBLE else View.GONE
        }
        (holder.getViewOrNull(R.id.switch1) as? CompoundButton)?.let {
            it.setOnCheckedChangeListener(null)
            it.isChecked = row.value == "true"
            it.setOnCheckedChangeListener { _, checked ->
                row.value = checked.toString()
                checkListener?.invoke(checked, holder.layoutPosition)
            }
        }
    }
}
