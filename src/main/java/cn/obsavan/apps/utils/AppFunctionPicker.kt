/*
 * Shows the app-function menu for an activity and passes the chosen ListItem to callback. When x
 * is exactly 0, a ListView goes into a BaseDialog, and AppFunctionSheet later fills it and handles
 * its clicks. Any other x opens a mini list through App.runOnActivity. In that case
 * AppFunctionMiniCallback maps the clicked index back to ls.
 */
package cn.obsavan.apps.utils

import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.page.ivue.listview.ListView
import cn.obsavan.utils.DimenUtils
import com.tugoubutu.liulanqi.R
import androidx.appcompat.app.AppCompatActivity
import cn.obsavan.page.idia.BaseDialog

class AppFunctionPicker(
    private val x:Float,
    private val y:Float,
    private val callback:(ListItem) -> Unit
): (AppCompatActivity) -> Unit {
    override fun invoke(it: AppCompatActivity) {

        // Built before the branch but only read by the mini-list path; the dialog path gets its
        // items when AppFunctionSheet calls lv.set.
        val ls= Widget.buildMenuItems()

        // Without an anchor position the list opens as a dialog, otherwise as a mini list at (x, y)
        if(x==0f){
            val lv= ListView(it, null)
            lv.setupAdapter(R.layout.o_it_z_duolie,5)

            val dv= BaseDialog()
            dv.initView = AppFunctionSheet(dv,lv,callback)
            dv.show(it.supportFragmentManager,"appfuns")
        }else{
            val itemCallback= AppFunctionMiniCallback(callback,ls)
            App.runOnActivity(MiniListInit(App.getString(R.string.选择应用功能),x,DimenUtils.dpToPx(66),4,6,ls,DimenUtils.dpToPx(66),R.layout.o_it_z_duolie,y,itemCallback))
        }
    }
}
