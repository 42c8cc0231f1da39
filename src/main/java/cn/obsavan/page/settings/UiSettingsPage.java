/*
 * Shows a settings list whose rows open a theme dialog, pop-up choice menus, a message or a
 * generic row dialog. The constructor fills the option arrays, attaches ClickRouter and
 * SettingSwitchListener, and queues BuildSettingItems on a worker thread to fill the rows.
 * onItemClick dispatches on the clicked row's display name, and each selection listener gets the
 * row item, the page and the position so it can act on that row. getSqlName resolves a stored
 * KuoZhanSql id to a display name and resets the stored layout id when that row is gone.
 */
package cn.obsavan.page.settings;

import cn.obsavan.page.fv.BuildSettingItems;
import cn.obsavan.page.fv.HomeUrlSelect;
import cn.obsavan.page.fv.NightModeSelect;
import cn.obsavan.page.fv.PageAnimSelect;
import cn.obsavan.page.fv.SettingSwitchListener;
import cn.obsavan.page.fv.ShowFvDialog;
import cn.obsavan.page.fv.SwipeOpSelect;
import cn.obsavan.page.fv.ThemeSetDialog;
import cn.obsavan.page.fv.TouchEnableModeSelect;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import cn.obsavan.apps.App;
import cn.obsavan.apps.conf.AppConfigUtils;
import cn.obsavan.apps.sql.KuoZhanSql;
import cn.obsavan.apps.utils.DiaUtils;
import cn.obsavan.utils.ViewUtils;
import cn.nr19.u.view.list.list_ed.EdAdapterBase;
import cn.nr19.u.view.list.list_ed.EdListItem;
import cn.nr19.u.view.list.list_ed.EdListView;

import com.tugoubutu.liulanqi.R;

import java.util.Arrays;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.litepal.LitePal;

import kotlin.jvm.functions.Function0;
import kotlin.Unit;
import cn.obsavan.toolutils.listview.ListAdapter;
import app.list.ClickRouter;
import cn.obsavan.page.fv.*;

public final class UiSettingsPage extends TitleFrame {
    @NotNull
    public final String[] pageAnimList;

    @NotNull
    public final String[] touchEnableModeNameList;

    @NotNull
    public final String[] nightModeS;

    @NotNull
    public final EdListView listView;

    public UiSettingsPage(Context context, AttributeSet attributeSet, int i) {
        super(context, null);
        // The arrays are assigned before the list is built and before BuildSettingItems is queued
        // at the end of the constructor.
        pageAnimList = new String[]{App.Companion.getString2(R.string.平滑),
                App.Companion.getString2(R.string.翻页),
                App.Companion.getString2(R.string.无动画)};

        touchEnableModeNameList = new String[]{
                App.Companion.getString2(R.string.智能识别),
                App.Companion.getString2(R.string.反半屏),
                App.Companion.getString2(R.string.边缘),
                App.Companion.getString2(R.string.关闭手势)
        };
        nightModeS = new String[]{App.Companion.getString2(R.string.跟随系统),
                App.Companion.getString2(R.string.暗色),
                App.Companion.getString2(R.string.亮色)};

        EdListView lv = new EdListView(context);
        ListAdapter adapter = lv.getNAdapter();
        if (adapter != null) {
            adapter.setOnItemClickListener(new ClickRouter(this, 9));
        }

        EdAdapterBase edAdapter = lv.getNAdapter();
        if (edAdapter != null) {
            edAdapter.checkListener = new SettingSwitchListener(this);
        }

        listView = lv;
        setName(App.Companion.getString2(R.string.个性化设置));
        setView(lv);

        App.Companion.runOnWorkThread(new BuildSettingItems(this));
    }

    /**
     * Static and takes the page explicitly; position must index page.listView.getList(), and rows
     * of types 8, 13 and 19 are ignored.
     */
    public static void onItemClick(UiSettingsPage page, ListAdapter adapter, View view, int position) {
        int type = page.listView.getList().get(position).getType();
        if (type != 8 && type != 13 && type != 19) {
            EdListItem item = page.listView.getList().get(position);
            String name = item.getName();
            if (Objects.equals(name, App.Companion.getString2(R.string.主题))) {
                // Dialogs and menus are anchored at the list's last touch X and the clicked row's
                // Y.
                float downX = page.listView.getDownX();
                float y = ViewUtils.getY(view);
                App.Companion.runWithActivity(new ThemeSetDialog(downX, y, page));
            } else if (Objects.equals(name, App.Companion.getString2(R.string.夜间模式))) {
                float downX = page.listView.getDownX();
                float y = ViewUtils.getY(view);
                NightModeSelect listener = new NightModeSelect(item, page, position);
                String[] items = page.nightModeS;
                // Arrays.copyOf hands showMenu a fresh copy, so changes made to the passed array
                // do not reach the page's field.
                DiaUtils.INSTANCE.showMenu(downX, y, listener, Arrays.copyOf(items, items.length));
            } else if (Objects.equals(name, App.Companion.getString2(R.string.翻页动画))) {
                float downX = page.listView.getDownX();
                float y = ViewUtils.getY(view);
                PageAnimSelect listener = new PageAnimSelect(item, page, position);
                String[] items = page.pageAnimList;
                DiaUtils.INSTANCE.showMenu(downX, y, listener, Arrays.copyOf(items, items.length));
            } else if (Objects.equals(name, App.Companion.getString2(R.string.翻页触发模式))) {
                float downX = page.listView.getDownX();
                float y = ViewUtils.getY(view);
                TouchEnableModeSelect listener = new TouchEnableModeSelect(item, page, position);
                String[] items = page.touchEnableModeNameList;
                DiaUtils.INSTANCE.showMenu(downX, y, listener, Arrays.copyOf(items, items.length));
            } else if (Objects.equals(name, App.Companion.getString2(R.string.主页地址))) {
                // Two fixed entries built inline from string resources rather than from a field.
                DiaUtils.INSTANCE.showMenu(page.listView.getDownX(), ViewUtils.getY(view),
                        new HomeUrlSelect(item, page, position), App.Companion.getString2(R.string.默认),
                        App.Companion.getString2(R.string.自定义));
            } else if (Objects.equals(name, App.Companion.getString2(R.string.定制主页))) {
                // Shows a fixed message and then opens the "m:home/r" address through openUrl.
                DiaUtils.showMessage("\u5728\u4e3b\u9875\u4e2d\u957f\u6309\u6536\u85cf\u9879\u76ee\u6216\u957f\u6309LOGO\u5373\u53ef\u8fdb\u5165\u4e3b\u9875\u7f16\u8f91\u72b6\u6001\uff0c\u5728\u7f16\u8f91\u72b6\u6001\u4e0b\u70b9\u51fb\u53f3\u4e0a\u89d2\u7684\u83dc\u5355\u6309\u94ae\u5373\u53ef\u5b9a\u5236\u4e3b\u9875\u6837\u5f0f\u5566\u3002\u8fd9\u91cc\u4e3a\u4f60\u81ea\u52a8\u8df3\u8f6c\uff0c\u4e0b\u6b21\u5c31\u4e0d\u9700\u8981\u4ece\u8fd9\u91cc\u8fdb\u5165\u5b9a\u5236\u5566\uff0c\u4ece\u8fd9\u91cc\u8fdb\u6211\u90fd\u89c9\u5f97\u9ebb\u70e6\u3002");
                page.openUrl("m:home/r");
            } else if (Objects.equals(name, App.Companion.getString2(R.string.上滑操作))
                    || Objects.equals(name, App.Companion.getString2(R.string.下滑操作))) {
                // One menu serves both rows; SwipeOpSelect also gets the clicked view, and one
                // entry is a fixed literal rather than a resource.
                DiaUtils.INSTANCE.showMenu(page.listView.getDownX(), ViewUtils.getY(view),
                        new SwipeOpSelect(item, page, position, view), App.Companion.getString2(R.string.置空),
                        "\u7f16\u8f91'\u7b80'", App.Companion.getString2(R.string.选择功能));
            } else {
                // Any other name opens the generic row dialog, but only while the page is shown;
                // the open-page listener is invoked in either case.
                if (page.pageShown) {
                    App.Companion.runWithActivity(new ShowFvDialog(page, position));
                }
                Function0<Unit> onOpenPageListener = page.getOnOpenPageListener();
                if (onOpenPageListener != null) {
                    onOpenPageListener.invoke();
                }
            }
        }
    }

    /**
     * Returns text unchanged unless it is empty; empty text yields the fixed fallback literal when
     * mask has its value-2 bit set, and null otherwise. For example mask 2 with "" gives the
     * literal, mask 0 with "" gives null, and "abc" gives "abc" for any mask. text must not be
     * null.
     */
    public static String getTextOrDefault(UiSettingsPage page, String text, String defaultText, int mask) {
        String fallback = (mask & 2) != 0 ? "\u65e0\u64cd\u4f5c" : null;
        return text.length() == 0 ? fallback : text;
    }

    @NotNull
    public final EdListView getListView() {
        return listView;
    }

    @NotNull
    public final String[] getNightModeS() {
        return nightModeS;
    }

    @NotNull
    public final String[] getPageAnimList() {
        return pageAnimList;
    }

    @NotNull
    public final String[] getTouchEnableModeNameList() {
        return touchEnableModeNameList;
    }

    /**
     * Ids -1 and 0 both map to the localized R.string.单栏 name; any other id is looked up as a
     * KuoZhanSql row by id and that row's name is returned.
     */
    public final String getSqlName(int n) {
        String str = null;
        if (n != -1 && n != 0) {
            KuoZhanSql k = LitePal.find(KuoZhanSql.class, n);
            if (k == null) {
                // The stored extension no longer exists, fall back to the default
                AppConfigUtils.INSTANCE.setLayoutExtendId(-1);
                str = getSqlName(-1);
            } else {
                str = k.getName();
            }
        } else {
            str = App.Companion.getString2(R.string.单栏);
        }

        return str;
    }
}
