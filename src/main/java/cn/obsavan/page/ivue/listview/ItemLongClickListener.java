/*
 * Forwards a long press on one tag view to the TagListView's onItemLongClickListener, passing the
 * view, its id and the bound ListItem, and does nothing when no handler is set.
 */
package cn.obsavan.page.ivue.listview;

import android.view.View;

import cn.wellalix.widget.listview.ListItem;

import kotlin.jvm.internal.Intrinsics;

import kotlin.jvm.functions.Function3;

public final class ItemLongClickListener implements View.OnLongClickListener {
    public final View view;
    public final ListItem item;
    public final TagListView tagListView;
    @Override
    public final boolean onLongClick(View v) {
        TagListView tagListView = this.tagListView;
        View tagView = this.view;
        ListItem listItem = this.item;
        Intrinsics.checkNotNullParameter(tagListView, "this$0");
        Intrinsics.checkNotNullParameter(listItem, "$item");
        Function3 itemClickHandler = tagListView.onItemLongClickListener;
        if (itemClickHandler != null) {
            // The second argument is the view's id, not a list position.
            itemClickHandler.invoke(tagView, Integer.valueOf(tagView.getId()), listItem);
        }
        // Returning false leaves the long click unconsumed even when a handler ran.
        return false;
    }
    public ItemLongClickListener(final TagListView tagListView, final View textview, final ListItem listItem) {
        this.view = textview;
        this.item = listItem;
        this.tagListView = tagListView;
    }
}
