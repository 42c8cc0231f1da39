/*
 * Shows the script list's options menu as a popup, 190 by 225 dp plus 4, placed at the anchor
 * view's screen position, and then sets two listeners on the list adapter. A tap runs the action
 * that matches the tapped item's name and then dismisses the popup. Toggling a switch row saves
 * the flag under 启用 in WebScriptConfig preferences and passes it to PluginUtils. Both listeners
 * write the new state back into the row's value as a string.
 */
package cn.obsavan.page.fv

import cn.obsavan.page.settings.*

import android.view.View
import cn.obsavan.apps.App
import cn.obsavan.apps.conf.WebScriptConfig
import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.luyou.Mg
import cn.obsavan.apps.luyou.PageMg
import cn.obsavan.apps.luyou.net.NetUtils
import cn.obsavan.apps.luyou.route
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.apps.utils.ExtendUtils
import cn.obsavan.apps.utils.PluginUtils
import cn.obsavan.apps.utils.Widget
import cn.obsavan.utils.DimenUtils
import cn.obsavan.utils.UDialog
import cn.obsavan.utils.UrlUtils
import cn.obsavan.utils.ViewUtils
import cn.nr19.u.view.list.list_ed.EdListView
import com.blankj.utilcode.util.FileIOUtils
import com.tugoubutu.liulanqi.R
import cn.obsavan.ativitity.ActivityContext
import app.eex.value.BooleanValue

class ScriptListMenu(
    private val lv: EdListView,
    private val anchor: View,
    private val frame: WebScriptFrame
) : (ActivityContext) -> Unit {

    override fun invoke(ctx: ActivityContext) {
        val dialog = UDialog(ctx)
        val width = DimenUtils.dp(190)
        val height = DimenUtils.dp(225) + 4
        dialog.showAtPosition(lv, width, height, ViewUtils.getX(anchor).toFloat(), ViewUtils.getY(anchor).toFloat())

        // Actions are matched on the item's name text, so renaming an entry in the menu data
        // silently disables its branch here.
        lv.nAdapter?.onItemClickListener = cn.obsavan.toolutils.listview.ListAdapter.ItemClickListener { _, view: View, pos: Int ->
            val item = lv.list[pos]
            when (item.name) {
                "从网络安装" -> {
                    DiaUtils.showInputSimple(App.getString(R.string.网络文件), "输入脚本地址") { entered ->
                        val u2 = UrlUtils.resolveUrl(entered, null)
                        if (!UrlUtils.isValidUrl(u2)) {
                            DiaUtils.showMessage("地址无效")
                        } else {
                            PageMg.showLoading("正在读取")
                            // The loading indicator is hidden before either outcome. A null body
                            // counts as a failed read. Otherwise the text goes through Mg.saveTmp,
                            // and its result is passed to the create page as the script query
                            // parameter.
                            App.runAsync {
                                val source = NetUtils.fetchText(u2)
                                PageMg.hideLoading()
                                if (source == null) {
                                    DiaUtils.showMessage("读取内容失败，请检查地址是否有效。")
                                } else {
                                    frame.openUrl("m:webscript-create?script=" + Mg.saveTmp(source))
                                }
                            }
                        }
                    }
                }
                "安装本地脚本" -> {
                    val x = ViewUtils.getX(view).toFloat()
                    val y = ViewUtils.getY(view).toFloat()
                    // The file picker opens at the tapped row's screen position and starts in
                    // external storage.
                    Widget.showFileSelectDialog(x, y, AppData.externalStoragePath, { path ->
                        val source = FileIOUtils.readFile2String(path)
                        // On success the page-open listener fires. On failure a redata event is
                        // posted and the script list is reloaded.
                        route.installJs(source) { ok ->
                            if (ok) {
                                frame.onOpenPageListener?.invoke()
                            } else {
                                App.postEvent("redata")
                                frame.loadScripts()
                            }
                        }
                    }, "js")
                }
                "使用帮助" -> {
                    frame.openUrl(App.getString(R.string.url_help_script))
                }
                "创建脚本" -> {
                    frame.openUrl("m:webscript-create")
                }
                "检测更新" -> {
                    // checkScriptUpdates returns nothing to this code, so the message is shown up
                    // front and any prompt comes later from the check itself.
                    DiaUtils.showMessage("检测更新在后台启动了。如有更新会弹出窗口提示，否则没有更新。")
                    ExtendUtils.checkScriptUpdates()
                }
                "启用脚本功能" -> {
                    // Enabled is set to the opposite of BooleanValue(item.value).flag, so a flag
                    // of true gives false, which is stored back into the row as "false". This
                    // branch sets only config.enabled, while the switch listener also writes
                    // preferences and PluginUtils.
                    val config = WebScriptConfig()
                    config.enabled = !BooleanValue(item.value).flag
                    lv.list[pos].value = config.enabled.toString()
                }
            }
            // This runs after every branch, including names that match none, so any tap closes the
            // popup.
            dialog.dismissDialog()
        }

        // 开关切换时保存启用状态
        lv.nAdapter?.checkListener = { checked: Boolean, pos: Int ->
            val config = WebScriptConfig()
            config.preferences().putBoolean("启用", checked)
            PluginUtils.setEnabled(checked)
            lv.list[pos].value = checked.toString()
        }
    }
}
