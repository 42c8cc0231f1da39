/*
 * Forwards a checkbox change to the owning adapter's onItemChecked callback, passing the new state
 * and the holder's layout position. It does so only when the new state differs from the row's
 * stored selection, so a setChecked call that matches that selection does not trigger the
 * callback. The kind value chosen at construction decides which row, adapter and holder types the
 * stored objects are cast to.
 */
package cn.obsavan.page.settings;

import android.widget.CompoundButton;

import cn.obsavan.toolutils.listview.ItemAdapter;
import cn.obsavan.toolutils.listview.ListViewHolder;
import cn.wellalix.widget.listview.ListItem;
import cn.obsavan.toolutils.listview.ListRow;
import cn.obsavan.toolutils.listview.ListRowAdapter;
import cn.obsavan.utils.recycler_adapter_touchhelper.MyItemBaseViewHolder;

import kotlin.jvm.functions.Function2;

/**
 * Check listener for one list row. Kind 0 expects a ListItem, ImageAdapter and
 * MyItemBaseViewHolder; any other kind expects a ListRow, ListRowAdapter and ListViewHolder.
 */
public final class ItemCheckedListener implements CompoundButton.OnCheckedChangeListener {
    /**
     * target, owner and holder are stored as Object and cast in onCheckedChanged, so the objects
     * passed in must match the types for this kind or the first change throws ClassCastException.
     */
    public final int kind;

    public final Object target;
    public final Object owner;
    public final Object holder;

    public ItemCheckedListener(Object target, ItemAdapter owner, ListViewHolder holder, int kind) {
        this.kind = kind;
        this.target = target;
        this.owner = owner;
        this.holder = holder;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        switch(this.kind) {
            case 0: {
                ListItem item = (ListItem) this.target;
                FvImages.ImageAdapter adapter = (FvImages.ImageAdapter) this.owner;
                MyItemBaseViewHolder holder = (MyItemBaseViewHolder) this.holder;
                // For example, if the item is selected and the box reports true, no callback runs;
                // if the box reports false, the callback gets false and the holder's position.
                if (item.isSelected() != b) {
                    Function2 callback = adapter.onItemChecked;
                    if (callback != null) {
                        // The position is read when the change happens, not at construction, so it
                        // reflects where the row sits at that moment.
                        callback.invoke(b, holder.getLayoutPosition());
                    }
                }
                return;
            }
            default: {
                ListRow row = (ListRow) this.target;
                ListRowAdapter adapter = (ListRowAdapter) this.owner;
                ListViewHolder holder = (ListViewHolder) this.holder;
                if (row.selected != b) {
                    Function2 callback = adapter.onItemChecked;
                    if (callback != null) {
                        callback.invoke(b, holder.getLayoutPosition());
                    }
                }
                return;
            }
        }
    }
}
