/*
 * Routes list-item clicks and long clicks to one handler per target type, chosen by an integer
 * kind. The constructor's target is cast to the type that kind expects, so a mismatched pair
 * throws ClassCastException when an item is tapped. Click kinds 0–4, 6–9 and 11 either work on the
 * target directly or delegate to a static handler on its class. Any other kind treats target as a
 * function. Long clicks handle kind 5 as FvExtend and every other kind as TreeList.
 */
package app.list

import cn.obsavan.toolutils.listview.ListAdapter
import android.view.View
import cn.wellalix.widget.CodeFormat.CodeFormatListView
import cn.obsavan.apps.extend.ev.E3V
import cn.obsavan.apps.extend.evlayout.AttrPanel
import cn.obsavan.apps.extend.mk._function._liu_lan_kuang.BrowserFunctionHandler
import cn.obsavan.apps.extend.mk._manban.gundong.QrGunDongMianBan
import cn.obsavan.apps.extend.mk.data.LieBiao.QvPuTongLieBiao
import cn.obsavan.page.settings.AdFilterPage
import cn.obsavan.page.settings.CheckableRecyclerView
import cn.obsavan.page.settings.FvExtend
import cn.obsavan.page.settings.FvExtendBatchManager
import cn.obsavan.page.settings.UiSettingsPage
import cn.obsavan.page.ivue.listview.treelist.TreeList
import cn.obsavan.theme.def.so2.FpSoB
import cn.obsavan.apps.conf.AppConfigUtils
import cn.obsavan.utils.StringUtils
import cn.obsavan.utils.DimenUtils
import cn.obsavan.utils.ViewUtils

/**
 * 列表项点击事件统一路由器
 */
class ClickRouter(private val target: Any?, private val kind: Int) : ListAdapter.ItemClickListener,
    ListAdapter.ItemLongClickListener {
    override fun onItemClick(adapter: ListAdapter?, view: View?, position: Int) {
        when (kind) {
            0 -> { // CodeFormatListView 代码片段
                val listView = target as CodeFormatListView
                listView.selectItem(position)
                // selectItem runs first, so the selected flag read below is the state it left; a
                // null entry at position throws.
                val item = listView.list[position]!!
                // Only expandable items toggle: a selected item collapses, any other one expands.
                if (item.expanded) {
                    if (item.selected) listView.collapse(position)
                    else listView.expand(position)
                }
            }
            1 -> { // AttrPanel 下拉框
                val panel = target as AttrPanel
                panel.hintView.visibility = View.GONE
                val item = panel.listView.getItem(position)!!
                // The row must carry an E3V under "ev"; the panel binds it before notifying its
                // listener, so the listener sees the panel already updated.
                val ev = item.getData("ev") as E3V
                panel.bindEv(ev)
                panel.listener.onSelect(ev)
            }
            2 -> { // BrowserFunctionHandler
                BrowserFunctionHandler.handleItemClick(target as BrowserFunctionHandler, adapter, view, position)
            }
            3 -> { // QrGunDongMianBan
                QrGunDongMianBan.handleItemClick(target as QrGunDongMianBan, adapter, view, position)
            }
            4 -> { // QvPuTongLieBiao
                QvPuTongLieBiao.openItem(target as QvPuTongLieBiao, adapter, view, position)
            }
            6 -> { // FvExtendBatchManager ListView
                val manager = target as FvExtendBatchManager
                // A null item is ignored; otherwise the flag flips, only that row is redrawn via
                // re, and then the manager recomputes its selection.
                val item = manager.listView.getItem(position)
                if (item != null) {
                    item.isSelected = !item.isSelected
                    manager.listView.re(position)
                    manager.updateSelection()
                }
            }
            8 -> { // AdFilterPage
                // This kind requires a non-null adapter and view, since both are asserted here.
                AdFilterPage.onItemClick(target as AdFilterPage, adapter!!, view!!, position)
            }
            9 -> { // UiSettingsPage
                UiSettingsPage.onItemClick(target as UiSettingsPage, adapter, view, position)
            }
            7 -> { // CheckableRecyclerView
                CheckableRecyclerView.toggleItemSelected(target as CheckableRecyclerView, adapter, view, position)
            }
            11 -> { // FpSoB 搜索联想列表 → 插入关键词到EditText
                val fp = target as FpSoB
                // 点击补全词直接搜索: the tapped word is searched as it is.
                if (AppConfigUtils.isClickRecord2Search()) {
                    // With the setting on, the whole text becomes the tapped word, or empty for a
                    // null item, and is submitted at once, skipping the insertion below.
                    fp.editText.setText(fp.searchList.getItem(position)?.name ?: "")
                    fp.submit()
                    return
                }
                // The cursor start is saved before setText, because replacing the text moves the
                // cursor.
                val pos = fp.editText.selectionStart
                val editText = fp.editText
                val cont = fp.editText.text.toString()
                val item = fp.searchList.getItem(position)
                val s = item?.name ?: ""
                editText.setText(
                    StringUtils.replaceRange(
                        cont,
                        s,
                        fp.editText.selectionStart,
                        fp.editText.selectionEnd
                    )
                )
                val s2 = fp.searchList.getItem(position)?.name ?: ""
                // The cursor lands just after the inserted word: with pos 2 and the word "xy", the
                // selection goes to 4; a missing item leaves it at pos.
                val cPos = pos + s2.length
                fp.editText.setSelection(cPos)
            }
            else -> { // 外部传入的点击回调
                // The fallback target must be a (ListAdapter, View, Int) function; its result is
                // discarded, and adapter and view must be non-null.
                @Suppress("UNCHECKED_CAST")
                (target as (ListAdapter, View, Int) -> Any?).invoke(adapter!!, view!!, position)
            }
        }
    }

    override fun onItemLongClick(adapter: ListAdapter?, view: View?, position: Int): Boolean {
        when (kind) {
            5 -> { // FvExtend 列表长按
                val fe = target as FvExtend
                // Marks the pressed row, then passes the list search's recorded press X together
                // with the row's Y to the long-click handler.
                DimenUtils.markSelected(view!!.context, view, true)
                fe.onLongClick(fe.listSearch.downX, ViewUtils.getY(view).toFloat(), fe.listSearch, position)
            }
            else -> { // TreeList 长按
                val treeList = target as TreeList
                // downY is stored before the callback, so the listener can read the row's
                // position; the callback gets true as its first argument, and a null item or
                // listener does nothing.
                treeList.downY = ViewUtils.getY(view).toFloat()
                val item = treeList.list[position]
                if (item != null) {
                    val clickListener = treeList.clickListener
                    if (clickListener != null) {
                        clickListener.invoke(true, item, position)
                    }
                }
            }
        }
        // Returns false for every kind.
        return false
    }

}
