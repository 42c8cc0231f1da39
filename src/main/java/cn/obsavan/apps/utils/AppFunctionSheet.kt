/*
 * Runs as the dialog's initView to fill it: it sets the title and content, connects item clicks to
 * itemInvoke, then loads the menu items into lv.
 */
package cn.obsavan.apps.utils

import android.view.View
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.page.ivue.listview.ListView
import com.tugoubutu.liulanqi.R
import cn.obsavan.toolutils.listview.ListAdapter
import cn.obsavan.page.idia.BaseDialog

class AppFunctionSheet(
    private val dv:BaseDialog,
    private val lv:ListView,
    private val itemInvoke:(ListItem) -> Unit
): () -> Unit {
    override fun invoke(){
        dv.setTitle(App.getString(R.string.选择应用功能))
        dv.setContentView(lv)

        // If nAdapter is null no listener is attached and clicks do nothing; the listener is in
        // place before the items are set.
        lv.nAdapter?.onItemClickListener= ListAdapter.ItemClickListener{ d:ListAdapter, view:View, i:Int->
            val im= lv.getItem(i)?:return@ItemClickListener
            itemInvoke.invoke(im)
        }

        lv.set(Widget.buildMenuItems())
    }
}
