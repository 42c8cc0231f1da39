/*
 * Bridges a compound button's checked change to the owning adapter's checkListener, passing the
 * new checked state and the row's current layout position. It does nothing while that listener is
 * null. The kind given at construction picks which adapter and holder types the stored objects are
 * cast to on each event.
 */
package cn.obsavan.page.ivue.listview;

import cn.obsavan.toolutils.listview.ListViewHolder;
import cn.obsavan.toolutils.listview.ListAdapter;

import android.widget.CompoundButton;

import cn.obsavan.utils.recycler_adapter_touchhelper.MyItemBaseViewHolder;

import cn.nr19.u.view.list.list_ed.EdAdapterBase;

import kotlin.jvm.functions.Function2;

import kotlin.Unit;

/**
 * Serves two adapters through one class: kind 0 casts owner and holder to ListItemAdapter and
 * MyItemBaseViewHolder, while any other kind casts them to EdAdapterBase and ListViewHolder, so a
 * wrong pairing fails with ClassCastException.
 */
public final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    /**
     * 0 selects the ListItemAdapter path; every other value selects the EdAdapterBase path.
     */
    public final int kind;

    public final Object owner;

    public final Object holder;
    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        switch (this.kind) {
            case 0:
                ListItemAdapter adapter = (ListItemAdapter) this.owner;
                MyItemBaseViewHolder viewHolder = (MyItemBaseViewHolder) this.holder;
                Function2<? super Boolean, ? super Integer, Unit> binaryAction = adapter.checkListener;
                if (binaryAction == null) {
                    return;
                }
                // The position is read when the event fires, so it reflects where the holder sits
                // now rather than where it was when bound.
                binaryAction.invoke(Boolean.valueOf(z), Integer.valueOf(viewHolder.getLayoutPosition()));
                return;
            default:
                EdAdapterBase adapter2 = (EdAdapterBase) this.owner;
                ListViewHolder viewHolder2 = (ListViewHolder) this.holder;
                Function2 binaryAction2 = adapter2.checkListener;
                if (binaryAction2 == null) {
                    return;
                }
                binaryAction2.invoke(Boolean.valueOf(z), Integer.valueOf(viewHolder2.getLayoutPosition()));
                return;
        }
    }

    /**
     * Nothing is cast here; the types are checked only when a change arrives.
     */
    public CheckedChangeListener(ListAdapter owner, ListViewHolder viewHolder, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.holder = viewHolder;
    }
}
