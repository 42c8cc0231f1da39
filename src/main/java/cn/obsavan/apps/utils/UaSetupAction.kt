/*
 * Shows a dialog for choosing a user-agent value from ListItem rows whose msg holds the value, and
 * lets the user add, edit or delete entries kept as UaSql records through LitePal. Rows stay
 * single-select because a tap or check clears the previous selection. Once Widget.showDialog hands
 * over the dialog, a tap opens an edit/select/delete menu and a long press picks the row at once.
 * Picking passes the row's msg to callback, or an empty string for row 0, which acts as the
 * default entry that cannot be edited or deleted.
 */
package cn.obsavan.apps.utils

import android.app.Dialog
import cn.obsavan.toolutils.listview.ListAdapter
import android.view.View
import android.widget.TextView
import app.dialog.SheetDialog
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.sql.UaSql
import cn.obsavan.page.ivue.listview.ListView
import cn.obsavan.utils.DimenUtils
import com.tugoubutu.liulanqi.R
import androidx.appcompat.app.AppCompatActivity
import kotlin.jvm.internal.Ref
import org.litepal.LitePal

/**
 * UA 标识选择对话框，可添加、编辑、删除选项
 */
internal class UaSetupAction(private var ls:ArrayList<ListItem>,private var x:Float,private var y:Float,private var callback: (String) -> Unit):(AppCompatActivity) -> Unit {
    override fun invoke(it: AppCompatActivity) {
        // Height allows one row per item, plus a spare row when there are fewer than three items,
        // at 55 dp each plus 110 dp, capped at 420 dp from six items. For example, 0 items give
        // 165 dp, 2 give 275 dp and 5 give 385 dp.
        var line=ls.size
        if(ls.size<3){
            line++
        }
        var h=line*55+80+30
        if(ls.size>=6) h=420
        h= DimenUtils.dp2px(h)


        var view = View.inflate(it, R.layout.widget_dialog_list3, null)
        val lv = view.findViewById<ListView>(R.id.listView)
        lv.setupAdapter(R.layout.o_tt)

        lv.nAdapter?.selectedColor=App.getColor(R.color.select)
        lv.nAdapter?.unselectedColor=App.getColor(R.color.name)
        lv.nAdapter?.msgUnselectedColor=App.getColor(R.color.msg)

        view.findViewById<TextView>(R.id.ttName).text=App.getString2(R.string.标识UA)

        // Keeps the selection single by clearing the first other selected row and scrolling with
        // its index, or 0 if there was none. The listener set in the dialog callback below
        // replaces this one whenever that callback runs.
        lv.nAdapter?.onItemClickListener=ListAdapter.ItemClickListener{vid, view, i ->
            lv.getItem(i)?.let {
                it.isSelected=true
                lv.re(i)
                lv.getItem(i)?.let {
                    it.isSelected = true
                    // 取消其它已选中的项目
                    val indx = Ref.IntRef()
                    for (a in 0..lv.list.lastIndex) {
                        if (a != i && (lv.list[a] as ListItem).isSelected) {
                            (lv.list[a] as ListItem).isSelected = false
                            indx.element=a
                            break
                        }
                    }

                    lv.post(ScrollToPositionTask(lv,indx))

                }
            }
        }


        // Applies the same single-selection rule when a row is checked; an unchecked event changes
        // nothing.
        lv.nAdapter?.checkListener={b:Boolean,i:Int->
            if(b){
                lv.getItem(i)?.let {
                    it.isSelected =true
                    val indx = Ref.IntRef()
                    for (a in 0..lv.list.lastIndex) {
                        if (a != i && (lv.list[a] as ListItem).isSelected ) {
                            (lv.list[a] as ListItem).isSelected = false
                            indx.element=a
                            break
                        }
                    }
                    lv.post(ScrollToPositionTask(lv,indx))
                }
            }
        }


        lv.set(ls)

        view.findViewById<View>(R.id.btnAdd).setOnClickListener {
            DiaUtils.showInputDefault(App.getString2(R.string.添加UA选项),App.getString2(R.string.名称),App.getString2(R.string.值),null,null,App.getString2(R.string.添加),App.getString2(R.string.取消)){name,ua->
                if(name.trim().isNotEmpty()&&ua.trim().isNotEmpty()){
                    UaSql(name.trim(), ua.trim()).save()
                    lv.addItem(ListItem(name.trim(), ua.trim()))
                }else{
                    App.echoResId(R.string.值不可为空)
                }
            }
        }

        Widget.showDialog(view,x,y,0,h){ dia ->
            lv.nAdapter?.onItemClickListener=ListAdapter.ItemClickListener{vv,v,j->
                val item=lv.getItem(j)
                if(item!=null){
                    // Menu index 0 is edit, 1 is select and 2 is delete, in the same order as the
                    // labels passed after the handler.
                    DiaUtils.showChoiceStrings(lv.downX,v.y,{index->
                        if(index==1){
                            if(dia is SheetDialog){
                                dia.dismiss()
                            }else if(dia is Dialog){
                                dia.dismiss()
                            }


                            // Row 0 reports an empty string rather than its msg, treating it as
                            // the default entry.
                            val msg=item.let {
                                if(j==0) return@let ""
                                return@let it.msg
                            }
                            callback.invoke(msg)

                        }else if(index==0&&j!=0){
                            DiaUtils.showInputDefault(App.getString2(R.string.编辑),App.getString2(R.string.标题),App.getString2(R.string.标识UA),item.name,item.msg,App.getString2(R.string.确定),App.getString2(R.string.取消)){ name,huipuid->
                                if(name.isNotEmpty()&&huipuid.isNotEmpty()) {
                                    // Looks up the stored record by the row's id. If none exists,
                                    // a new UaSql is created and saved instead, so the edit still
                                    // persists. Unlike adding, these fields are not trimmed.
                                    val du= LitePal.find(UaSql::class.java,item.id.toLong()) ?:
                                    UaSql(name, huipuid)
                                    du.name=name
                                    du.value=huipuid
                                    du.save()

                                    item.name=name
                                    item.msg=huipuid
                                    lv.re()
                                }else{
                                    App.echoResId(R.string.值不可为空)
                                }
                            }
                        }else if(index==2&&j!=0){
                            val msg=App.getString2(R.string.删除确认)

                            // fx receives the button index from DiaUtils.text, and only 0, the
                            // first button, deletes.
                            val fx={in2:Int->
                                if(in2==0){
                                    // If the removed row was selected, row 0 is selected first so
                                    // the list keeps a selection. The database record is deleted
                                    // after the row leaves the list, and a missing record is
                                    // skipped.
                                    if(item.isSelected){
                                        lv.getItem(0)!!.isSelected=true
                                        lv.re(0)
                                    }
                                    lv.removeItem(j)
                                    val du =LitePal.find(UaSql::class.java,item.id.toLong())
                                    du?.delete()
                                }
                            }

                            DiaUtils.text(null, msg,
                                App.getString2(R.string.确定), App.getString2(R.string.取消), fx)
                        }else if(index==0||index==2){
                            // Reached for edit or delete on row 0, the default entry.
                            DiaUtils.showMessage(App.getString2(R.string.默认项目不可编辑))
                        }
                    },App.getString2(R.string.编辑),App.getString2(R.string.选择),App.getString2(R.string.删除))
                }
            }

            // A long press skips the menu: it closes the dialog and reports the row's value, empty
            // for row 0, then returns true to consume the event. It returns false when no item
            // exists at that position.
            lv.nAdapter?.onItemLongClickListener=ListAdapter.ItemLongClickListener{vv,v, j ->
                val o=lv.getItem(j)
                if(o==null){
                    false
                }else{

                    if(dia is SheetDialog){
                        dia.dismiss()
                    }else if(dia is Dialog){
                        dia.dismiss()
                    }


                    val msg=o.let { k->
                        if(j==0) return@let ""
                        return@let k.msg
                    }
                    callback.invoke(msg)
                   true
                }
            }
            // Closes the dialog without calling callback.
            view.findViewById<View>(R.id.btnExit).setOnClickListener {
                if(dia is SheetDialog){
                    dia.dismiss()
                }else if(dia is Dialog){
                    dia.dismiss()
                }
            }
        }

    }
}
