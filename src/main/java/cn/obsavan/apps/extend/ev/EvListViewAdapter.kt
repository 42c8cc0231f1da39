package cn.obsavan.apps.extend.ev

import android.view.View
import android.view.ViewGroup
import cn.obsavan.apps.extend.e3.e3v.EvFrameLayout
import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONObject
import cn.obsavan.apps.extend.script.app.EvalVisitor
import cn.obsavan.apps.extend.script.app.LocalScope
import cn.obsavan.apps.extend.widgets.EV
import com.blankj.utilcode.util.FileIOUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * The adapter of the E3 list box (EvListView): each row is built from the item view file
 * ([setItemViewFile], an .e3v script that sets 界面) or from [itemLayoutText], run in a child
 * scope of [eventRunData] that holds the row's values. Views inside a row whose 标识 is in
 * [selectableIds] report clicks and long presses as item-child events.
 */
class EvListViewAdapter(list: MutableList<EONObject>) :
    BaseQuickAdapter<EONObject, BaseViewHolder>(0, list), LoadMoreModule {

    var eventRunData: LocalScope? = null
    var selectableIds: LinkedHashSet<String>? = null
    var itemLayoutText = ""
    private var itemViewFile = ""

    fun setItemViewFile(path: String) {
        itemViewFile = path
    }

    override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val row = EvFrameLayout(parent.context)
        row.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        return createBaseViewHolder(row)
    }

    override fun convert(holder: BaseViewHolder, item: EONObject) {
        val row = holder.itemView as ViewGroup
        row.removeAllViews()
        val parent = eventRunData ?: return
        val scope = LocalScope(parent)
        scope.variables.putAll(item.getDatas())
        val code = if (itemLayoutText.isNotEmpty()) "界面=<布局>$itemLayoutText</布局>"
            else FileIOUtils.readFile2String(scope.resolvePath(itemViewFile)) ?: return
        val view = EvalVisitor(scope).loadViewFromString(code) as? View ?: return
        row.addView(view)
        val ids = selectableIds ?: return
        if (view !is EV) return
        for (id in ids) {
            val child = view.getChildView(id) ?: continue
            child.setOnClickListener {
                getOnItemChildClickListener()?.onItemChildClick(this, it, holder.adapterPosition - headerLayoutCount)
            }
            child.setOnLongClickListener {
                getOnItemChildLongClickListener()?.onItemChildLongClick(this, it, holder.adapterPosition - headerLayoutCount) ?: false
            }
        }
    }
}
