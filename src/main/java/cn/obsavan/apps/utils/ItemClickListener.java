package cn.obsavan.apps.utils;

import android.view.View;

import cn.obsavan.toolutils.listview.ListAdapter;

/**
 * Holds no state, so both shared instances act alike. Item clicks and view clicks go to fixed
 * handlers.
 */
public final class ItemClickListener implements ListAdapter.ItemClickListener {

    public static final ItemClickListener INSTANCE = new ItemClickListener();

    public static final ItemClickListener SECOND_INSTANCE = new ItemClickListener();

    public void onViewClick(View view) {
        FloatPlayerUtils$inin$1.onViewClick(view);
    }

    @Override // g4.ListAdapter.ItemClickListener
    public void onItemClick(ListAdapter listAdapter, View view, int position) {
        DiaUtils$mult$1$1.onItemClick(listAdapter, view, position);
    }
}
