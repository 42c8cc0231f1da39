/*
 * Shows a settings page backed by a ListView that uses the R.layout.o_tt_auto_card item layout,
 * with clicks handled by ListItemClickHandler and rows loaded by WebsiteListLoader on a worker
 * thread.
 */
package cn.obsavan.page.settings;

import android.content.Context;
import android.util.AttributeSet;

import cn.obsavan.apps.App;
import cn.obsavan.page.ivue.listview.ListView;

import com.tugoubutu.liulanqi.R;

import cn.obsavan.toolutils.listview.ListAdapter;

public final class WebsiteSettingsPage extends TitleFrame {
    public static final int defaultIndex = 0;

    public WebsiteSettingsPage(Context context, AttributeSet attributeSet, int i) {
        super(context, null);

        ListView lv = new ListView(context, null);
        lv.setupAdapter(R.layout.o_tt_auto_card, 1, false);

        ListAdapter adapter = lv.getNAdapter();

        if (adapter != null) {
            // Here the page comes before the list and the code is 1, unlike the list-first call
            // with code 0 in SearchSettingsPage.
            adapter.setOnItemClickListener(new ListItemClickHandler(this, lv, 1));
        }

        setName(App.Companion.getString2(R.string.设置));
        setView(lv);

        App.Companion.runOnWorkThread(new WebsiteListLoader(lv));
    }
}
