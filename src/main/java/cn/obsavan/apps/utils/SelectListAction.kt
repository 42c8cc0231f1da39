/*
 * Builds a list-picking dialog for an activity: it inflates a layout, fills a ListView with the
 * given ListItem rows and shows it through Widget.showUDialog at x, y with the given width.
 * Tapping a row marks it selected and clears the other selected row, so the choice stays single.
 * btn0 then reports the selected index to callback, and a height of 0 makes the dialog size itself
 * from the row count.
 */
package cn.obsavan.apps.utils

import android.view.View
import cn.obsavan.toolutils.listview.ListAdapter
import android.widget.TextView
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.page.ivue.listview.ListView
import cn.obsavan.utils.DimenUtils
import com.tugoubutu.liulanqi.R
import androidx.appcompat.app.AppCompatActivity
import kotlin.jvm.internal.Ref

/**
 * 选择列表对话框
 */
internal class SelectListAction(private var name:String,private var ls:List<ListItem>,private var height:Int,private var x:Float,private var y:Float,private var width:Int,private var callback: (Int) -> Unit):(AppCompatActivity) -> Unit {
    override fun invoke(it: AppCompatActivity) {
        val view = View.inflate(it, R.layout.widget_dialog_list2, null)

        val lv = view.findViewById<ListView>(R.id.listView)
        lv.setupAdapter(R.layout.fv_set_ui_theme_item)
        view.findViewById<TextView>(R.id.ttName).text=name

        // Marks the tapped row and refreshes it, then clears the first other selected row found.
        // Only that one row is cleared, and its index goes to ScrollToPositionTask, or 0 if no
        // other row was selected.
        lv.nAdapter?.onItemClickListener=ListAdapter.ItemClickListener{_, _, i ->
            lv.getItem(i)?.let {
                it.isSelected=true
                lv.re(i)
                lv.getItem(i)?.let {
                    it.isSelected = true
                    // 取消其它已选中的项目
                    val indx = Ref.IntRef()
                    for (a in 0 until lv.list.size) {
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

        lv.nAdapter?.checkListener=SelListListener(lv)

        lv.set(ls)

        var hUi=0
        // A zero height sizes the dialog for at least three rows at 50 dp each plus 110 dp. For
        // example, 2 rows give 3*50+110 = 260 dp and 5 rows give 360 dp, and the result is then
        // converted to pixels.
        if(height==0){
            hUi=if(ls.size>=3) ls.size else 3
            hUi=50*hUi+110
            hUi= DimenUtils.dp2px(hUi)
        }else{
            hUi=height
        }
        Widget.showUDialog(view,x,y,width,hUi){ dia->
            view.findViewById<View>(R.id.btn0).setOnClickListener {
                dia.dismiss()
                // Calls callback once for each row still marked selected. If no row is selected,
                // nothing is reported.
                lv.list.forEachIndexed{ indx,it ->
                    if ((it as ListItem).isSelected)
                        callback.invoke(indx)

                }
            }
            view.findViewById<View>(R.id.btn1).setOnClickListener {
                dia.dismiss()
            }
        }

    }
}
