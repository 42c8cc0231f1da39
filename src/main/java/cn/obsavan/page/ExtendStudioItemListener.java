/*
 * Acts on a tap in an extension's menu dialog. It reads the tapped entry from the list by index,
 * closes the dialog, and then matches the entry's name against localized string resources to pick
 * one action. The actions are: a confirmed callback on the studio, packShort or packEon on the
 * stored extension id, a plugin reload of the studio's loaded record, passing the current app
 * theme back to its setter, or flipping the stored enabled flag.
 */
package cn.obsavan.page;

import android.view.View;

import cn.obsavan.apps.App;
import cn.obsavan.apps.conf.AppConfigUtils;
import cn.obsavan.apps.sql.KuoZhanSql;
import cn.obsavan.apps.utils.DiaUtils;
import cn.obsavan.apps.utils.ExtendUtils;
import cn.obsavan.apps.utils.PluginUtils;
import cn.obsavan.utils.UDialog;
import cn.nr19.u.view.list.list_ed.EdListItem;
import cn.nr19.u.view.list.list_ed.EdListView;

import com.tugoubutu.liulanqi.R;

import cn.obsavan.toolutils.listview.ListAdapter;

import java.util.Objects;

import org.litepal.LitePal;

/** Handles a choice made in the extension's menu dialog. */
public final class ExtendStudioItemListener implements ListAdapter.ItemClickListener {
  public final EdListView list;

  public final UDialog dialog;

  public final long extendId;

  public final ExtendStudio studio;

  public ExtendStudioItemListener(EdListView list, UDialog dialog, long extendId, ExtendStudio studio) {
    super();
    this.list = list;
    this.dialog = dialog;
    this.extendId = extendId;
    this.studio = studio;
  }

  @Override
  public final void onItemClick(ListAdapter adapter, View view, int index) {
    // The index must be a valid position in list.items, or get throws before the dialog is closed.
    EdListItem item = list.items.get(index);
    dialog.dismiss();
    String name = item.getName();
    // Names are compared with resource strings resolved at tap time, so matching follows the
    // current locale; a name that matches no branch only closes the dialog.
    if (Objects.equals(name, App.Companion.getString2(R.string.设为默认主题))) {
      DiaUtils.INSTANCE.confirm(item.getName(), new ExtendStudio$click$1$1(studio));
    } else if (Objects.equals(name, App.Companion.getString2(R.string.生成口令))) {
      ExtendUtils.INSTANCE.packShort(extendId);
    } else if (Objects.equals(name, App.Companion.getString2(R.string.生成EON))) {
      ExtendUtils.INSTANCE.packEon(extendId);
    } else if (Objects.equals(name, App.Companion.getString2(R.string.重载该插件))) {
      KuoZhanSql extendSql = studio.extendSql;
      Objects.requireNonNull(extendSql);
      PluginUtils.reload(extendSql);
      App.Companion.toast(App.Companion.getString2(R.string.已重载));
    } else if (Objects.equals(name, App.Companion.getString2(R.string.重载应用主题))) {
      AppConfigUtils config = AppConfigUtils.INSTANCE;
      config.setTheme(config.getTheme());
    } else if (Objects.equals(name, App.Companion.getString2(R.string.启用))) {
      // toggles the stored enabled state of the extension
      KuoZhanSql sql = LitePal.find(KuoZhanSql.class, extendId);
      // The new flag is the negation of the shown value: "true" gives false, and anything else,
      // null included, gives true.
      sql.setEnable(!Boolean.parseBoolean(item.getValue()));
      sql.save();
      ExtendUtils.INSTANCE.applyExtensionState(sql);
    }
  }
}
