/*
 * Shows a titled list dialog. It binds the items to the ListView with a compact row layout, then
 * passes the view and a ListLambdaInner to App.withActivity through NewViewInit.
 */
package cn.obsavan.apps.utils

import android.view.View
import android.widget.TextView

import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.page.ivue.listview.ListView

import com.tugoubutu.liulanqi.R

import androidx.appcompat.app.AppCompatActivity



internal class ListDialogInit(
    val title: String, val list: List<ListItem>,
    val listener: Function1<Int, Unit>,
) : Function1<AppCompatActivity, Unit>
{
    override fun invoke(it: AppCompatActivity) {
        val v = View.inflate(it, R.layout.utils_dialog_list, null)

        val tv = v.findViewById<TextView>(R.id.ttTitle)
        val lv = v.findViewById<ListView>(R.id.listView)
        tv.text = title

        lv.setupAdapter(R.layout.o_t_mini)
        lv.set(list)

        // Click handling needs the Dialog, which this method does not have, so it is deferred to
        // ListLambdaInner.
        val clickSetup = ListLambdaInner(lv, listener)
        App.withActivity(NewViewInit(v, clickSetup))
    }
}
