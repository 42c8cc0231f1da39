/*
 * Turns list-adapter clicks and long presses into pop-up actions at the touch point. A click looks
 * up the completed-download item at the position and hands it to FvDownload.onClickItem, together
 * with a RemoveCompleteItem bound to the same position. A long press shows a two-choice menu whose
 * handler is bound to the position.
 */
package cn.obsavan.page.settings;

import android.view.View;
import android.view.ViewGroup;

import cn.obsavan.toolutils.listview.ListAdapter;

import cn.wellalix.widget.listview.ListItem;
import cn.obsavan.apps.utils.DiaUtils;
import cn.obsavan.utils.ViewUtils;

import java.util.ArrayList;

/**
 * Each callback casts owner differently. Click expects FvDownload and long press expects
 * FvE2DebugCoderVue, so an instance works only for the callback that matches its owner.
 */
public final class FvDownloadItemListener implements ListAdapter.ItemClickListener, ListAdapter.ItemLongClickListener {
    public final Object owner;

    public FvDownloadItemListener(ViewGroup owner) {
        this.owner = owner;
    }

    @Override
    public void onItemClick(ListAdapter adapter, View view, int position) {
        FvDownload fv = (FvDownload) owner;
        ListItem listItem = fv.getListDownloadComplete().getItem(position);
        // A position with no item is ignored.
        if (listItem == null) return;

        fv.onClickItem(true, listItem, fv.getListDownloadComplete().getDownX(), ViewUtils.getY(view),
                new RemoveCompleteItem(fv, position));
    }

    @Override
    public boolean onItemLongClick(ListAdapter adapter, View view, int position) {
        FvE2DebugCoderVue fv = (FvE2DebugCoderVue) owner;
        DiaUtils diaUtils = DiaUtils.INSTANCE;
        float x = fv.getCodeformatView().downPositionX;
        float y = ViewUtils.getY(view);
        FvE2DebugCoderVueFormatLongClickHandler callback = new FvE2DebugCoderVueFormatLongClickHandler(fv, position);
        String[] choices = {"选取此项源码", "选取并新页调试"};
        ArrayList<ListItem> list = new ArrayList<>();
        // The loop bound 2 is fixed, so a new entry in choices also needs this bound raised.
        for (int i = 0; i < 2; i++) {
            String choice = choices[i];
            list.add(new ListItem(choice));
        }
        diaUtils.showRadioMini(120, x, y, list, callback, null, 1);
        // Returns false even after the menu is shown.
        return false;
    }
}
