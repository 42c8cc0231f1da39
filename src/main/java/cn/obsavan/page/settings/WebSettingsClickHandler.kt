/*
 * Turns a click on a web settings row into the matching dialog or action by comparing the row name
 * with localized strings, so the rows must be labelled from the same resources. Each branch passes
 * the row, the owner page or the list into its own callback class. The dialogs open at the touch
 * point.
 */
package cn.obsavan.page.settings

import cn.obsavan.page.fv.DefaultBrowserClickAction
import cn.obsavan.page.fv.PcModeUaAction
import cn.obsavan.page.fv.TextSizeAction
import cn.obsavan.page.fv.TextSizeDialogInit
import cn.obsavan.page.fv.UaSelectAction
import cn.obsavan.page.fv.WebCoreSelectAction
import cn.obsavan.page.fv.X5DebugAction
import cn.obsavan.page.fv.*

import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.obsavan.apps.App
import cn.obsavan.apps.conf.AppConfigUtils
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.apps.utils.Widget
import cn.obsavan.page.ivue.listview.ListView
import cn.obsavan.utils.DimenUtils
import cn.obsavan.utils.ViewUtils
import cn.nr19.u.view.list.list_ed.EdListItem
import cn.nr19.u.view.list.list_ed.EdListView
import com.tugoubutu.liulanqi.R
import cn.obsavan.toolutils.listview.ListAdapter

/**
 * For clicks, owner must be a WebSettingsPage and listView an EdListView.
 */
class WebSettingsClickHandler(val listView: RecyclerView, val owner: Any) : ListAdapter.ItemClickListener {

    override fun onItemClick(adapter: ListAdapter, view: View, i: Int) {
        val list = (listView as EdListView)
        val items = list.list
        val owner = (owner as WebSettingsPage)
        
        val default = WebSettingsPage.defaultCoreIndex
        val type = items[i].type
        // Rows of types 8, 13 and 19 never respond, and this check runs before any coordinates are
        // read.
        if (type == 8 || type == 13 || type == 19) {
            return
        }
        
        val x = list.downX
        val y = ViewUtils.getY(view)

        val item: EdListItem? = items[i]
        if (item != null) {
            // A name that matches none of the branches does nothing.
            when (items[i].name) {
                App.getString2(R.string.网页内核) -> {
                    DiaUtils.showChoiceStrings(x, y, WebCoreSelectAction(item, owner, list), *owner.webCores.toTypedArray())
                }
                App.getString2(R.string.标识UA) -> {
                    Widget.showUaSetupDialog(x, y, callback = UaSelectAction(item, owner, list, i))
                }
                App.getString2(R.string.标识UA电脑版) -> {
                    Widget.showUaSetupDialog(x, y, callback = PcModeUaAction(item, owner, list, i))
                }
                App.getString2(R.string.字体大小) -> {
                    val callback = TextSizeAction(item, list, i)
                    // The layout is inflated without a parent; its td text view shows the raw
                    // size, while seek holds the scaled value.
                    val dialogView = View.inflate(owner.context, R.layout.fv_set_web_textsize_dialog, null)
                    val textViewS: TextView = dialogView.findViewById(R.id.td)
                    val seekBarS: SeekBar = dialogView.findViewById(R.id.seek)
                    textViewS.text = AppConfigUtils.webTextSize.toString()
                    // Progress maps the size to steps of 10 starting at 50, so a size of 120 gives
                    // progress 7 and a size of 50 gives 0.
                    seekBarS.progress = AppConfigUtils.webTextSize / 10 - 5
                    // The dialog is fixed at 280 by 220 dp, converted to pixels for the current
                    // screen density.
                    Widget.showUDialog(dialogView, x, y, DimenUtils.dp2px(280), DimenUtils.dp2px(220),
                        TextSizeDialogInit(seekBarS, dialogView, textViewS, callback))
                }
                App.getString2(R.string.字体) -> {
                    App.echo("技术还不够暂时还不能换，嘿嘿嘿")
                }
                App.getString2(R.string.网站设置管理) -> {
                    owner.openPage("set-website-all")
                }
                App.getString2(R.string.设为默认浏览器) -> {

                    DiaUtils.showAlert("在 【浏览器】 选项里，选择 ${App.getString2(R.string.app_name)} 即可", DefaultBrowserClickAction)
                }
                App.getString2(R.string.X5内核调试) -> {
                    // The page-open listener, if one is set, runs before X5DebugAction is started
                    // through App.runWithTheme.
                    owner.onOpenPageListener?.invoke()
                    App.runWithTheme(X5DebugAction)
                }
            }
        }
    }

}
