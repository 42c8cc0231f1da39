/*
 * Builds the extension panel's pages when invoked: a checkable grouped list is created, bound to
 * an adapter and added as a page under index 0, then five more page lists are added, each with its
 * own number. It must run before anything reads extend.groupList, because that list is created
 * here.
 */
package cn.obsavan.page.fv

import cn.obsavan.page.settings.*
import cn.obsavan.page.settings.ExtendListProvider
import cn.obsavan.page.settings.CheckableRecyclerView
import cn.obsavan.page.settings.GroupAdapter
import cn.obsavan.page.settings.FvMultiListener

import cn.obsavan.ativitity.ActivityContext
import cn.obsavan.apps.App.Companion.getString2
import cn.obsavan.apps.conf.SetupPreferences
import com.tugoubutu.liulanqi.R

class ExtendGroupPagesSetup(
    private val extend: FvExtend
) : (ActivityContext) -> Unit {
    override fun invoke(it: ActivityContext) {
        val context = extend.context
        extend.groupList = CheckableRecyclerView(context)
        extend.groupList!!.bindAdapter(GroupAdapter(ExtendListProvider(extend),extend.groupList!!.list))
        // Long-pressing an item in the grouped list hands it to FvMultiListener with 0 as its
        // second argument.
        extend.groupList?.itemAdapter?.onItemLongClickListener = FvMultiListener(extend, 0)
        extend.addPage(getString2(R.string.首页),extend.groupList!!,0)

        // one page list per extension type
        FvExtend.addPageList(extend, getString2(R.string.轻站), 1)
        FvExtend.addPageList(extend, getString2(R.string.插件), 4)
        FvExtend.addPageList(extend, getString2(R.string.主题), 2)
        FvExtend.addPageList(extend, getString2(R.string.搜索引擎), 5)
        FvExtend.addPageList(extend, getString2(R.string.开发中), 0)

        // Falls back to sort mode 1 when no value is saved under "extend-sort-mode".
        extend.SORT = (SetupPreferences.getInt("extend-sort-mode",1))
    }
}
