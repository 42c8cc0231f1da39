/*
 * Item-click listener that routes by classId: 0 passes the target as a TreeList to
 * DataUtils$selBookmarkFolder$1.onSelectItem, and any other id passes it as a ListView to
 * Widget$showMulSelList$1.selectItem. Each call is followed by the adapter, view and position. The
 * target is stored as Object, so a mismatched type throws at the cast.
 */
package cn.obsavan.apps.utils;

import android.view.View;

import cn.obsavan.toolutils.listview.ListAdapter;

import androidx.recyclerview.widget.RecyclerView;

import cn.obsavan.page.ivue.listview.ListView;
import cn.obsavan.page.ivue.listview.treelist.TreeList;

public final class TreeItemClickListener implements ListAdapter.ItemClickListener {
    public final int classId;
    public final Object target;

    public TreeItemClickListener(RecyclerView target, int i) {
        this.classId = i;
        this.target = target;
    }

    @Override
    public final void onItemClick(ListAdapter adapter, View view, int position) {
        switch (this.classId) {
            case 0:
                DataUtils$selBookmarkFolder$1.onSelectItem((TreeList) this.target, adapter, view, position);
                return;
            default:
                Widget$showMulSelList$1.selectItem((ListView) this.target, adapter, view, position);
                return;
        }
    }
}
