/*
 * Builds the extension settings page: an editable list whose check changes go to
 * FvSetExtendToggle, titled with R.string.扩展设置.
 */
package cn.obsavan.page.settings;

import android.content.Context;
import android.util.AttributeSet;

import cn.obsavan.apps.App;
import cn.nr19.u.view.list.list_ed.EdAdapterBase;
import cn.nr19.u.view.list.list_ed.EdListView;

import com.tugoubutu.liulanqi.R;

public final class FvSetExtend extends TitleFrame {
    public FvSetExtend(Context context, AttributeSet attributeSet, int i) {
        super(context, (AttributeSet) null);
        EdListView edListView = new EdListView(context);
        EdAdapterBase nAdapter = edListView.getNAdapter();
        if (nAdapter != null) {
            nAdapter.checkListener = new FvSetExtendToggle(edListView, this);
        }
        App.Companion companion = App.companion;
        setName(companion.getString2(R.string.扩展设置));
        setView(edListView);
        // The list is already set as the page view when FvSetExtendItems is handed to the work
        // thread to add the items.
        companion.runOnWorkThread(new FvSetExtendItems(edListView, this));
    }
}
