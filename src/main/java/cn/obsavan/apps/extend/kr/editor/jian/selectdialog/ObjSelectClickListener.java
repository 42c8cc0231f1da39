/*
 * Forwards a click to the owning TagListView's item-click handler, passing the stored view, that
 * view's id and the stored list item. The switch has only a default branch, so every kind behaves
 * the same way.
 */
package cn.obsavan.apps.extend.kr.editor.jian.selectdialog;

import android.view.View;
import android.view.ViewGroup;

import cn.wellalix.widget.listview.ListItem;
import cn.obsavan.page.ivue.listview.TagListView;

import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;

/**
 * owner is a TagListView, arg the clicked View and item a ListItem.
 */
public final class ObjSelectClickListener implements View.OnClickListener {
    public final int kind;

    public final Object owner;
    public final Object arg;
    public final Object item;

    public ObjSelectClickListener(ViewGroup owner, Object arg, Object item, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.arg = arg;
        this.item = item;
    }

    @Override
    public final void onClick(View v) {
        switch(this.kind) {
            default:
                ListItem listItem = (ListItem) item;
                View view = (View) arg;
                TagListView tagListView = (TagListView) owner;

                // These checks throw if the owner or the item is null, before the handler is read.
                Intrinsics.checkNotNullParameter(tagListView, "this$0");
                Intrinsics.checkNotNullParameter(listItem, "$item");

                Function3 handler;
                // When no handler is set, the click is ignored.
                if ((handler = tagListView.onItemClickListener) != null) {
                    // The stored view, not the clicked view v, is what the handler receives,
                    // together with that stored view's id.
                    handler.invoke(view, view.getId(), listItem);
                }
        }
    }
}
