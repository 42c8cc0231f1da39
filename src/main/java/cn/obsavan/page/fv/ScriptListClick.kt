/*
 * Builds the script menu. invoke shows the EdListView in a PopupDialog at the anchor and wires the
 * adapter's click and switch callbacks, and onItemClick picks an action by the tapped row's name.
 * The actions install a script from an address or a local file, start an update check, open help,
 * create a script, or flip the feature switch. The switch callback and the flip case both store a
 * boolean through ConfigManager.b and write it back into the row as text. After any row name,
 * matched or not, the dialog is passed to dia.a.
 */
package cn.obsavan.page.fv

import android.view.View
import cn.obsavan.page.ivue.PopupDialog
import cn.obsavan.apps.App
import cn.obsavan.apps.conf.ConfigManager
import cn.obsavan.apps.luyou.Mg
import cn.obsavan.apps.luyou.PageMg
import cn.obsavan.apps.luyou.net.NetUtils
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.apps.utils.ExtendUtils
import cn.obsavan.apps.utils.Widget
import cn.obsavan.utils.DpUtils
import cn.obsavan.utils.UrlUtils
import cn.nr19.jian.token.BooleanNode
import cn.nr19.u.view.list.list_ed.EdListView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.tugoubutu.liulanqi.R
import cn.obsavan.ativitity.ActivityContext

/**
 * Acts as a function of the activity, so it can be passed wherever a (ActivityContext) -> Unit
 * callback is expected.
 */
class ScriptListClick(
    private val lv: EdListView,
    private val anchor: View,
    private val page: ScriptListPage
) : (ActivityContext) -> Unit {
    override fun invoke(ctx: ActivityContext) {
        val dia = PopupDialog(ctx)
        // Show the list as a popup at the anchor view's position
        dia.b(lv, DpUtils.dp2px(190), DpUtils.dp2px(315) + 4, anchor.x, anchor.y)

        // Both callbacks are set through ?., so nothing is wired when nAdapter is null; the click
        // handler gets the same dialog.
        lv.nAdapter?.i = ListItemClickHandler(lv, page, dia)

        // z is the new switch state. It is stored with ConfigManager.b and shown in row i as
        // "true" or "false".
        lv.nAdapter?.z = { z, i ->
            val sc1 = "启用"
            ConfigManager.a().c(sc1)
            val sc2 = "检测更新"
            ConfigManager.a().c(sc2)
            ConfigManager.a().c("install")

            ConfigManager.b(z)
            lv.e(i).value = z.toString()
        }
    }

    companion object {
        fun onItemClick(
            lv: EdListView,
            page: ScriptListPage,
            dia: PopupDialog,
            adapter: BaseQuickAdapter<*, *>,
            view: View,
            i: Int
        ) {
            // Names are matched exactly against the row's text, and a name with no case goes
            // straight to dia.a.
            val item = lv.e(i)
            when (item.name) {
                "从网络安装" -> {
                    // The callback gets the typed text, and resolveUrl is called with null as its
                    // second argument.
                    DiaUtils.showInputWithText(App.i.h(R.string.网络文件), "输入脚本地址", "") { url ->
                        val fullUrl = UrlUtils.resolveUrl(url, null)
                        // The address from UrlUtils.resolveUrl must pass UrlUtils.isValidUrl before any network
                        // read; otherwise only the message shows.
                        if (!UrlUtils.isValidUrl(fullUrl)) {
                            DiaUtils.toast("地址无效")
                        } else {
                            PageMg.showLoading("正在读取")
                            App.i.p {
                                val js = NetUtils.getString(fullUrl, null, 6)
                                // PageMg.hideLoading() runs before the result is checked, so it runs whether
                                // the read succeeded or failed.
                                PageMg.hideLoading()
                                // A null result from getString is the only failure checked here.
                                if (js == null) {
                                    DiaUtils.toast("读取内容失败，请检查地址是否有效。")
                                } else {
                                    // The fetched text goes through Mg.saveTmp, and that result
                                    // becomes the script parameter of the create route.
                                    val url1 = "m:webscript-create?script=" + Mg.saveTmp(js)
                                    page.c(url1)
                                }
                            }
                        }
                    }
                }
                "检测更新" -> {
                    DiaUtils.toast("检测更新在后台启动了。如有更新会弹出窗口提示，否则没有更新。")
                    // The toast shows before the check starts, and no result is handled here.
                    ExtendUtils.checkScriptUpdates()
                }
                "安装本地脚本" -> {
                    Widget.pickFile("*/*") {
                        val uri = it.data
                        if (uri != null) {
                            // The js test ignores case but the txt test does not, so a path ending
                            // in ".TXT" is refused while ".JS" passes.
                            val ok = (uri.path?.endsWith("js", true) == true
                                    || uri.path?.endsWith("txt", false) == true)
                            if (!ok) {
                                DiaUtils.toast("仅支持JS文件")
                                return@pickFile
                            }
                            // If uri2File returns null, ?. leaves str null and the open-error
                            // toast shows.
                            val str = Mg.uri2File(uri, null)?.readText()
                            if (str != null) {
                                // Unlike the network path, this one sends the whole file text,
                                // URL-encoded as UTF-8, to the 脚本编辑 route.
                                page.c("m:脚本编辑?script=" + java.net.URLEncoder.encode(str, "UTF-8"))
                            } else {
                                DiaUtils.toast("无法打开文件")
                            }
                        }
                    }
                }
                "使用帮助" -> {
                    val help_url = App.i.h(R.string.url_help_script)
                    page.c(help_url)
                }
                "创建脚本" -> {
                    page.c("m:webscript-create")
                }
                "启用脚本功能" -> {
                    val enable =
                        ConfigManager.a().c("启用")
                    val jg =
                        ConfigManager.a().c("检测更新")
                    val install =
                        ConfigManager.a().c("install")

                    // The row's value text is parsed by BooleanNode and inverted. For example,
                    // "true" becomes false, which is stored and written back as "false".
                    val newEnable = !BooleanNode(item.value).value
                    ConfigManager.b(newEnable)
                    lv.e(i).value = newEnable.toString()
                }
            }
            dia.a()
        }
    }
}
