/*
 * Forwards a check box's checked-state change to the owning ListItemAdapter's checkListener, with
 * the new state and the holder's row. The constructor stores owner and target untyped, and
 * onCheckedChanged casts them back on every change. The kind value is stored, but every kind takes
 * the same branch.
 */
package cn.obsavan.apps.extend.mk.tools;

import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import cn.obsavan.page.ivue.listview.ListItemAdapter;
import cn.obsavan.utils.recycler_adapter_touchhelper.MyItemBaseViewHolder;

import kotlin.jvm.functions.Function2;

public final class CheckChangeHandler implements CompoundButton.OnCheckedChangeListener {
    // A list item check box (the kind ListItemAdapter builds)
    public final int kind;
    public final Object owner;
    public final Object target;

    /**
     * The owner must be a ListItemAdapter and the target a MyItemBaseViewHolder, or the casts throw
     * ClassCastException.
     */
    public CheckChangeHandler(Object owner, Object target, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.target = target;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (this.kind) {
            default:
                {
                    ListItemAdapter adapter = (ListItemAdapter) this.owner;
                    RecyclerView.ViewHolder holder = (MyItemBaseViewHolder) this.target;
                    // If no listener is set on the adapter, the change is dropped silently.
                    Function2 listener = adapter.checkListener;
                    if (listener != null) {
                        // The position is read when the change happens, not when the handler is
                        // built. A holder rebound to another row therefore reports the row it
                        // shows now.
                        listener.invoke(isChecked, holder.getLayoutPosition());
                    }
                    return;
                }
        }
    }
}
