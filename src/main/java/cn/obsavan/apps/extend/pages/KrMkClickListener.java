/*
 * Opens a choice menu for the first two rows of KrMk's mXinxi list, placed at the touch x and the
 * tapped view's y. Row 0 lists ExtendUtils2.categoryNames and sends the choice to TypeMenuHandler.
 * Row 1 lists eight value sources and sends the choice to ItemValueMenuHandler. Taps on any other
 * row do nothing.
 */
package cn.obsavan.apps.extend.pages;

import android.view.View;

import cn.obsavan.apps.App;
import cn.obsavan.apps.extend.utils.ExtendUtils2;
import cn.obsavan.apps.utils.DiaUtils;
import cn.obsavan.toolutils.listview.ListAdapter;
import cn.obsavan.utils.ViewUtils;

import com.tugoubutu.liulanqi.R;

import java.util.Arrays;
import java.util.List;

public final class KrMkClickListener implements ListAdapter.ItemClickListener {
  public final KrMk owner;

  public KrMkClickListener(KrMk krMk) {
    this.owner = krMk;
  }

  @Override
  public final void onItemClick(ListAdapter adapter, View view, int i) {
    KrMk krMk = this.owner;
    if (i != 0) {
      if (i == 1) {
        // Eight entries, with three literal markers between the localized labels and the last
        // entry; the order here is the order shown.
        String[] items = new String[8];
        App.Companion companion = App.Companion;
        items[0] = companion.getString2(R.string.文本);
        items[1] = companion.getString2(R.string.读源码);
        items[2] = companion.getString2(R.string.取上级源码2);
        items[3] = companion.getString2(R.string.读上级地址2);
        items[4] = "#UOKHTTP";
        items[5] = "#UJSOUP";
        items[6] = "#UWEB";
        items[7] = companion.getString2(R.string.无);
        List<String> list = Arrays.asList(items);
        // The handler gets the same list shown in the menu, plus the row index, so it can map the
        // chosen entry back to its text.
        DiaUtils.INSTANCE.showChoiceList(krMk.mXinxi.getListView().getDownX(), ViewUtils.getY(view), list,
            new ItemValueMenuHandler(krMk, i, list));
      }
    } else {
      DiaUtils diaUtils = DiaUtils.INSTANCE;
      float downX = krMk.mXinxi.getListView().getDownX();
      float y = ViewUtils.getY(view);
      ExtendUtils2 extendUtils2 = ExtendUtils2.INSTANCE;
      // TypeMenuHandler gets the tapped view, where ItemValueMenuHandler instead gets the row
      // index and list.
      diaUtils.showChoiceList(downX, y, ExtendUtils2.categoryNames, new TypeMenuHandler(krMk, view));
    }
  }
}
