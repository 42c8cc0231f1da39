package cn.obsavan.apps.extend.mk.tools;

import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import cn.obsavan.page.ivue.listview.ListItemAdapter;
import cn.obsavan.utils.recycler_adapter_touchhelper.MyItemBaseViewHolder;

import kotlin.jvm.functions.Function2;

public final class CheckChangeHandler implements CompoundButton.OnCheckedChangeListener {
    // 0: switch in MkSetupFactory, otherwise a list item check box
    public final int kind;
    public final Object owner;
    public final Object target;

    /**
     * kind must match the owner and target types. 0 expects an MkSetupFactory and a String key;
     * any other value expects a ListItemAdapter and a MyItemBaseViewHolder, or the casts throw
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
            case 0:
                {
                    MkSetupFactory factory = (MkSetupFactory) this.owner;
                    String key = (String) this.target;
                    // The new state is stored before onChange runs, so the callback already sees
                    // it.
                    factory.getValues().put(key, isChecked);
                    factory.getOnChange().invoke();
                    return;
                }
            default:
                {
                    ListItemAdapter adapter = (ListItemAdapter) this.owner;
                    RecyclerView.ViewHolder holder = (MyItemBaseViewHolder) this.target;
                    Function2 listener = adapter.onCheckedChange;
                    // Without a registered listener the change is dropped.
                    if (listener != null) {
                        listener.invoke(isChecked, holder.getLayoutPosition());
                    }
                    return;
                }
        }
    }
}
