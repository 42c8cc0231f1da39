/*
 * Handles item clicks for several pages, choosing the page by the integer kind. Kinds 1, 2 and 4
 * have their own branches, and every other kind goes to the download settings list. Each branch
 * casts target or owner to the type it expects, so a wrong pairing throws ClassCastException only
 * at click time. Kinds 1 and 4 treat target as the page and owner as a Context, kind 2 treats
 * owner as the page, and the fallback expects an EdListView target with a FvDownloadSettings
 * owner. Long clicks ignore kind and always cast target to FvHistory and owner to Context, then
 * hand a built menu to HistoryItemMenu through App.runOnActivity.
 */
package cn.obsavan.page.settings

import android.content.Context
import android.view.View
import android.view.ViewGroup
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.sql.HistorySql
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.page.ivue.listview.ListView
import cn.obsavan.utils.ViewUtils
import cn.nr19.u.view.list.list_ed.EdListItem
import cn.nr19.u.view.list.list_ed.EdListMenu
import cn.nr19.u.view.list.list_ed.EdListView
import com.tugoubutu.liulanqi.R
import cn.obsavan.toolutils.listview.ListAdapter
import kotlin.jvm.internal.Ref
import org.litepal.LitePal

/**
 * Item click handlers shared by several pages; [kind] selects which handler runs.
 * Long clicks always open the history item menu.
 */
class ListActionListener(
    val target: ViewGroup,
    val owner: Any,
    val kind: Int
) : ListAdapter.ItemClickListener, ListAdapter.ItemLongClickListener {

    /**
     * This constructor fixes kind at 2. Note that its argument order (page first, then list) is
     * the reverse of the primary constructor's (target, owner).
     */
    constructor(owner: FvExtend, target: ListView) : this(target, owner, 2)

    override fun onItemClick(adapter: ListAdapter, view: View, position: Int) {
        when (kind) {
            1 -> {
                val debugPage = target as FvE2Debug
                val activity = owner as Context
                // A position with no item in the results list opens no menu.
                val item = (debugPage.findView(R.id.listResults) as ListView).getItem(position) ?: return
                val arr: ArrayList<ListItem> = ArrayList()
                arr.add(ListItem(App.getString2(R.string.完整内容)))
                arr.add(ListItem(App.getString2(R.string.复制内容)))
                arr.add(ListItem(App.getString2(R.string.转为源文本)))
                arr.add(ListItem(App.getString2(R.string.转为源码)))
                arr.add(ListItem(App.getString2(R.string.新页解析)))
                // The sub-expression entry is offered only when t still has characters after all
                // whitespace is removed. For example, t of "  \n" gives length 0 and no entry,
                // while " a " gives 1 and adds it.
                if (!item.t.isNullOrEmpty() && item.t!!.replace(Regex("\\s"), "").replace(" ".toRegex(), "").length > 0) {
                    arr.add(ListItem(App.getString2(R.string.子表达式)))
                }

                // The x position is the list's recorded downX and the y position is the clicked
                // row's. ResultItemAction gets the same arr, so the index of each entry depends on
                // whether the last one was added.
                DiaUtils.showSingleChoice(
                    (debugPage.findView(R.id.listResults) as ListView).downX,
                    ViewUtils.getY(view).toFloat(),
                    arr,
                    ResultItemAction(debugPage, position, arr, activity, view)
                )
            }
            2 -> {
                val extendPage = owner as FvExtend
                // This local shadows the target property with its ListView cast, which is needed
                // for downX.
                val target = target as ListView
                extendPage.onItemClick(target.downX, ViewUtils.getY(view).toFloat(), target, position)
            }
            4 -> {
                val logcatPage = target as FvLogcat
                val activity = owner as Context
                val _item = logcatPage.listView.getItem(position) ?: return
                val item = _item as FvLogcat.LogcatItem
                // number of selectable entries in the menu, separators excluded
                val size = Ref.IntRef()
                val list = EdListView(activity)
                list.setBackgroundResource(R.drawable.bg_r6)
                // When defDisplayPage is 1, five media entries head the menu; for any other value
                // there are two.
                if (logcatPage.defDisplayPage == 1) {
                    size.element = 5
                    list.addItem(EdListItem().apply {
                        img = "img:bofang"
                        name = "播放"
                        type = 16
                    })
                    list.addItem(EdListItem().apply {
                        img = "img:touping"
                        name = "投屏"
                        type = 16
                    })
                    list.addItem(EdListItem().apply {
                        img = "img:xiazai"
                        name = "下载"
                        type = 16
                    })
                    list.addItem(EdListItem().apply {
                        img = "img:xuanfushiping"
                        name = "小窗播放"
                        type = 16
                    })
                    list.addItem(EdListItem().apply {
                        img = "img:liulanqi"
                        name = "网页打开"
                        type = 16
                    })
                } else {
                    size.element = 2
                    list.addItem(EdListItem().apply {
                        img = "img:qm"
                        name = "打开"
                        type = 16
                    })
                    list.addItem(EdListItem().apply {
                        img = "img:xiazai"
                        name = "下载"
                        type = 16
                    })
                }
                // Type-15 entries with empty names sit between groups and are not counted in size.
                list.addItem(EdListItem(15, ""))
                list.addItem(EdListItem().apply {
                    img = "img:yueduqi"
                    name = "查看地址"
                    type = 16
                })
                list.addItem(EdListItem().apply {
                    img = "img:fuzhi"
                    name = "复制地址"
                    type = 16
                })
                list.addItem(EdListItem(15, ""))
                list.addItem(EdListItem().apply {
                    img = "img:android"
                    name = "使用其它App打开"
                    type = 16
                })
                // The last entry's label depends on whether adReg is set: null offers to block the
                // file, and non-null offers to unblock it.
                if (item.adReg == null) {
                    list.addItem(EdListItem().apply {
                        img = "img:lanjieguanggao"
                        name = "拦截该文件"
                        type = 16
                    })
                } else {
                    list.addItem(EdListItem().apply {
                        img = "img:lanjieguanggao"
                        name = "禁止拦截该文件"
                        type = 16
                    })
                }
                // This counts the four entries that always follow the branch. The total is 5 + 4 =
                // 9 when defDisplayPage is 1, and 2 + 4 = 6 otherwise.
                size.element += 4
                // The menu is only built here. ItemMenu, run through App.runOnActivity, receives
                // the list, the counted size and the item.
                App.runOnActivity(ItemMenu(list, size, logcatPage, view, item, activity))
            }
            else -> {
                val listView = target as EdListView
                owner as FvDownloadSettings
                // Entries are matched by their display name against localized strings, so a name
                // that matches neither string does nothing.
                val item = listView.list[position] ?: return
                when (item.name) {
                    App.getString2(R.string.下载器) -> {
                        // The downloader names in owner.ds are spread as varargs. DownloaderPick
                        // keeps the entry and its position so it can apply the choice to that row.
                        DiaUtils.showChoiceStrings(listView.downX, ViewUtils.getY(view).toFloat(), DownloaderPick(item, owner, listView, position), *owner.ds.toTypedArray())
                    }
                    App.getString2(R.string.存储位置) -> {
                        App.echo(App.getString2(R.string.系统限制不可更改))
                    }
                }
            }
        }
    }

    override fun onItemLongClick(adapter: ListAdapter, view: View, position: Int): Boolean {
        val historyPage = target as FvHistory
        val activity = owner as Context
        // A position with no history item opens no menu and returns false.
        val item = historyPage.getItem(position) ?: return false
        // The stored row is looked up by the item's id. LitePal.find returns null when no row has
        // that id, and that null is passed on to HistoryItemMenu.
        val sql = LitePal.find(HistorySql::class.java, item.id.toLong())

        val list = EdListView(activity)
        list.setBackgroundResource(R.drawable.bg_r3)

        list.addItem(EdListMenu.createItem("img:qm", App.getString2(R.string.后台打开), 16))
        list.addItem(EdListMenu.createItem("", "新标签打开", 16))
        list.addItem(EdListItem(15, ""))
        list.addItem(EdListMenu.createItem("img:tianjiashuqian", "添加书签", 16))
        list.addItem(EdListMenu.createItem("img:tianjiashuqian", App.getString2(R.string.添加到主页), 16))
        list.addItem(EdListItem(15, ""))
        list.addItem(EdListMenu.createItem("img:lianjie", App.getString2(R.string.复制链接), 16))
        list.addItem(EdListMenu.createItem("img:fenxiang", App.getString2(R.string.分享), 16))
        list.addItem(EdListItem(15, ""))
        list.addItem(EdListMenu.createItem("img:shanchu", App.getString2(R.string.删除), 16))
        list.addItem(EdListMenu.createItem("img:shanchu", App.getString2(R.string.删除所有), 16))

        App.runOnActivity(HistoryItemMenu(list, historyPage, view, item, position, sql))
        // False is returned even after the menu has been scheduled.
        return false
    }

}
