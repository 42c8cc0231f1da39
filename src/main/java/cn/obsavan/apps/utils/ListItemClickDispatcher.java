/*
 * Item-click listener that picks an item-menu handler by classId. Id 0 calls
 * Widget$showUaSetupDialog$1$4.showItemMenu with the target as a plain Object. Any other id calls
 * Widget$showUaSetupDialog2$1$3.showItemMenu and casts the target to UDialog.TouchDismissDialog.
 * Both receive the stored ListView and one-argument callback ahead of the adapter, clicked view
 * and position.
 */
package cn.obsavan.apps.utils;

import android.view.View;

import cn.obsavan.toolutils.listview.ListAdapter;

import kotlin.jvm.functions.Function1;

import cn.obsavan.page.ivue.listview.ListView;
import cn.obsavan.utils.UDialog;

public final class ListItemClickDispatcher implements ListAdapter.ItemClickListener {
    public final int classId;
    public final ListView list;
    public final Object target;
    public final Function1 listener;

    public ListItemClickDispatcher(ListView listView, Object obj, Function1 oneArgFunction, int i) {
        this.classId = i;
        this.list = listView;
        this.target = obj;
        this.listener = oneArgFunction;
    }

    @Override
    public final void onItemClick(ListAdapter adapter, View view, int position) {
        switch (this.classId) {
            case 0:
                Widget$showUaSetupDialog$1$4.showItemMenu(this.list, this.target, this.listener, adapter, view, position);
                return;
            default:
                Widget$showUaSetupDialog2$1$3.showItemMenu(this.list, (UDialog.TouchDismissDialog) this.target, this.listener, adapter, view, position);
                return;
        }
    }
}
