/*
 * Selects or deselects every image in an FvImages list at once, sets the selection count to match,
 * refreshes the adapter once and updates the selection text. The whole update runs between
 * setBatchX(true) and setBatchX(false).
 */
package cn.obsavan.page.settings;

import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import cn.wellalix.widget.listview.ListItem;

import java.util.Iterator;

public final class SelectAllListener implements CompoundButton.OnCheckedChangeListener {
    public final FvImages images;

    public SelectAllListener(FvImages images) {
        this.images = images;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        FvImages images = this.images;
        images.setBatchX(true);
        Iterator<ListItem> iterator = images.getList().iterator();
        while (iterator.hasNext()) {
            iterator.next().setSelected(b);
        }
        if (b) {
            // For example, 12 items checked gives a selection count of 12, and unchecking gives 0.
            images.setSelectSize(images.getList().size());
        } else {
            images.setSelectSize(0);
        }
        RecyclerView.Adapter adapter = images.getAdapter();
        if (adapter != null) {
            // A single full refresh is made after all items have changed, instead of one
            // notification per item.
            adapter.notifyDataSetChanged();
        }
        images.updateSelectText();
        images.setBatchX(false);
    }
}
