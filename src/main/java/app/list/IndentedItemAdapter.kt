/*
 * Binds HighlightState rows into a list layout. Each row gets its styled text, a background colour
 * chosen by highlighted, and a left indent derived from mode. Expandable rows also get an
 * open/closed icon whose clicks are registered with the holder.
 */
package app.list

import cn.obsavan.toolutils.listview.ListViewHolder
import cn.obsavan.toolutils.listview.ListAdapter
import android.view.View
import android.widget.LinearLayout
import cn.obsavan.apps.App
import com.tugoubutu.liulanqi.R
import com.tugoubutu.liulanqi.R as AppR

/**
 * 带缩进的列表项 Adapter
 */
class IndentedItemAdapter(
    layoutResId: Int,
    data: List<HighlightState?>?
) : ListAdapter(layoutResId, data) {

    /** 每级缩进宽度，可外部调整 */
    var indentWidth = 15

    /** Called with (row position, menu entry) when an entry of a row's menu is chosen. */
    var onItemMenuSelected: ((Int, Int) -> Unit)? = null

    override fun convert(holder: ListViewHolder?, item: Any?) {
        val hlState = item as HighlightState?
        if (holder == null || hlState == null) return

        // 1. 文本
        holder.setText(R.id.text, hlState.styledText)

        // 2. 行背景色
        val bgColorRes = if (hlState.highlighted) {
            AppR.color.selectBack
        } else {
            AppR.color.back2
        }
        holder.setBackgroundColor(AppR.id.back, App.getColor(bgColorRes))

        // 3. 缩进：通过 padding.left 体现层级
        val backView = holder.getView<View>(AppR.id.back) as LinearLayout
        // The indent is one step per "-" in mode: "a-b-c" splits into 3 parts, giving 2 * 15 = 30
        // px of left padding.
        if (hlState.mode.contains("-")) {
            val parts = hlState.mode.split("-").toTypedArray()
            val padding = (parts.size - 1) * indentWidth
            backView.setPadding(padding, 0, 0, 0)
        } else {
            // Resets the padding explicitly, so the row gets no leftover indent from an earlier
            // binding.
            backView.setPadding(0, 0, 0, 0)
        }

        // 4. 展开/收起指示图标
        if (hlState.expanded) {
            holder.getView<View>(R.id.icon).visibility = View.VISIBLE
            // A selected row shows the shousuo icon and any other row shows zhankai; the click
            // listener is added only for expandable rows.
            val iconRes = if (hlState.selected) {
                AppR.mipmap.shousuo
            } else {
                AppR.mipmap.zhankai
            }
            holder.setImageResource(R.id.icon, iconRes)
            holder.addOnClickListener(R.id.icon)
        } else {
            // INVISIBLE keeps the icon's space, so text in rows without an icon stays aligned with
            // rows that have one.
            holder.getView<View>(R.id.icon).visibility = View.INVISIBLE
        }
    }
}
