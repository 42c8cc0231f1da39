/*
 * Narrows ListAdapter's Object convert to ListItem; the final override casts each row before the
 * subclass binds it.
 */
package cn.obsavan.toolutils.listview;

import cn.wellalix.widget.listview.ListItem;

import java.util.List;

/** A ListAdapter whose rows are ListItems, bound by convert(holder, ListItem). */
public abstract class BaseListAdapter extends ListAdapter {

    public BaseListAdapter(int layoutResId, List<? extends ListItem> data) {
        super(layoutResId, data);
    }

    public abstract void convert(ListViewHolder holder, ListItem item);

    @Override
    public final void convert(ListViewHolder holder, Object item) {
        // Any row that is not a ListItem throws ClassCastException here.
        convert(holder, (ListItem) item);
    }
}
