/*
 * Reacts to row taps on a search engine list and to long presses on an extension list. Neither
 * method checks kind, so each instance must be registered only for the callback matching its
 * objects.
 */
package cn.obsavan.apps.extend.pages;

import cn.obsavan.toolutils.listview.ListAdapter;
import android.content.Context;
import android.view.View;

import cn.obsavan.page.settings.FvExtend;
import cn.obsavan.page.ivue.listview.ListView;
import cn.obsavan.utils.ViewUtils;

/**
 * The kind value selects both the callback in use and the types first and second are cast to: a row
 * click goes to a KrMainSearchEngine list (kind 0), a long press to FvExtend (kind 2).
 */
public final class DispatchListener implements ListAdapter.ItemClickListener, ListAdapter.ItemLongClickListener {
  public final int kind;
  public final Object first;
  public final Object second;

  public DispatchListener(Object first, Object second, int kind) {
    this.kind = kind;
    this.first = first;
    this.second = second;
  }

  @Override
  public void onItemClick(ListAdapter adapter, View view, int i) {
    KrMainSearchEngine.ListView list = (KrMainSearchEngine.ListView) this.first;
    KrMainSearchEngine engine = (KrMainSearchEngine) this.second;
    // The entry at i may be null, and then the tap does nothing.
    KrMainSearchEngine.SearchItem searchItem = list.getList().get(i);
    if (searchItem != null) {
      // State 0 becomes 2 and only row i is redrawn; state 1 resets every item to 0, then sets
      // this one to type 0 and state 2, for example [1,0,2] tapped at 0 gives [2,0,0]; any other
      // state is left alone.
      int state = searchItem.getState();
      if (state != 0) {
        if (state == 1) {
          for (KrMainSearchEngine.SearchItem other : list.getList()) {
            other.setState(0);
          }
          searchItem.setType(0);
          searchItem.setState(2);
          list.re();
          // Runs only on the state 1 path, after the whole list has been redrawn.
          engine.ensureSentinelItems();
        }
      } else {
        searchItem.setState(2);
        list.re(i);
      }
    }
    return;
  }

  @Override
  public boolean onItemLongClick(ListAdapter adapter, View view, int i) {
    FvExtend fvExtend = (FvExtend) this.first;
    ListView lv = (ListView) this.second;
    int sort = FvExtend.DEFAULT_SORT;
    float downX = lv.getDownX();
    Float y = ViewUtils.getY(view);
    // FvExtend gets the touch x, the view's y, the list and the position so its menu can act on
    // that row.
    fvExtend.onLongClick(downX, y.floatValue(), lv, i);
    return false;
  }
}
