/*
 * Shows a popup that lists the script entries held in str, one row per non-blank line, followed by
 * a final add row. Tapping the add row offers a local or a network source, and each non-empty
 * result is inserted just above that row. Tapping any other row offers edit or delete. The confirm
 * button joins every row except the add row, each followed by a newline, and passes the text to
 * callback; the other button only closes the popup. Both the insert position and the confirm join
 * depend on the add row staying last.
 */
package cn.obsavan.extend.studio.kr

import android.view.View
import android.widget.TextView
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.apps.utils.Widget
import cn.obsavan.page.ivue.listview.ListView
import cn.obsavan.utils.DpUtils
import cn.obsavan.utils.ViewPositions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.tugoubutu.liulanqi.R
import cn.obsavan.ativitity.ActivityContext
import cn.obsavan.extend.studio.searchengine.KrHostUtils
import popup.dialog.PopupTouchDismissDialog
import textutil.ParamNameUtils

/**
 * @Description 网页脚本
 */
class KrMainWebScriptShow(
    private val main: KrMain,
    private val str: String,
    private val x: Float,
    private val y: Float,
    private val callback: (String) -> Unit
): (ActivityContext) -> Unit {
    override fun invoke(it:ActivityContext) {
        val v = View.inflate(main.context, R.layout.widget_dialog_list2, null)

        v.findViewById<TextView>(R.id.ttName).text = App.getString(R.string.注入脚本文件)
        val view = v.findViewById<ListView>(R.id.listView)
        view.setup(com.tugoubutu.liulanqi.R.layout.o_t_auto)
        // After ParamNameUtils.clean, the text is split on newlines. Lines that are blank after
        // trimming get no row, and kept lines keep their original spacing.
        val strArr = ParamNameUtils.clean(str,"\n").split("\n")
        for(s in strArr){
            if(s.trim().isNotEmpty()){
                view.addItem(ListItem(s))
            }
        }
        // The add row is added last; onItemClick and onConfirmClick both treat the final row as
        // this one.
        view.addItem(ListItem(App.getString(R.string.添加)).also { it.nameColor = App.getColor(R.color.selectBack) })
        view.nAdapter?.setOnItemClickListener { d, view1, i -> onItemClick(view, main, d, view1, i) }
        // Height in dp grows by 45 per row, including the add row, with a larger fixed extra for
        // short lists: 2 rows give 2*45+190=280, 4 rows give 4*45+145=325, and 6 rows give
        // 6*45+100=370.
        var ha = view.items.size * 45 + 100
        if(view.items.size < 3){
            ha = view.items.size * 45 + 190
        }else if(view.items.size < 6){
            ha = view.items.size * 45 + 145
        }
        // The popup is 220 dp wide and is placed at x, y. The buttons are wired in the block that
        // receives the dialog so their handlers can dismiss it.
        Widget.showUDialog(v, x, y, DpUtils.dp(220),DpUtils.dp(ha)) { dia ->
            v.findViewById<View>(R.id.btn0).setOnClickListener {
                onConfirmClick(dia, view, callback, it)
            }
            v.findViewById<View>(R.id.btn1).setOnClickListener {
                dia.dismiss()
            }
        }
    }

    companion object{
        /**
         * Menus are anchored at the list's last touch x and the tapped row's y; an index with no
         * item returns without showing anything.
         */
        fun onItemClick(view: ListView, main:KrMain,d: BaseQuickAdapter<*, *>, view1: View, i:Int){
            val x = view.downX
            val y = ViewPositions.yOf(view1)
            val item = view.getItem(i)?:return
            // The last index is the add row, so new entries are inserted at size-1 to keep it at
            // the end.
            if(i == view.items.size - 1){
                val ss = arrayOf(//本地文件、网络文件
                    App.getString(R.string.本地文件),
                    App.getString(R.string.网络文件))
                DiaUtils.showMenu(x,y!!,{
                    when(it){
                        0 -> KrHostUtils.pickIcon(x,y!!,main) {
                            // An empty result from either source adds nothing.
                            if(it.isNotEmpty()){
                                view.items.add(view.items.size-1, ListItem(it))
                                view.refresh()
                            }
                        }
                        1 -> {
                            DiaUtils.input(App.getString(R.string.网络文件),App.getString(R.string.地址) ,""){
                                if(it.isNotEmpty()){
                                    view.items.add(view.items.size-1, ListItem(it))
                                    view.refresh()
                                }
                            }
                        }
                    }
                },*ss)
            }else{
                val ss = arrayOf(//编辑、删除
                    App.getString(R.string.编辑),
                    App.getString(R.string.删除))
                DiaUtils.showMenu(x,y!!,{
                    when(it){
                        0->{
                            DiaUtils.input(App.getString(R.string.编辑),"value",item.name){
                                // An entry that trims to empty leaves the row unchanged; otherwise
                                // the untrimmed text is stored.
                                if(it.trim().isNotEmpty()){
                                    item.name = it
                                    view.re(i)
                                }
                            }
                        }
                        1->{
                            DiaUtils.confirm(App.getString(R.string.删除确认)){
                                // Only choice 0 of the confirm dialog removes the row.
                                if(it == 0){
                                    view.removeItem(i)
                                }
                            }
                        }
                    }
                },*ss)
            }
        }


        /**
         * Dismisses the popup first and then builds the text; rows a and b plus the add row give
         * callback the string "a\nb\n".
         */
        fun onConfirmClick(dia:PopupTouchDismissDialog,view1: ListView,callback: (String) -> Unit,v:View){
            dia.dismiss()
            var strResult = ""
            for(item in view1.list.dropLast(1)){
                // The last row is the add row and is left out. Every other row ends with a
                // newline, so the result ends with one, and no rows gives an empty string.
                strResult += item.name + "\n"
            }
            callback(strResult)
        }
    }
}
