/*
 * Shows a popup near an anchor view and handles taps on its list items by comparing each item's
 * name with a localized string. Most items open an internal "m:" address through extend. The
 * others open group management, create a blank extension record, or offer three install sources.
 * The click listener is set on lv's adapter after the popup is shown. Every tap, matched or not,
 * ends by dismissing the popup, while any dialog it opened stays up.
 */
package cn.obsavan.page.fv

import cn.obsavan.page.settings.*
import cn.obsavan.page.settings.GroupManagerDialog

import cn.obsavan.ativitity.ActivityContext
import android.view.View
import cn.obsavan.apps.App
import cn.obsavan.apps.App.Companion.getString2
import cn.obsavan.apps.sql.KuoZhanSql
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.apps.utils.ExtendUtils
import cn.obsavan.apps.utils.Widget
import cn.obsavan.utils.DimenUtils
import cn.obsavan.utils.UDialog
import cn.obsavan.utils.ViewUtils
import cn.nr19.u.view.list.list_ed.EdListView
import com.tugoubutu.liulanqi.R

class ExtendPageMenu(
    private val lv: EdListView,
    private val anchor: View,
    private val extend: FvExtend,
    private val y: Float,
) : (ActivityContext) -> Unit {
    override fun invoke(ctx: ActivityContext) {
        val dia = UDialog(ctx)
        // Both sizes go through dp2px so they scale with screen density; the +4 is added after
        // conversion, in pixels.
        dia.showAtPosition(lv, DimenUtils.dp2px(150), DimenUtils.dp2px(315) + 4, ViewUtils.getX(anchor), ViewUtils.getY(anchor))

        // This replaces any earlier item click listener on lv's adapter, and i is used to index
        // lv.list, so that list must match what the adapter shows.
        lv.nAdapter?.onItemClickListener = cn.obsavan.toolutils.listview.ListAdapter.ItemClickListener { vo, view, i ->
            val item = lv.list[i]
            when {
                item.name == "检测更新" -> {
                    extend.openUrl("m:extend-shop?type=updata")
                }
                item.name == getString2(R.string.分组管理) -> {
                    App.runOnActivity(GroupManagerDialog(lv.downX, ViewUtils.getY(view), extend))
                }
                item.name == getString2(R.string.创建扩展) -> {
                    DiaUtils.showInputWithText(getString2(R.string.创建扩展),getString2(R.string.标题),"") {
                        // Blank or whitespace-only titles are rejected before any record is made;
                        // a non-blank title is stored untrimmed.
                        if(it.trim().isEmpty()) {
                            DiaUtils.showMessage(getString2(R.string.标题不可为空))
                            return@showInputWithText
                        }
                        val k = KuoZhanSql().apply {
                            name = it
                            // The sign hashes the title together with the current time in
                            // milliseconds, so two extensions with the same title get different
                            // signs unless they are created within the same millisecond.
                            sign = DimenUtils.getMD5(" q$name${System.currentTimeMillis()}")
                            // The icon text starts with the title's first character;
                            // substring(0,1) cannot fail because empty titles were rejected above.
                            img = "t:${name.substring(0,1)}${DimenUtils.textIconSuffix()}"
                            azTime = System.currentTimeMillis()
                        }
                        // Saving comes first because the address opened next is built from k.id.
                        k.save()
                        extend.onOpenPageListener?.invoke()
                        extend.openUrl("qr:"+k.id)
                        extend.refreshAllPages()
                    }
                }
                item.name == getString2(R.string.安装扩展) -> {
                    // the touch position is taken once and reused for the file chooser
                    val x = lv.downX
                    // The choices 0, 1 and 2 follow the order of the three option labels passed at
                    // the end of this call.
                    DiaUtils.showMenu(x,y, {
                        when(it){
                            0 -> {
                                Widget.showFileSelectDialog(x, y,"",{
                                    try {
                                        // Only the local-file path catches exceptions and shows
                                        // the error after the install-failed text; the chosen path
                                        // is given a "file:" prefix first.
                                        ExtendUtils.install("file:${it}"){
                                            extend.refreshAllPages()
                                        }
                                    }catch (e: Exception){
                                        e.printStackTrace()
                                        DiaUtils.showMessage(getString2(R.string.安装失败) + "\n\n$e")
                                    }
                                })
                            }
                            1 -> {
                                DiaUtils.input(getString2(R.string.网络文件), getString2(R.string.地址), {
                                    // The typed address goes to install unchanged, and the
                                    // callback's argument is ignored, so pages refresh whenever
                                    // the callback runs.
                                    ExtendUtils.install(it){
                                        extend.refreshAllPages()
                                    }
                                })
                            }
                            2 -> {
                                DiaUtils.input(getString2(R.string.口令), getString2(R.string.值), {
                                    ExtendUtils.install(it){
                                            // Here the callback's Boolean is checked, so pages
                                            // refresh only when install reports success.
                                            installed -> if(installed) { extend.refreshAllPages() }
                                    }
                                })
                            }
                        }
                    },getString2(R.string.本地文件),getString2(R.string.网络文件),getString2(R.string.专属口令))
                }
                item.name == getString2(R.string.批量操作) -> {
                    extend.openUrl("m:set-extend-batch")
                }
                item.name == getString2(R.string.扩展设置) -> {
                    extend.openUrl("m:set-extend")
                }
                item.name == getString2(R.string.扩展市场) -> {
                    extend.openUrl("m:extend-shop")
                }
                item.name == getString2(R.string.享用说明) -> {
                    extend.openUrl(getString2(R.string.url_help))
                }
            }
            dia.dismissDialog()
        }
    }
}
