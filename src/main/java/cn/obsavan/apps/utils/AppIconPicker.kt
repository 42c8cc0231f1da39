/*
 * Shows the app-icon chooser for an activity and passes the chosen item's img string to callback.
 * With x equal to 0, items are loaded into a ListView and shown in a BaseDialog that AppIconSheet
 * configures. Any other x opens a mini list through App.runOnActivity, with AppIconMiniCallback
 * translating clicks.
 */
package cn.obsavan.apps.utils

import cn.obsavan.apps.App
import cn.obsavan.page.ivue.listview.ListView
import cn.obsavan.utils.DimenUtils
import com.tugoubutu.liulanqi.R
import androidx.appcompat.app.AppCompatActivity
import cn.obsavan.page.idia.BaseDialog

class AppIconPicker(
    private val x:Float,
    private val y:Float,
    private val callback:(String) -> Unit
):(AppCompatActivity) -> Unit {
    override fun invoke(it: AppCompatActivity) {

        val ls= Widget.buildMenuItems()

        // Without an anchor position the list opens as a dialog, otherwise as a mini list at (x, y)
        if(x==0f){
            val lv= ListView(it, null)
            lv.setupAdapter(R.layout.o_i_duo,6)
            // Items are set here, and this same ls is handed to the sheet, so positions clicked in
            // the sheet index straight into it.
            lv.set(ls)

            val dv= BaseDialog()
            dv.initView = AppIconSheet(dv,lv,callback,ls)
            dv.show(it.supportFragmentManager,"appimgs")
        }else{
            val itemCallback= AppIconMiniCallback(callback,ls)
            App.runOnActivity(MiniListInit(App.getString(R.string.选择应用图标),x,DimenUtils.dpToPx(45),5,7,ls,DimenUtils.dpToPx(45),R.layout.o_i_duo_mini,y,itemCallback))
        }

    }

}
