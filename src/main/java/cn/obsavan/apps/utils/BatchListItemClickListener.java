/*
 * Item-click listener shared by two list screens, with classId choosing the handler: 0 forwards to
 * DiaUtils$listBatchSelectEditer$1.toggleItemSelection and any other value to
 * Widget$showUaSetupDialog$1.onItemClick. Both receive the stored ListView followed by the
 * adapter, clicked view and position.
 */
package cn.obsavan.apps.utils;

import android.view.View;

import cn.obsavan.toolutils.listview.ListAdapter;

import cn.obsavan.page.ivue.listview.ListView;

public final class BatchListItemClickListener implements ListAdapter.ItemClickListener {
    public final int classId;
    public final ListView list;

    public BatchListItemClickListener(ListView listView, int i) {
        this.classId = i;
        this.list = listView;
    }

    @Override
    public final void onItemClick(ListAdapter adapter, View view, int position) {
        switch (this.classId) {
            case 0:
                DiaUtils$listBatchSelectEditer$1.toggleItemSelection(this.list, adapter, view, position);
                return;
            default:
                Widget$showUaSetupDialog$1.onItemClick(this.list, adapter, view, position);
                return;
        }
    }
}
