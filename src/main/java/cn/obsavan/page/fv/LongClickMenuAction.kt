/*
 * Shows a long-press menu for an extension list entry at the touch point and runs the chosen entry
 * by comparing its label with localized strings. Each branch acts on the pressed item: grouping,
 * opening settings or script management, running or editing through fvExtend.openUrl, toggling the
 * stored enabled flag, deleting, cloning, packing, sharing, adding to the home page or exporting.
 * Confirmations and name prompts are handed to separate action classes such as DeleteExtend,
 * CopyExtend and RenameExtend. Checkbox toggles in the menu list go to ToggleEnable instead.
 */
package cn.obsavan.page.fv

import cn.obsavan.page.settings.*

import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.sql.ExtendGroupSql
import cn.obsavan.apps.sql.HomeItemSql
import cn.obsavan.apps.sql.KuoZhanSql
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.apps.utils.ExtendUtils
import cn.obsavan.apps.utils.Widget
import cn.obsavan.page.ivue.listview.ListView
import cn.obsavan.utils.DimenUtils
import cn.obsavan.utils.UDialog
import cn.obsavan.utils.pw.Pw
import cn.nr19.u.view.list.list_ed.EdListView
import com.blankj.utilcode.util.StringUtils
import com.tugoubutu.liulanqi.R
import cn.obsavan.ativitity.ActivityContext
import kotlin.jvm.internal.Ref
import org.litepal.LitePal
import org.litepal.extension.count
import org.litepal.extension.find
import java.util.ArrayList

class LongClickMenuAction(
    private val edList: EdListView,
    private val x: Float,
    private val y: Float,
    private val item: ListItem,
    private val fvExtend: FvExtend,
    private val listView: ListView,
    private val position: Int
) : (ActivityContext) -> Unit {
    override fun invoke(ctx: ActivityContext) {
        val mDialog = UDialog(ctx)
        // The menu is 150dp wide and is placed at the press coordinates x and y.
        mDialog.showAtPosition(edList, DimenUtils.dp2px(150), -2, x, y)

        // Handles a tap on one of the long-press menu entries
        edList.nAdapter?.onItemClickListener = cn.obsavan.toolutils.listview.ListAdapter.ItemClickListener { _, _, menuPosition ->
            val mActionItem = edList.list[menuPosition]
            // The menu closes before any branch runs, so any follow-up dialog opens with the menu
            // already gone.
            mDialog.dismissDialog()

            // Branches match on the entry's display text, so an entry whose label has no branch
            // does nothing.
            when (mActionItem.name) {
                App.string(R.string.分组) -> {
                    val list = ArrayList<ListItem>()
                    // Groups are listed in their saved position order, and each row id becomes the
                    // item id.
                    LitePal.order("position asc").find<ExtendGroupSql>().forEach {
                        list.add(ListItem(it.id.toInt(), it.name))
                    }
                    if (list.size == 0) {
                        DiaUtils.showMessage("请先创建分组")
                    } else {
                        // The cancel-grouping entry is inserted at index 0 only when groups exist,
                        // so MoveToGroup gets it ahead of the real groups.
                        list.add(0, ListItem("取消分组"))
                        Widget.showSelectList(x, y, list, App.string(R.string.分组), MoveToGroup(list, item, fvExtend))
                    }
                }
                App.string(R.string.设置) -> {
                    // Only an item whose t equals this marker opens a settings page. Any other
                    // item does nothing here.
                    if (item.t == "ADBLOCKZZIIOOADBLOCK") {
                        fvExtend.openUrl("m:set-ad")
                    }
                }
                App.string(R.string.管理) -> {
                    // Likewise, only the item whose t equals this marker opens the script dialog.
                    if (item.t == "WEBJAVASCRIPTSCRIPT") {
                        fvExtend.openUrl("dia:脚本")
                    }
                }
                App.string(R.string.运行) -> {
                    // If the open-page callback is set, it fires before the qm: URL with the item
                    // id is opened.
                    fvExtend.onOpenPageListener?.invoke()
                    fvExtend.openUrl("qm:${item.id}")
                }
                App.string(R.string.设为默认主题) -> {
                    DiaUtils.showConfirmDialog(mActionItem.name, SetDefaultThemeAction(item))
                }
                App.string(R.string.编辑) -> {
                    // The code treats t2 == 2 with an id below 1 as the protected fallback theme
                    // and refuses to edit it. Other items open the qr: editor URL.
                    if (item.t2 == 2 && item.id < 1 )
                        DiaUtils.showMessage("该主题为软件备用主题，无法被删除及修改(主要防止因使用不可用的主题后避免软件整体崩溃作备用)。如需编辑其内容，请克隆出新的主题进行修改。")
                    else {
                        fvExtend.onOpenPageListener?.invoke()
                        fvExtend.openUrl("qr:${item.id}")
                    }
                }
                App.string(R.string.启用) -> {
                    // The flag is flipped on the stored row rather than the item, and the row is
                    // saved before the new state is applied. The state is then copied into
                    // item.t3, and the item is rebound and its row redrawn.
                    val sql = LitePal.find<KuoZhanSql>(item.id.toLong())
                    sql.enable = !sql.enable
                    sql.save()

                    ExtendUtils.applyExtensionState(sql)

                    item.t3 = sql.enable
                    fvExtend.bindExtendItem(item, sql)
                    listView.re(position)
                }
                App.string(R.string.删除) -> {
                    if (item.t == "WEBJAVASCRIPTSCRIPT") {
                        DiaUtils.showMessage("该插件属于系统内置，不可删除。因该插件自身不内置脚本内容，如不需要可将其禁用或者不为其安装脚本内容即可，不影响正常使用。")
                    } else if (item.t2 == 2 && item.id < 1) {
                        DiaUtils.showMessage("该主题为软件备用主题，无法被删除及修改(主要防止因使用不可用的主题后避免软件整体崩溃作备用)。如需编辑其内容，请克隆出新的主题进行修改。")
                    }
                    else
                        DiaUtils.showConfirmDialog(App.string(R.string.删除确认), DeleteExtend(item, fvExtend))
                }
                App.string(R.string.生成口令) -> {
                    // item.id is widened to Long because the rows are keyed by Long ids.
                    ExtendUtils.packShort(item.id.toLong())
                }
                App.string(R.string.生成EON) -> {
                    ExtendUtils.packEon(item.id.toLong())
                }
                App.string(R.string.克隆) -> {
                    if (item.t2 == 2 && item.id < 1) {
                        // Among the protected themes, only id -1 offers a clone prompt. Other
                        // protected ids do nothing.
                        if(item.id == -1){
                            // Pick the first name that is not used yet
                            var name = "单栏1"
                            var num = 1
                            while (true){
                                // The suffix is bumped until no row has the name. If 单栏1 and 单栏2
                                // exist, the loop stops at 单栏3.
                                if(LitePal.where("name=?",name).count<KuoZhanSql>() != 0){
                                    num++
                                    name = "单栏$num"
                                }else break
                            }
                            // The default name is wrapped in a Ref.ObjectRef, so RenameExtend
                            // receives it as a mutable holder.
                            DiaUtils.showInputWithText(App.string(R.string.名称), "", name, RenameExtend(Ref.ObjectRef<String>().also { it.element = name }, fvExtend))
                        }
                    } else {
                        // An ordinary clone defaults to the original name with the (新) suffix
                        // appended.
                        val name = item.name + "(新)"
                        DiaUtils.showInputWithText(App.string(R.string.标题), "", name, CopyExtend(fvExtend, item))
                    }
                }
                App.string(R.string.启用) -> {
                    val sql = LitePal.find<KuoZhanSql>(item.id.toLong())
                    sql.enable = !mActionItem.value.toBoolean()
                    sql.save()

                    fvExtend.bindExtendItem(item, sql)
                    listView.re(position)

                    ExtendUtils.applyExtensionState(sql)
                }
                App.string(R.string.分享) -> {
                    DiaUtils.showConfirm("需要同时分享 data (数据) 目录吗？", "需要", "不需要", ShareExtend(item))
                }
                StringUtils.getString(R.string.添加到主页) -> {
                    var name = item.name
                    // The home-page URL is built from item.t, whereas the run branch uses item.id.
                    val url = "qm:${item.t}"
                    var img = item.img
                    val sql = HomeItemSql(name, url, img)
                    // The name fallback runs before the icon is built, so substring(0, 1) always
                    // has a character to take.
                    if (name.isEmpty()) {
                        name = "未命名"
                        sql.name = name
                    }
                    if(img.isEmpty()) {
                        // The text icon is the first character of the name plus a suffix. For
                        // example, the name 新闻 gives t:新 followed by DimenUtils.textIconSuffix().
                        img = "t:" + name.substring(0, 1) + DimenUtils.textIconSuffix()
                        sql.img = img
                    }
                    sql.save()
                    App.toast_shot(R.string.完成)
                }
                App.string(R.string.导出文件) -> {
                    // Export goes through Pw.request, with ExportDialog as the handler.
                    Pw.request(ExportDialog(item))
                }
            }
        }

        // The check listener is separate from the click listener, so checkbox toggles in the menu
        // reach ToggleEnable rather than the when block.
        edList.nAdapter?.checkListener = ToggleEnable(edList, item, fvExtend, listView, position)
    }
}
