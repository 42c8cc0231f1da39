/*
 * Shows the top-level settings list and turns a row click into an action. onItemClick maps the
 * row's display name to a page key passed to openPage, or opens the cache-clear dialog for one
 * name. For any other name it shows a row dialog when the page is shown and notifies the open-page
 * listener. The rows are filled by SetupListLoader on a worker thread.
 */
package cn.obsavan.page.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import cn.obsavan.apps.App;
import cn.obsavan.apps.extend.pages.KrMoreListener;
import cn.nr19.u.view.list.list_ed.EdListView;

import com.tugoubutu.liulanqi.R;

import java.util.Objects;

import kotlin.jvm.functions.Function0;
import kotlin.Unit;
import cn.obsavan.toolutils.listview.ListAdapter;

public final class SetupPage extends TitleFrame {
    public SetupPage(Context context, AttributeSet attributeSet, int i) {
        super(context, null);

        EdListView listView = new EdListView(context);
        ListAdapter adapter = listView.getNAdapter();
        if (adapter != null) {
            adapter.setOnItemClickListener(new KrMoreListener(listView, this, 4));
        }

        setName(App.Companion.getString2(R.string.设置));
        setView(listView);

        App.Companion.runOnWorkThread(new SetupListLoader(listView));
    }

    /**
     * Static, so a listener can call it with the list, the page and the clicked position; the
     * position must be valid for listView.getList().
     */
    public static void onItemClick(EdListView listView, SetupPage page, ListAdapter adapter, View view, int position) {
        int type = listView.getList().get(position).getType();
        // Rows of types 8, 13 and 19 do nothing on click.
        if (type != 8 && type != 13 && type != 19) {
            String name = listView.getList().get(position).getName();
            String key;
            // Names are compared in order against localized strings and the first match wins; for
            // example a row named getString2(R.string.网页设置) gets the key "set-web" and opens that
            // page.
            if (Objects.equals(name, App.Companion.getString2(R.string.个性化设置))) {
                key = "set-ui";
            } else if (Objects.equals(name, App.Companion.getString2(R.string.网页设置))) {
                key = "set-web";
            } else if (Objects.equals(name, App.Companion.getString2(R.string.隐私设置))) {
                key = "set-privacy";
            } else if (Objects.equals(name, App.Companion.getString2(R.string.下载设置))) {
                key = "set-download";
            } else if (Objects.equals(name, App.Companion.getString2(R.string.搜索设置))) {
                key = "set-search";
            } else if (Objects.equals(name, App.Companion.getString2(R.string.广告过滤))) {
                key = "set-ad";
            } else if (Objects.equals(name, "\u6269\u5c55\u5e02\u573a")) {
                key = "extend-shop";
            } else if (Objects.equals(name, App.Companion.getString2(R.string.离线页面))) {
                key = "local-page";
            } else if (Objects.equals(name, App.Companion.getString2(R.string.网页脚本))) {
                key = "script";
            } else if (Objects.equals(name, App.Companion.getString2(R.string.书签_历史))) {
                key = "bookmark";
            } else if (Objects.equals(name, App.Companion.getString2(R.string.扩展管理))) {
                key = "extend-list";
            } else if (Objects.equals(name, App.Companion.getString2(R.string.数据备份))) {
                key = "set-backups";
            } else if (Objects.equals(name, App.Companion.getString2(R.string.扩展设置))) {
                key = "set-extend";
            } else {
                if (Objects.equals(name, App.Companion.getString2(R.string.清理缓存))) {
                    // Returns early so no page is opened for this row.
                    App.Companion.runWithActivity(new CacheClearDialogLauncher(page));
                    return;
                }
                if (!Objects.equals(name, App.Companion.getString2(R.string.关于软件))) {
                    // The row dialog opens only while the page is shown, but the open-page
                    // listener below is invoked either way.
                    if (page.pageShown) {
                        App.Companion.runWithActivity(new SetupItemDialogAction(listView, position, page));
                    }
                    Function0<Unit> onOpenPageListener = page.getOnOpenPageListener();
                    if (onOpenPageListener != null) {
                        onOpenPageListener.invoke();
                    }
                    return;
                }
                key = "about";
            }
            page.openPage(key);
        }
    }
}
