/*
 * Handles taps and long presses on list rows, choosing behaviour from the `branch` integer fixed
 * at construction and casting `source` and `owner` to the types that branch expects. In branch 0
 * the tapped row of a ListCard is opened according to its `sign`: a key/value dialog, a single
 * privacy multi-choice, or the file picker. Each of these dialogs gets a callback that holds the
 * row, the card and its position. Branches 2 and 4 hand the tap to static handlers on their owner
 * types, and long presses always go to FvExtend.onLongClick.
 */
package cn.obsavan.apps.extend.pages

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONObject
import cn.obsavan.apps.extend.kr.mk_card.ListCard
import cn.obsavan.apps.extend.kr.ConstantsDialogBinder
import cn.obsavan.apps.extend.kr.PrivacyPermissionChoiceCallback
import cn.obsavan.apps.extend.kr.QmFilePathCallback
import cn.obsavan.apps.extend.mk._manban.XianXingMianBan.QrXianXingMianBan
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.apps.utils.Widget
import cn.obsavan.page.settings.FvExtend
import cn.obsavan.page.settings.SetupPage
import cn.obsavan.page.ivue.listview.ListView
import cn.obsavan.utils.ViewUtils
import cn.nr19.u.view.list.list_ed.EdListView
import cn.obsavan.toolutils.listview.ListAdapter
import com.tugoubutu.liulanqi.R

class KrMoreListener(val source: Any?, val owner: Any, val branch: Int) : ListAdapter.ItemClickListener, ListAdapter.ItemLongClickListener {
    override fun onItemClick(adapter: ListAdapter, view: View, position: Int) {
        // Only branches 0, 2 and 4 act on a tap; any other branch value leaves a tap unhandled.
        when (branch) {
            0 -> {
                val card = source as ListCard
                val kr = owner as KrMain

                val it = card.listView.list[position]
                // The row's `sign` picks the dialog; any sign other than the two literals falls
                // through to the file picker.
                when (it.sign) {
                    "常量" -> {
                        val lay = View.inflate(kr.context, R.layout.widget_dialog_list3,null)
                        val t = lay.findViewById<TextView>(R.id.ttName)
                        t.setText(R.string.常量)
                        val listView = lay.findViewById<ListView>(R.id.listView)
                        listView.setupAdapter(R.layout.o_tt_auto)
                        val nAdapter = listView.nAdapter
                        // The empty view is attached only when setupAdapter produced an adapter,
                        // so it shows whenever the parsed object has no entries.
                        if (nAdapter != null) {
                            val context = kr.context
                            val tips = App.getString(R.string.无数据)
                            val errView = View.inflate(context, R.layout.f_err_img, null)
                            val errText = errView.findViewById<TextView>(R.id.text)
                            val errImg = errView.findViewById<ImageView>(R.id.img)
                            errText.visibility = View.VISIBLE
                            errText.text = tips
                            errImg.setImageResource(R.mipmap.lishi)
                            nAdapter.setEmptyView(errView)
                        }
                        // objv starts as an empty EONObject, so if parsing the row value throws,
                        // ConstantsDialogBinder still gets an object and the list stays empty behind the "no
                        // data" view.
                        var objv = EONObject()
                        try {
                            objv = EONObject(it.value)
                            // Each key/value pair of the parsed object becomes one row, with the
                            // value stringified through toString.
                            for (item in objv.getDatas()) {
                                listView.addItem(ListItem(item.key, item.value.toString()))

                            }
                        }catch (e: Exception){
                            e.printStackTrace()
                        }

                        // The dialog is anchored at the card list's last recorded touch x and the
                        // tapped view's y.
                        val downX = card.listView.downX
                        val y = ViewUtils.getY(view).toFloat()
                        val listener = ConstantsDialogBinder(lay,listView,objv,it,card,position)
                        // Screen orientation picks the dialog style: a 1080 by 2340 screen has
                        // width below height and gets the bottom dialog, while 2340 by 1080 gets
                        // the dialog positioned at (downX, y).
                        if (AppData.screenWidth < AppData.screenHeight) {
                            Widget.showBottomDialog(lay, false, 0, -1, listener)
                        } else {
                            Widget.showUDialog(lay, downX, y, 0, -1, listener)
                        }
                    }
                    "隐私权限" ->{
                        // There is a single privacy choice. The list goes both to
                        // PrivacyPermissionChoiceCallback and to the dialog as its labels.
                        val items = listOf<String>("读写外部文件")
                        // Unlike the other dialogs, this one takes its y from ViewUtils.getViewY
                        // rather than getY.
                        DiaUtils.multiChoice(card.listView.downX, ViewUtils.getViewY(view),it.name,
                            PrivacyPermissionChoiceCallback(items,it,card,position),
                            *items.toTypedArray())
                    }
                    else -> {
                        // The picked path goes to QmFilePathCallback, which gets the row, card and
                        // position so it can update that row.
                        kr.pickAnyFile(card.listView.downX, ViewUtils.getY(view).toFloat(),QmFilePathCallback(it,card,position))
                    }
                }

            }
            4 -> {
                SetupPage.onItemClick(source as EdListView, owner as SetupPage, adapter, view, position)
            }
            2 -> {
                QrXianXingMianBan.onLayoutItemClick(source as EdListView, owner as QrXianXingMianBan, adapter, view, position)
            }
        }
    }

    /**
     * A long press ignores `branch` and always expects `source` to be an FvExtend and `owner` a
     * ListView.
     */
    override fun onItemLongClick(adapter: ListAdapter, view: View, position: Int): Boolean {
        when (branch) {
            else ->{
                val kr = source as FvExtend
                val lt = owner as ListView
                val x = lt.downX
                val y = ViewUtils.getY(view).toFloat()
                kr.onLongClick(x,y,lt, position)
            }
        }
        // The result is always false, whatever onLongClick does.
        return false
    }
}
