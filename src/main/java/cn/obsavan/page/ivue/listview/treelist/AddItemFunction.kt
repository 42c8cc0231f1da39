package cn.obsavan.page.ivue.listview.treelist

import kotlin.concurrent.withLock
import cn.obsavan.ativitity.ActivityContext

internal class AddItemFunction(private val treeFileList: TreeFileList,private val pos:Int, private val item: TreeListItem) :
    (ActivityContext) -> Unit {
    override fun invoke(context: ActivityContext) {
        // Inserts under the tree's lock and reports the insertion at pos, so later rows
        // shift.
        treeFileList.lock.withLock {
            treeFileList.list.add(pos,item)
            treeFileList.treeAdapter.notifyItemInserted(pos)
        }
    }
}
