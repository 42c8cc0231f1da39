/*
 * Shows a popup menu for one entry of the resource file list and runs the chosen action on that
 * entry's URL. The popup is sized from size.element rows and placed at the list's last touch X and
 * the row's Y. The click callback set on lv's adapter matches the clicked item's name and then
 * dismisses the popup. It covers viewing, copying, opening, playing, casting, downloading,
 * blocking and whitelisting the URL. Blocking and rule deletion change the RuleItem itself, which
 * also backs the row in logcatList.
 */
package cn.wellalix.widget.elemDebug

import android.view.View
import cn.obsavan.ativitity.ActivityContext
import cn.obsavan.apps.App
import cn.obsavan.apps.luyou.Mg
import cn.obsavan.apps.luyou.ad.AdManager
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.apps.utils.FloatPlayerUtils
import cn.obsavan.apps.utils.Widget
import cn.obsavan.page.VideoPage
import cn.nr19.mbrowser.view.main.pageview.web.WebUtils
import cn.obsavan.toolutils.listview.ListView
import cn.obsavan.utils.DimenUtils
import cn.obsavan.utils.StringUtils
import cn.obsavan.utils.DpUtils
import cn.nr19.u.view.list.list_ed.EdListView
import com.tugoubutu.liulanqi.R
import kotlin.jvm.internal.Ref
import cn.obsavan.page.ivue.PopupDialog

// 文件列表项菜单
internal class LoadFileHandler(val lv: EdListView, val size: Ref.IntRef, val logcatList: ListView, val view: View, val item: WebDebugView.RuleItem, val webView: WebDebugView)
    : (ActivityContext) -> Unit {
    override fun invoke(p1: ActivityContext) {
        val dia = PopupDialog(p1)
        // Width is fixed at 190 dp and height is rows × 45 dp plus 3, e.g. 4 rows give dp2px(180)
        // + 3.
        dia.show(
            lv,
            DimenUtils.dp2px(190),
            DimenUtils.dp2px(size.element * 45) + 3,
            logcatList.downX,
            DimenUtils.getViewY(view)
        )
        // openCall is the full URL, and openUrl, computed below, is the short name; the player and
        // casting calls receive both.
        val openCall = item.url
        val fileUrl = item.url
        var path: String? = fileUrl
        if (fileUrl.contains("?")) {
            path = StringUtils.substringBefore(fileUrl, "?")
        }
        val openUrl = StringUtils.substringAfterLast(path!!, "/") ?: item.name
        // Rows are matched by item name, so these labels must equal the names of the menu items
        // loaded into lv.
        lv.nAdapter?.i = { _, view1, i1 ->
            when (lv.getItem(i1).name) {
                "查看地址" -> {
                    DiaUtils.showText(item.url)
                }
                "复制地址" -> {
                    DpUtils.copy(webView.context, item.url)
                }
                "打开" -> {
                    Mg.load(item.url)
                }
                "播放" -> {
                    Mg.showPage(VideoPage.create(openUrl, openCall))
                }
                "小窗播放" -> {
                    FloatPlayerUtils.play(openUrl, openCall)
                }
                "投屏" -> {
                    App.withActivity {
                        Widget.showNamedUrlDialog(openUrl, openCall)
                    }
                }
                "下载" -> {
                    val downloadUrl = item.url
                    var downloadPath: String? = downloadUrl
                    if (downloadUrl.contains("?")) {
                        downloadPath = StringUtils.substringBefore(downloadUrl, "?")
                    }
                    // The download file name is the query-stripped last segment, and the source is
                    // the full URL.
                    WebUtils.download(StringUtils.substringAfterLast(downloadPath!!, "/"), item.url)
                }
                "拦截该文件" -> {  // 添加到过滤规则
                    DiaUtils.input(App.string(R.string.添加规则), "rule", item.url) {
                        // Blank input adds no rule. The row is struck through and redrawn only
                        // when the rule was left as the exact URL; an edited rule is still added,
                        // but the row stays as it is.
                        if (it.isNotEmpty() && "\\s".toRegex().replace(it, "").isNotEmpty()) {
                            AdManager.addCustomRule(it)
                            if (it == item.url) {
                                App.toast(App.string(R.string.完成))
                                item.apply {
                                    name = "<del>" + name + "</del>"
                                }
                                logcatList.re(i1)
                            }
                        }
                    }
                }
                "使用其它App打开" -> {
                    // Choice 0 tries a video player app and choice 1 any other app, both with the
                    // full URL.
                    DiaUtils.showMenu(logcatList.downX, DimenUtils.getViewY(view1!!), {
                        when (it) {
                            0 -> {
                                WebUtils.openVideoPlayer(webView.context, null, item.url, "没有可调用的App")
                            }
                            1 -> {
                                WebUtils.openOtherApp(webView.context, item.url)
                            }
                        }
                    }, "视频", "其它")
                }
                "禁止拦截该文件" -> {  // 添加白名单
                    DiaUtils.showMenu(DimenUtils.getViewX(view1!!), logcatList.downY, {
                        when (it) {
                            0 -> {
                                // Requires item.adReg to be set. Button 1 leads to a second delete
                                // confirmation, where choice 0 deletes the rule and clears adReg
                                // on the item.
                                DiaUtils.showConfirm(item.adReg!!.rule, "确定", "删除") { button ->
                                    if (button == 1) {
                                        DiaUtils.showDeleteConfirm { choice ->
                                            if (choice == 0) {
                                                AdManager.deleteRule(item.adReg!!)
                                                App.toast("规则已被删除")
                                                item.apply {
                                                    adReg = null
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            1 -> {
                                // A "@@" prefix marks the URL as an exception rule in AdBlock
                                // syntax.
                                AdManager.addCustomRule("@@" + item.url)
                                App.toast("添加白名单成功")
                            }
                        }
                    }, "查看过滤规则", "添加到过滤白名单")
                }
                "打开地址", "网页打开" -> {
                    Mg.load(item.url)
                }
            }
            dia.dismiss()
        }
    }
}
