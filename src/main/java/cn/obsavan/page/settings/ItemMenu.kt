/*
 * Runs as an action with an ActivityContext. It pops up a UDialog next to the row that was touched
 * in FvLogcat's list, then handles clicks on the entries of lv by their name string. Each entry
 * acts on the selected LogcatItem's URL: copy, play, open, cast, download, open in another app, or
 * change ad-filter rules. Every click passes through the handler's final dismiss, so the menu
 * closes even when an entry only opens a follow-up dialog.
 */
package cn.obsavan.page.settings

import cn.obsavan.ativitity.ActivityContext
import cn.obsavan.toolutils.listview.ListAdapter
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import cn.obsavan.apps.App
import cn.obsavan.apps.luyou.Mg
import cn.obsavan.apps.luyou.ad.AdManager
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.apps.utils.FloatPlayerUtils
import cn.obsavan.apps.utils.Widget
import cn.obsavan.page.VideoPage
import cn.obsavan.utils.ViewUtils
import cn.obsavan.utils.UDialog
import cn.obsavan.toolutils.substringAfterLast
import cn.obsavan.toolutils.substringBefore
import cn.obsavan.utils.DimenUtils
import cn.nr19.mbrowser.view.main.pageview.web.WebUtils
import cn.nr19.u.view.list.list_ed.EdListView
import com.tugoubutu.liulanqi.R
import kotlin.jvm.internal.Ref

class ItemMenu(
    val lv: EdListView,
    val size: Ref.IntRef,
    val logcat: FvLogcat,
    val view: View,
    val item: FvLogcat.LogcatItem,
    val context: Context
): Function1<ActivityContext, Unit> {


    override fun invoke(ctx: ActivityContext) {
        val dia = UDialog(ctx)
        // The menu is 190dp wide and 45dp tall per entry plus 3px, so size.element 4 gives
        // dpToPx(180) + 3. It is placed at the last touch X of the list and at the row's on-screen
        // Y.
        dia.showAtPosition(lv,
            (ViewUtils.dpToPx(190)),
            (ViewUtils.dpToPx(size.element * 45) + 3),
            logcat.listView.downX,
            ViewUtils.getOnScreenY(view)
        )
        val url = item.url
        // The title is the last path segment with any query removed, so ".../a/b.mp4?x=1" gives
        // "b.mp4". The item's name is the fallback when t is null.
        val t = if (url.contains("?")) url.substringBefore("?") else url
        val title = t?.substringAfterLast("/") ?: item.getName()

        // This replaces any click listener already on lv's adapter. Entry names must match these
        // strings exactly, and an unmatched name only dismisses the dialog.
        lv.nAdapter?.onItemClickListener = ListAdapter.ItemClickListener { v, view, position ->

            when (lv.list[position].name) {
                "复制地址" -> {
                    DimenUtils.copyText(context,url)
                }
                "小窗播放" -> {
                    FloatPlayerUtils.start(title,url)
                }
                "查看地址" -> {
                    DiaUtils.showMessage(url)
                }
                "播放"->{
                    Mg.showPage(VideoPage.create(title,url))
                }
                "打开" -> {
                    logcat.openUrl(url)
                }
                "投屏" -> {
                    App.runOnActivity { Widget.showNamedUrlDialog(title, url) }
                }
                "下载" -> {
                    WebUtils.download(
                        (if (url.contains("?")) url.substringBefore("?") else url)!!.substringAfterLast("/")
                        ,url)
                }
                "网页打开" -> {
                    logcat.openUrl(url)
                }
                "打开地址" -> {
                    logcat.openUrl(url)
                }
                "使用其它App打开" -> {
                    // Choice 0 goes to the video player helper. Choice 1 sends a plain ACTION_VIEW
                    // intent and reports that no app is available if starting it throws.
                    DiaUtils.showChoiceStrings(logcat.listView.downX, ViewUtils.getOnScreenY(view), {
                        when (it) {
                            0 -> {
                                WebUtils.openVideoPlayer(context,
                                    null,
                                    url, "没有可调用的App")
                            }
                            1 -> {
                                try {
                                    val intent = Intent(Intent.ACTION_VIEW)
                                    intent.data = Uri.parse(url)
                                    context.startActivity(intent)
                                } catch (e: Exception) {
                                    App.echo("没有可调用的App")
                                }
                            }
                            else -> { }
                        }
                    }, "视频", "其它")
                }
                "禁止拦截该文件" -> {
                    DiaUtils.showChoiceStrings(logcat.listView.downX,
                        ViewUtils.getOnScreenY(view), {
                        when (it) {
                            0 -> {
                                // Shows the matching rule's text. The second button (index 1)
                                // leads to a delete confirmation, and confirming (index 0) removes
                                // the rule and clears the item's adReg.
                                DiaUtils.showConfirm(item.adReg!!.a, "确定", "删除") {
                                    if (it == 1) {
                                        DiaUtils.confirmResource(R.string.删除确认) {
                                            if (it == 0) {
                                                AdManager.deleteRule(item.adReg!!)
                                                App.echo("规则已被删除")
                                                item.adReg = null
                                            }
                                        }
                                    }
                                }
                            }
                            1 -> {
                                // The "@@" prefix turns the URL into the rule that the message
                                // reports as a whitelist entry.
                                AdManager.addCustomRule("@@$url")
                                App.echo("添加白名单成功")
                            }
                        }
                    }, "查看过滤规则", "添加到过滤白名单")
                }
                "拦截该文件" -> {
                    // The input starts with the URL, and blank input is ignored. Any other rule is
                    // added, but only a rule equal to the item's URL also strikes the row through
                    // and refreshes it at this position.
                    DiaUtils.showInputWithText(App.getString2(R.string.添加规则), "rule", url) {
                        val rule = it
                        if (rule.isEmpty() || rule.replace("\\s".toRegex(),"").replace(
                                " ".toRegex(),
                                ""
                            ).isEmpty()
                        ) {
                            return@showInputWithText
                        }
                        AdManager.addCustomRule(rule)
                        if (rule == item.url) {
                            App.echo(App.getString2(R.string.完成))
                            item.put("name",
                                "<del>" + item.getName() + "</del>"
                            )
                            logcat.listView.re(position)
                        }
                    }
                }
            }

            dia.dismissDialog()
        }
    }
}
