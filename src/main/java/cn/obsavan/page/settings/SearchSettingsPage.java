/*
 * Shows the search settings as an editable list, with row clicks and switch toggles handled by
 * listeners and the rows loaded by FvSetSearchInitAction on a worker thread after construction.
 */
package cn.obsavan.page.settings;

import cn.obsavan.page.fv.FvSetSearchInitAction;
import cn.obsavan.page.fv.FvSetSearchToggleListener;
import android.content.Context;
import android.util.AttributeSet;

import cn.obsavan.apps.App;
import cn.nr19.u.view.list.list_ed.EdAdapterBase;
import cn.nr19.u.view.list.list_ed.EdListView;

import com.tugoubutu.liulanqi.R;

import java.util.List;

import cn.obsavan.toolutils.listview.ListAdapter;
import cn.obsavan.page.fv.*;

import org.jetbrains.annotations.NotNull;

public final class SearchSettingsPage extends TitleFrame {
    /**
     * Arrays.asList gives a fixed-size list, so adding or removing entries throws
     * UnsupportedOperationException; the entries are localized once, when the page is built.
     */
    @NotNull
    public final List<String> searchPositions = java.util.Arrays.asList(new String[]{
            App.Companion.getString2(R.string.顶部),
            App.Companion.getString2(R.string.底部)
    });

    public SearchSettingsPage(Context context, AttributeSet attributeSet, int i) {
        super(context, null);

        EdListView listView = new EdListView(context);

        ListAdapter adapter = listView.getNAdapter();
        if (adapter != null) {
            adapter.setOnItemClickListener(new ListItemClickHandler(listView, this, 0));
        }

        EdAdapterBase edAdapter = listView.getNAdapter();
        if (edAdapter != null) {
            edAdapter.checkListener = new FvSetSearchToggleListener(listView);
        }

        setName(App.Companion.getString2(R.string.搜索设置));
        setView(listView);

        // Queued last, after the listeners, name and view are set, so the list starts empty until
        // the worker fills it.
        App.Companion.runOnWorkThread(new FvSetSearchInitAction(listView, this));
    }

    @NotNull
    public final List<String> getSearchEngineListPosition() {
        return searchPositions;
    }
}
