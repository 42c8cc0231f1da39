/*
 * Forwards a list item click, with the stored callback and UDialog, to one of two handlers chosen
 * by type.
 */
package cn.obsavan.apps.utils;

import android.view.View;

import cn.obsavan.utils.UDialog;

import cn.obsavan.toolutils.listview.ListAdapter;

import kotlin.jvm.functions.Function1;

public final class MiniListItemListener implements ListAdapter.ItemClickListener {
    public final int type;
    public final Function1 callback;
    public final UDialog dialog;

    /**
     * The type is stored as given and not range-checked; every value other than 0 acts the same.
     */
    public MiniListItemListener(Function1 oneArgFunction, UDialog uDialog, int type) {
        this.type = type;
        this.callback = oneArgFunction;
        this.dialog = uDialog;
    }

    @Override // g4.ListAdapter.ItemClickListener
    public final void onItemClick(ListAdapter listAdapter, View view, int position) {
        int type = this.type;
        UDialog uDialog = this.dialog;
        Function1 oneArgFunction = this.callback;
        // Type 0 calls invokeCallbackAndDismiss; any other value calls selectItem. Both receive
        // the adapter, row view and position unchanged.
        switch (type) {
            case 0:
                DiaUtils$miniList$1.invokeCallbackAndDismiss(oneArgFunction, uDialog, listAdapter, view, position);
                return;
            default:
                DiaUtils$redio_mini$1.selectItem(oneArgFunction, uDialog, listAdapter, view, position);
                return;
        }
    }
}
