package cn.obsavan.apps.utils;

import android.view.View;
import android.widget.CheckBox;

import cn.obsavan.toolutils.listview.ListAdapter;

import com.tugoubutu.liulanqi.R;

/**
 * Holds no state, so both shared instances act alike. Item clicks and view clicks go to fixed
 * handlers.
 */
public final class ItemClickListener implements ListAdapter.ItemClickListener {

    public static final ItemClickListener INSTANCE = new ItemClickListener();

    public static final ItemClickListener SECOND_INSTANCE = new ItemClickListener();

    public void onViewClick(View view) {
        // The float window's layout is ready: FloatStartAction puts the player into it.
        FloatStartAction.Companion.onViewReady(view);
    }

    @Override
    public void onItemClick(ListAdapter listAdapter, View view, int position) {
        // Multi-select list (DiaUtils.multiChoice): a row click toggles the row's check box.
        CheckBox box = view.findViewById(R.id.check);
        if (box != null) {
            box.setChecked(!box.isChecked());
        }
    }
}
