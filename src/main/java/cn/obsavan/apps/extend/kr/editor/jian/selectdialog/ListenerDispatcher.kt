/*
 * A single object serves as row-click, long-click, child-click and DLNA search listener, and the
 * integer kind chooses how target is cast and which handler runs. Long clicks build a
 * delete/cancel menu once on a QrMenuData and then position it over the pressed row, clamped to
 * the list frame. Child clicks cover several cases: deleting home items, reordering, renaming and
 * re-picking rows in a JianVarEditList, and opening an extension's menu. When a device search
 * ends, the DLNA dialog gets its control point, its first device and its refresh controls.
 */
package cn.obsavan.apps.extend.kr.editor.jian.selectdialog

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.script.ast.ScriptNode
import cn.obsavan.apps.App
import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.extend.kr.editor.EditorActionClick
import cn.obsavan.apps.extend.kr.editor.EditorMenuClick
import cn.obsavan.apps.extend.mk._manban.XianXingMianBan.QrXianXingMianBan
import cn.obsavan.apps.extend.mk._manban.gundong.QrGunDongMianBan
import cn.obsavan.apps.extend.mk._theme.menu.QrMenuData
import cn.obsavan.page.HomePage
import cn.obsavan.page.settings.FvExtend
import cn.obsavan.page.settings.FvExtendShop
import cn.obsavan.page.settings.WebScriptFrame
import cn.obsavan.page.ivue.dlna.DeviceRegistry
import cn.obsavan.page.ivue.dlna.DlnaController
import cn.obsavan.page.ivue.dlna.DlnaDialog
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.toolutils.listview.ListRow
import cn.obsavan.toolutils.onScreenX
import cn.obsavan.toolutils.onScreenY
import cn.obsavan.utils.DimenUtils
import cn.obsavan.utils.ViewPosition
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.StringUtils
import com.tugoubutu.liulanqi.R
import cn.obsavan.toolutils.listview.ListAdapter
import cn.obsavan.apps.extend.mk._theme.menu.LongClickMenu
import org.fourthline.cling.model.meta.Device

/** 按 kind 把各类回调转给 target 处理。 */
class ListenerDispatcher(private val target: Any, private val kind: Int) :
    ListAdapter.ItemClickListener,
    ListAdapter.ItemLongClickListener,
    ListAdapter.ItemChildClickListener,
    DeviceRegistry.DeviceListener {

    override fun onItemClick(
        adapter: ListAdapter,
        view: View,
        position: Int,
    ) {
        // kind picks the handler, and target must be that handler's type or the cast throws. Every
        // kind other than 2, 3, 6, 9 and 10 goes to WebScriptFrame. The shop's rows (9, 10) reach
        // the same handlers whether the shop registers this for row clicks or child clicks.
        when (kind) {
            2 -> {
                QrXianXingMianBan.onAttrItemClick(target as QrXianXingMianBan, adapter, view, position)
                return
            }
            3 -> {
                QrGunDongMianBan.handleItemClick(target as QrGunDongMianBan, adapter, view, position)
                return
            }
            6 -> {
                (target as HomePage).onItemClick(adapter, view, position)
                return
            }
            9 -> {
                FvExtendShop.onDataItemClick(target as FvExtendShop, adapter, view, position)
                return
            }
            10 -> {
                FvExtendShop.CheckUpView.onItemClick(target as FvExtendShop.CheckUpView, adapter, view, position)
                return
            }
            else -> {
                WebScriptFrame.showItemMenu(target as WebScriptFrame, adapter, view, position)
                return
            }
        }
    }

    override fun onItemLongClick(
        adapter: ListAdapter,
        view: View,
        position: Int,
    ): Boolean {
        // Every kind treats target as a QrMenuData.
        when (kind) {
            else -> {
                val menuData = target as QrMenuData
                // The pressed row's position is stored on menuData before the shared menu is
                // shown.
                menuData.curLongItemPosition = position
                // The menu is built once and cached in longclickMenuView, so later long clicks
                // only move and reveal it.
                if (menuData.longclickMenuView == null) {
                    val l = LongClickMenu(menuData.context)
                    menuData.longclickMenuView = l
                    l.addItem("删除", "img:shanchu", ColorUtils.getColor(R.color.red)).setOnClickListener(
                        EditorMenuClick(menuData, 4))
                    l.addItem("取消", "img:x", null).setOnClickListener(
                        EditorActionClick(menuData, 7))
                    menuData.frameList.addView(l, -2, -2)
                }

                val l = menuData.longclickMenuView!!
                // The menu is placed in frameList coordinates, 10dp left of the row and with its
                // bottom edge at the row's top.
                l.x = (view.onScreenX - menuData.frameList.onScreenX - DimenUtils.dp2px(10)).toFloat()
                l.y = (view.onScreenY - menuData.frameList.onScreenY - l.height).toFloat()
                // An overflowing right edge is pulled in to 10dp from the frame's edge. With a
                // frame width of 1000 and a menu width of 300, the menu starts at 700 minus 10dp.
                if (l.x + l.width > menuData.frameList.width) {
                    l.x = (menuData.frameList.width - l.width - DimenUtils.dp2pxF(10.0f)).toFloat()
                } else if (l.x < 5f) {
                    l.x = 5f
                }
                // When there is no room above the row, the menu goes 10dp below the row's bottom
                // instead.
                if (l.y < 0.0f) {
                    l.y = (view.onScreenY - menuData.frameList.onScreenY + view.height + DimenUtils.dp2pxF(10.0f)).toFloat()
                }

                // The parent is frameList, because the menu was added there, and the menu's bottom
                // is clamped to its height.
                val screen = l.parent as ViewGroup
                if (l.y + l.height > screen.height) {
                    l.y = (screen.height - l.height).toFloat()
                }

                l.setVisibility(View.VISIBLE)
                // Returning true consumes the long press.
                return true
            }
        }
    }

    override fun onItemChildClick(
        adapter: ListAdapter,
        view: View,
        i: Int,
    ) {
        when (kind) {
            6 -> {
                // 首页编辑模式下项目的删除按钮
                val page = target as HomePage
                // The item is deleted first, then removed from the backing list, and then the
                // adapter is told about position i, so the list and the adapter stay in step.
                page.homeItems[i].delete()
                page.homeItems.removeAt(i)
                page.adapter.notifyItemRemoved(i)
            }
            0 -> {
                val editList = target as JianVarEditList
                val row: ListRow = editList.list.get(i)
                when (view.id) {
                    R.id.btnDelete -> {
                        val message = StringUtils.getString(R.string.删除确认)
                        DiaUtils.showFullDialog(null, message,
                            StringUtils.getString(R.string.确定),
                            StringUtils.getString(R.string.取消)) { v: Int ->
                            if (v == 0) {
                                editList.list.removeAt(i)
                                editList.re()
                            }
                        }
                        return
                    }
                    R.id.btnDown -> {
                        // A row moves down by swapping with the next one, and the last row is
                        // ignored. With i=2 and a size of 5, the row is taken out at 2 and
                        // reinserted at 3.
                        if (i < editList.list.size - 1) {
                            editList.list.removeAt(i)
                            editList.list.add(i + 1, row)
                            editList.re()
                        }
                        return
                    }
                    R.id.btnUp -> {
                        // A row moves up by swapping with the previous one, and the first row is
                        // ignored.
                        if (i < 1) return
                        editList.list.removeAt(i)
                        editList.list.add(i - 1, row)
                        editList.re()
                        return
                    }
                    R.id.ttName -> {
                        // A TextView is edited in place. Any other view opens an input dialog
                        // seeded with the row's current name. Either way, only row i is refreshed.
                        if (view is TextView) {
                            DiaUtils.showEditView(view) {  name ->
                                row.put("name", name)
                                editList.re(i)
                            }
                        } else {
                            val name = "键名称"
                            val ms = ""
                            DiaUtils.input(name, ms, row.getName()) {  name ->
                                row.put("name", name)
                                editList.re(i)
                            }
                        }
                        return
                    }
                    R.id.ttValue -> {
                        val obj = row.getValue() as? ScriptNode
                        // AppData.screenWidth is passed as the dialog's objType, which sets its
                        // width. editContext must be non-null here, or the !! throws.
                        val dia = JianObjectSelectDialog(editList.context, AppData.screenWidth, editList.editContext!!)
                        dia.show(
                            x = ViewPosition.getX(view).toFloat(),
                            y = ViewPosition.getY(view).toFloat(),
                            curObj = obj,
                            cData = editList.editContext!!.getSuperData(),
                            type = 0
                        ) { item, _ ->
                            row.put("obj", item)
                            // The picked node is stored under "obj", the second callback argument
                            // is ignored, and row i is redrawn.
                            editList.re(i)
                        }

                        return
                    }
                    else -> return
                }
            }
            8 -> {
                val fvExtend = target as FvExtend
                // Only the view with id button reacts. It gives haptic feedback and then opens the
                // extension's long-click menu at the list's last touch x and this view's y.
                if (view.id == R.id.button) {
                    DimenUtils.performFeedback(view.context, view, true)
                    fvExtend.onLongClick(fvExtend.listSearch.downX,
                        ViewPosition.getY(view).toFloat(),
                        fvExtend.listSearch, i)
                }
                return
            }
            9 -> {
                FvExtendShop.onDataItemClick(target as FvExtendShop, adapter, view, i)
                return
            }
            else -> {
                // Every kind not listed lands here, including 10 and any unexpected value, and
                // target must then be a CheckUpView.
                FvExtendShop.CheckUpView.onItemClick(target as FvExtendShop.CheckUpView, adapter, view, i)
                return
            }
        }
    }

    override fun onSearchEnd() {
        val dialog = target as DlnaDialog
        // The control point is fetched lazily from the registry's UPnP service. It stays null when
        // there is no service.
        if (dialog.controlPoint == null) {
            val serv = DeviceRegistry.from(dialog.ctx).upnpService
            dialog.controlPoint = if (serv != null) serv.getControlPoint() else null
        }
        val size = DeviceRegistry.from(dialog.ctx).devices.size
        if (size == 0) {
            // An empty result within 1000ms of the last refresh triggers another refresh and
            // returns early, skipping the toast and the button reset. For example, with
            // lastRefreshTime=5000, a call at 5600 retries (6000 > 5600), while a call at 6200
            // shows "no devices".
            if (dialog.lastRefreshTime + 1000 > System.currentTimeMillis()) {
                dialog.refreshDevices()
                return
            }
            App.toast("没有发现设备")
        } else {
            App.toast("共发现" + size + "个设备，点击设备名选择投屏设备。")
            // The first discovered device is selected automatically and handed, together with the
            // control point, to the controller. The controller must already exist.
            dialog.selectedDevice = DeviceRegistry.from(dialog.ctx).devices.get(0)
            val ctrl: DlnaController = dialog.controller!!
            val v: Device<*, *, *>? = dialog.selectedDevice
            ctrl.controlPoint = dialog.controlPoint
            ctrl.device = v
            dialog.deviceText.setText(v!!.getDetails().getFriendlyName())
        }
        // The progress indicator is hidden and the refresh button shown again in both the empty
        // and found cases, but not after the early retry.
        dialog.mRoot.findViewById<View>(R.id.refreshdeviceing).setVisibility(View.GONE)
        dialog.mRoot.findViewById<View>(R.id.refreshdevice).setVisibility(View.VISIBLE)
    }
}
