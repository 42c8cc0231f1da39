/*
 * Configures the icon dialog when it runs as its initView. A click closes the dialog and sends the
 * img of the item at that position in ls.
 */
package cn.obsavan.apps.utils

import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.page.ivue.listview.ListView
import com.tugoubutu.liulanqi.R
import cn.obsavan.toolutils.listview.ListAdapter
import cn.obsavan.page.idia.BaseDialog

class AppIconSheet(
    private val dv:BaseDialog,
    private val lv:ListView,
    private val itemInvoke:(String) -> Unit,
    private val ls:List<ListItem>) : () -> Unit {
    override fun invoke(){
        dv.setContentView(lv)
        dv.setTitle(App.getString(R.string.选择应用图标))
        // The position indexes ls directly, so ls must be the same list already loaded into lv.
        lv.nAdapter?.onItemClickListener = ListAdapter.ItemClickListener { d, view, position ->
            dv.dismiss()
            itemInvoke.invoke(ls[position].img)

        }

    }
}
