package cn.nr19.jian_view.view

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import cn.nr19.jian.DebugLog
import cn.nr19.jian.Jian
import cn.nr19.jian.`object`.EON
import cn.nr19.jian.`object`.JianLei
import cn.nr19.jian.`object`.JianLeiApi
import cn.nr19.jian_view.JianView
import cn.nr19.jian_view.utils.JianLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * Adapter of JianListView. Each row is built from the item layout code (itemLayout, else
 * layoutText; see JianLayout) and bound to its EON: a child whose 标识 is a key gets the value
 * (图片 for image views, 选中 for a logical value, else 文本).
 */
class JianListAdapter(layoutResId: Int, data: MutableList<EON>) :
    BaseQuickAdapter<EON, BaseViewHolder>(layoutResId, data), LoadMoreModule {

    /** Item layout code read from a file (定义) */
    var itemLayout: String? = ""

    /** Item layout code given as text (定义布局) */
    var layoutText: String = ""

    var listView: JianListView? = null

    /** Script space the layout and the events run in */
    var dataApi: JianLeiApi? = null

    /** 标识 of the row children that take clicks (项目视图被点击/长按) */
    var viewIds: LinkedHashSet<String>? = null

    var onItemClick: ((BaseQuickAdapter<*, *>, View?, Int) -> Unit)? = null
        set(value) {
            field = value
            setOnItemClickListener { a, v, p -> value?.invoke(a, v, p) }
        }

    var onItemLongClick: ItemLongClickListener? = null
        set(value) {
            field = value
            setOnItemLongClickListener(value)
        }

    var onItemViewClick: ItemViewClickListener? = null

    var onItemViewLongClick: ItemViewLongClickListener? = null

    override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val code = itemLayout?.takeIf { it.isNotBlank() } ?: layoutText
        val view = try {
            JianLayout.parse(parent.context, code, dataApi ?: JianLei())?.asView()
        } catch (e: Exception) {
            DebugLog.log("列表框项目布局失败", e.message)
            null
        }
        return createBaseViewHolder(view ?: FrameLayout(parent.context))
    }

    override fun convert(holder: BaseViewHolder, item: EON) {
        val root = holder.itemView as? JianView ?: return
        val api = dataApi ?: JianLei()
        for ((key, value) in item) {
            val child = (if (root.标识() == key) root else root.取子视图(key)) as? JianView ?: continue
            val name = when {
                child is JianImageView -> "图片"
                value is Boolean -> "选中"
                else -> "文本"
            }
            try {
                child.pFun(api, name, listOf(if (value is Boolean) value else Jian.toDisplayText(value)))
            } catch (e: Exception) {
                DebugLog.log("列表框项目赋值失败", key, e.message)
            }
        }
        viewIds?.forEach { id ->
            val child = (root.取子视图(id) as? View) ?: return@forEach
            onItemViewClick?.let { l ->
                child.setOnClickListener { l.onItemChildClick(this, it, holder.layoutPosition - headerLayoutCount) }
            }
            onItemViewLongClick?.let { l ->
                child.setOnLongClickListener { l.onItemChildLongClick(this, it, holder.layoutPosition - headerLayoutCount) }
            }
        }
    }

    /** Redraws the row of one item */
    fun refreshItem(pos: Int) {
        notifyItemChanged(pos + headerLayoutCount)
    }

    /** Redraws every row */
    fun refresh() {
        notifyDataSetChanged()
    }
}
