/*
 * Forwards a tap on an option tag to onItemClickListener with the Int stored under R.id.TAG, then
 * asks owner to refresh the selection inside container.
 */
package cn.obsavan.toolutils.view.setup

import android.view.View
import android.widget.LinearLayout
import com.tugoubutu.liulanqi.R

/**
 * 备选项标签点击监听器
 * 触发选项点击回调并刷新选中状态
 */
class ItemTagClickListener(
    val onItemClickListener: (View, Int) -> Unit,
    val tagView: View,
    val owner: SetupFactory,
    val container: LinearLayout
) : View.OnClickListener {

    override fun onClick(view: View) {
        // The tag must hold an Int; any other value makes this cast throw before either step runs.
        onItemClickListener(tagView, tagView.getTag(R.id.TAG) as Int)
        owner.refreshTagSelection(container, tagView.getTag(R.id.TAG) as Int)
    }
}
