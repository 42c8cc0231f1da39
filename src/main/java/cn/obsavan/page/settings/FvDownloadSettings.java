/*
 * Builds the download settings page: an editable list with a downloader row and a storage location
 * row, titled with R.string.下载设置, whose item clicks go to ListActionListener in mode 5.
 */
package cn.obsavan.page.settings;

import android.content.Context;
import android.util.AttributeSet;

import cn.obsavan.toolutils.listview.ListAdapter;

import cn.obsavan.apps.App;
import cn.obsavan.apps.conf.AppConfigUtils;
import cn.obsavan.apps.data.AppData;
import cn.nr19.u.view.list.list_ed.EdListItem;
import cn.nr19.u.view.list.list_ed.EdListView;

import com.tugoubutu.liulanqi.R;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class FvDownloadSettings extends TitleFrame {
    public static final int defaultIndex = 0;

    /**
     * The value of AppConfigUtils.getDownloader() indexes this list: 0 shows the R.string.默认 text,
     * 1 shows IDM and 2 shows ADM. Any other value makes get throw IndexOutOfBoundsException.
     */
    @NotNull
    public final List<String> ds = kotlin.collections.CollectionsKt.listOf(
            App.companion.getString2(R.string.默认), "IDM", "ADM");

    public FvDownloadSettings(@NotNull Context context, AttributeSet attributeSet, int i) {
        // The given attribute set and i are not passed on; null is used instead.
        super(context, (AttributeSet) null);
        EdListView edListView = new EdListView(getContext());
        ListAdapter nAdapter = edListView.getNAdapter();
        if (nAdapter != null) {
            nAdapter.setOnItemClickListener(new ListActionListener(edListView, this, 5));
        }
        edListView.addItem(new EdListItem(6, App.companion.getString2(R.string.下载器), this.ds.get(AppConfigUtils.INSTANCE.getDownloader()), null));
        String downloadPath = AppData.downloadPath;
        edListView.addItem(new EdListItem(10, App.companion.getString2(R.string.存储位置), downloadPath, null));
        setView(edListView);
        setName(App.companion.getString2(R.string.下载设置));
    }

    @NotNull
    public final List<String> getDs() {
        return this.ds;
    }
}
