/*
 * Shows and edits the stored settings for one website host. The constructor builds nine setting
 * rows, a user-agent row and then eight on/off rows, plus a page-info entry, and hooks taps to
 * onItemClick and toggles to WebsiteSetupToggle. setItems takes address items, derives a host,
 * loads that host's WebsiteSql row or creates one, and writes its values into rows 0 to 8. Those
 * indexes depend on the order of the addItem calls.
 */
package cn.obsavan.page.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import cn.obsavan.apps.App;
import cn.nr19.jian.utils.OItem;
import cn.obsavan.apps.sql.WebsiteSql;
import cn.obsavan.apps.utils.DiaUtils;
import cn.obsavan.utils.UrlUtils;
import cn.nr19.u.view.list.list_ed.EdAdapterBase;
import cn.nr19.u.view.list.list_ed.EdListItem;
import cn.nr19.u.view.list.list_ed.EdListView;

import com.tugoubutu.liulanqi.R;

import cn.obsavan.toolutils.listview.ListAdapter;


import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.litepal.LitePal;

public final class WebsiteSetupView extends TitleFrame {
  @NotNull
  public final EdListView lv;

  @NotNull
  public ArrayList<OItem> items;

  @Nullable
  public WebsiteSql sql;


  public WebsiteSetupView(Context context, AttributeSet attr, int defStyleAttr) {
    super(context, null);
    this.lv = new EdListView(context);
    // The row order here is fixed because setItems fills values by index 0 to 8 in the same order;
    // adding or moving a row must be matched there.
    lv.addItem(new EdListItem(10, App.Companion.getString2(R.string.标识UA), "跟随软件设定", null));
    lv.addItem(new EdListItem(14, App.Companion.getString2(R.string.强制电脑模式), "false", null));
    lv.addItem(new EdListItem(14, App.Companion.getString2(R.string.强制隐私模式), "false", null));
    lv.addItem(new EdListItem(14, App.Companion.getString2(R.string.强制无图模式), "false", null));
    lv.addItem(new EdListItem(14, App.Companion.getString2(R.string.禁用全部脚本), "false", null));
    lv.addItem(new EdListItem(14, App.Companion.getString2(R.string.禁用广告过滤), "false", null));
    lv.addItem(new EdListItem(14, App.Companion.getString2(R.string.禁止注入脚本), "false", null));
    lv.addItem(new EdListItem(14, App.Companion.getString2(R.string.禁止唤醒外部应用), "false", null));
    lv.addItem(new EdListItem(14, App.Companion.getString2(R.string.禁用手势前进后退), "false", null));
    lv.addItem(new EdListItem(5, App.Companion.getString2(R.string.查看页面信息)));
    ListAdapter nAdapter = lv.getNAdapter();
    if (nAdapter != null) {
      nAdapter.setOnItemClickListener((a, v, p) -> onItemClick(this, a, v, p));
    }
    // The adapter is fetched again, typed as EdAdapterBase, so WebsiteSetupToggle can be attached
    // as its check listener.
    EdAdapterBase edAdapter = lv.getNAdapter();
    if (edAdapter != null) {
      edAdapter.checkListener = new WebsiteSetupToggle(this);
    }
    this.setName(App.Companion.getString2(R.string.网站设置));
    // Starts empty; setItems appends to it without clearing, so repeated calls add more entries to
    // the page-info address.
    this.items = new ArrayList<>();
  }

  public static void onItemClick(WebsiteSetupView setupView, ListAdapter adapter, View view, int position) {
    EdListItem item = setupView.lv.getList().get(position);
    if (item != null) {
      String name = item.getName();
      if (Objects.equals(name, App.Companion.getString2(R.string.标识UA))) {
        // The menu opens at the list's recorded touch X and the tapped row's Y;
        // WebsiteSetupItemClick receives the row, this view, the position and the tapped view.
        DiaUtils.INSTANCE.showListMenu(setupView.lv.getDownX(), cn.obsavan.utils.ViewUtils.getY(view),
            new WebsiteSetupItemClick(item, setupView, position, view), "\u8ddf\u968f\u8bbe\u5b9a", "\u6807\u8bc6\u5e93",
            "\u624b\u52a8\u7f16\u8f91");
      } else if (Objects.equals(name, App.Companion.getString2(R.string.查看页面信息))) {
        // builds a page-info address from the loaded items, values URL-encoded
        String s = "m:pageinfo?";
        for (OItem item1 : setupView.items) {
          StringBuilder builder;
          if (item1.getA().length() == 0) {
            builder = new StringBuilder(s).append("url=");
          } else {
            builder = new StringBuilder(s);
            builder.append(item1.getA());
            builder.append('=');
          }
          String v = item1.getV();
          try {
            // If encoding throws, the raw value is appended instead.
            v = URLEncoder.encode(v, "utf-8");
          } catch (Exception e) {
          }
          s = builder.append(v).append('&').toString();
        }
        setupView.openUrl(s);
      }
    }
  }

  @NotNull
  public final EdListView getLv() {
    return this.lv;
  }

  @Nullable
  public final WebsiteSql getSql() {
    return this.sql;
  }

  public final void setSql(@Nullable WebsiteSql sql) {
    this.sql = sql;
  }

  /** Takes the address from the given items and shows the stored settings for its host. */
  @Override
  public void setItems(@Nullable List<OItem> list) {
    // An empty list leaves everything unchanged.
    if (list.size() != 0) {
      items.addAll(list);
      String v;
      // With one item, its value is taken as the address whatever its key.
      if (list.size() == 1) {
        v = list.get(0).getV();
      } else {
        Iterator<OItem> iterator = list.iterator();
        v = "";
        while (iterator.hasNext()) {
          OItem item = iterator.next();
          // An item counts if its key is url, or if its key is empty and its value is not. The
          // last counting item wins, and if none counts, v stays empty.
          if (!Objects.equals(item.getA(), "url")
              && (item.getA().length() != 0 || item.getV().length() <= 0)) {
            continue;
          }
          v = item.getV();
        }
      }
      // A value with a slash is reduced to its host by UrlUtils, while example.com is kept as is.
      // A value with no slash and no dot, the empty string included, shows a message and returns
      // after items were already appended.
      if (v.contains("/")) {
        v = UrlUtils.INSTANCE.getHost(v);
      } else if (!v.contains(".")) {
        DiaUtils.showMessage("\u5730\u5740\u65e0\u6548 " + v);
        return;
      }
      setName(v);
      setView(this.lv);
      // The host is bound to the placeholder, so the first stored row with exactly that host is
      // used.
      sql = LitePal.where("host=?", v).findFirst(WebsiteSql.class);
      if (sql == null) {
        // A missing row is replaced by a new object with only the host set; it is not saved here.
        WebsiteSql newSql = new WebsiteSql();
        sql = newSql;
        Objects.requireNonNull(v);
        newSql.setHost(v);
      }
      String ua = Objects.requireNonNull(sql).getUa();
      // An empty stored UA shows the default label; rows 1 to 8 show true or false as text.
      lv.setItemValue(0, ua.length() == 0 ? "跟随软件设定" : ua);
      lv.setItemValue(1, String.valueOf(Objects.requireNonNull(sql).getPcMode()));
      lv.setItemValue(2, String.valueOf(Objects.requireNonNull(sql).getInvisible()));
      lv.setItemValue(3, String.valueOf(Objects.requireNonNull(sql).getNoPic()));
      lv.setItemValue(4, String.valueOf(Objects.requireNonNull(sql).getDisableJavascript()));
      lv.setItemValue(5, String.valueOf(Objects.requireNonNull(sql).getDisableAdblock()));
      lv.setItemValue(6, String.valueOf(Objects.requireNonNull(sql).getDisableScriptExtend()));
      lv.setItemValue(7, String.valueOf(Objects.requireNonNull(sql).getDisableOpenThirdApp()));
      lv.setItemValue(8, String.valueOf(Objects.requireNonNull(sql).getDisAppTouch()));
    }
  }
}
