/*
 * Shows the web settings as an editable list with a click handler and a switch listener, filled by
 * WebSettingsListBuilder on a worker thread; getWebCoreName maps a stored value to a UaSql display
 * name.
 */
package cn.obsavan.page.settings;

import cn.obsavan.page.fv.SwitchChangeAction;
import cn.obsavan.page.fv.WebSettingsListBuilder;
import android.content.Context;
import android.util.AttributeSet;

import cn.obsavan.apps.App;
import cn.obsavan.apps.sql.UaSql;
import cn.nr19.u.view.list.list_ed.EdAdapterBase;
import cn.nr19.u.view.list.list_ed.EdListView;

import com.tugoubutu.liulanqi.R;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.litepal.LitePal;

import cn.obsavan.toolutils.listview.ListAdapter;
import cn.obsavan.page.fv.*;

public final class WebSettingsPage extends TitleFrame {

    /**
     * Index 0 of webCores is "System".
     */
    public static final int defaultCoreIndex = 0;

    @NotNull
    public final List<String> webCores = java.util.Arrays.asList("System", "X5WEB");

    public WebSettingsPage(Context context, AttributeSet attributeSet, int i) {
        super(context, null);

        EdListView lv = new EdListView(context);
        ListAdapter adapter = lv.getNAdapter();
        if (adapter != null) {
            adapter.setOnItemClickListener(new WebSettingsClickHandler(lv, this));
        }

        EdAdapterBase edAdapter = lv.getNAdapter();
        if (edAdapter != null) {
            edAdapter.checkListener = new SwitchChangeAction(lv);
        }

        setName("网页设置(修改后刷新页面生效)");
        setView(lv);

        App.Companion.runOnWorkThread(new WebSettingsListBuilder(lv, this));
    }

    @NotNull
    public final List<String> getWebCores() {
        return webCores;
    }

    @NotNull
    public final String getWebCoreName(@NotNull String value) {
        // Takes the first UaSql row whose value column equals the argument; when there is no such
        // row, or its name is null, the localized R.string.默认 string is returned instead.
        UaSql sql = LitePal.where("value=?", value).findFirst(UaSql.class);
        return sql == null || sql.getName() == null ? App.Companion.getString2(R.string.默认) : sql.getName();
    }
}
