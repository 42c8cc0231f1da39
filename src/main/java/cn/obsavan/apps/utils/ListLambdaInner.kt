/*
 * Once given the dialog, sets the list adapter's item click handler to dismiss it and then pass
 * the clicked position to the listener.
 */
package cn.obsavan.apps.utils

import android.app.Activity
import android.app.Dialog

import cn.obsavan.page.ivue.listview.ListView

import cn.obsavan.toolutils.listview.ListAdapter



internal class ListLambdaInner(val view: ListView, val listener: Function1<Int, Unit>
)  : Function2<Dialog, Activity, Unit> {
    override fun invoke(dia: Dialog, at: Activity) {
        view.nAdapter?.onItemClickListener = ListAdapter.ItemClickListener { _, _, i ->
            dia.dismiss()
            listener.invoke(i)
        }
    }
}
