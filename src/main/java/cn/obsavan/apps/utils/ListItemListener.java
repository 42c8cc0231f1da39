/*
 * Wires a one-argument callback into list item events: long clicks go to a handler that takes the
 * target as a UDialog, and child clicks go to one that takes it as a ListView.
 */
package cn.obsavan.apps.utils;

import android.view.View;

import cn.obsavan.page.ivue.listview.ListView;
import cn.obsavan.utils.UDialog;

import cn.obsavan.toolutils.listview.ListAdapter;

import kotlin.jvm.functions.Function1;

public final class ListItemListener implements ListAdapter.ItemLongClickListener, ListAdapter.ItemChildClickListener {
    public final Function1 callback;
    /**
     * Untyped, and each event casts it, so an instance works only for the event whose cast matches
     * the target's class; the other event throws ClassCastException.
     */
    public final Object target;

    public ListItemListener(Function1 oneArgFunction, Object target) {
        this.callback = oneArgFunction;
        this.target = target;
    }

    @Override // g4.ListAdapter.ItemLongClickListener
    public final boolean onItemLongClick(ListAdapter listAdapter, View view, int position) {
        return DiaUtils$redio_mini$1.longClickItem(this.callback, (UDialog) this.target, listAdapter, view, position);
    }

    @Override // g4.ListAdapter.ItemChildClickListener
    public final void onItemChildClick(ListAdapter listAdapter, View view, int position) {
        Widget$1$2.onItemClick(this.callback, (ListView) this.target, listAdapter, view, position);
    }
}
