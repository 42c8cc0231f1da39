/*
 * Turns a list row tap into two steps: the wrapped ListView marks the tapped position as selected,
 * then the stored no-argument callback runs. Both fields are cast only at click time, so a wrongly
 * typed one fails then.
 */
package cn.obsavan.apps.extend.mk._shuju.LieBiao;

import android.view.View;

import cn.obsavan.page.ivue.listview.ListView;

import cn.obsavan.toolutils.listview.ListAdapter;
import kotlin.jvm.functions.Function0;

public final class ListEventRouter implements ListAdapter.ItemClickListener {
    public final Object payload;
    public final Object target;
    public final int type;

    public ListEventRouter(Object target, Object payload, int type) {
        this.type = type;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public void onItemClick(ListAdapter listAdapter, View view, int position) {
        ListView listView = (ListView) this.target;
        Function0 clickListener = (Function0) this.payload;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(listView, "$lv");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(clickListener, "$clickListener");
        // Selection is set first, so by the time the callback runs the new position is already
        // selected.
        listView.setSelected(position);
        clickListener.invoke();
    }
}
