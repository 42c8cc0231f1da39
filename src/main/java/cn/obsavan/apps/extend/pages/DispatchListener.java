package cn.obsavan.apps.extend.pages;

import cn.obsavan.toolutils.listview.ListAdapter;
import android.content.Context;
import android.view.View;

import cn.obsavan.page.settings.FvBookmark;
import cn.obsavan.page.settings.FvExtend;
import cn.obsavan.page.settings.FvSetPrivacy;
import cn.obsavan.page.ivue.listview.ListView;
import cn.obsavan.utils.ViewUtils;
import cn.nr19.u.view.list.list_ed.EdListView;

import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.i_2;
import com.google.android.exoplayer2.util.ListenerSet;

/**
 * The kind value selects both the callback in use and the types first and second are cast to.
 */
public final class DispatchListener implements ListAdapter.ItemClickListener, ListAdapter.ItemLongClickListener, ListenerSet.Event {
  public final int kind;
  public final Object first;
  public final Object second;

  public DispatchListener(Object obj, Object obj2, int i) {
    this.kind = i;
    this.first = obj;
    this.second = obj2;
  }

  @Override
  public void onItemClick(ListAdapter adapter, View view, int i) {
    switch (kind) {
      case 0: {
        KrMainSearchEngine.ListView list = (KrMainSearchEngine.ListView) this.first;
        KrMainSearchEngine engine = (KrMainSearchEngine) this.second;
        KrMainSearchEngine.SearchItem searchItem = list.getList().get(i);
        // A tap on state 0 moves only this row to 2. A tap on state 1 resets every item to 0
        // first, so the following assignments stay on this row, then refreshes the whole list.
        // Other states do nothing.
        if (searchItem != null) {
          int state = searchItem.state;
          if (state != 0) {
            if (state == 1) {
              for (KrMainSearchEngine.SearchItem other : list.getList()) {
                other.state = 0;
              }
              searchItem.type = 0;
              searchItem.state = 2;
              list.re();
              // Runs after the full refresh because other rows' states have just changed.
              engine.ensureSentinelItems();
            }
          } else {
            searchItem.state = 2;
            list.re(i);
          }
        }
        return;
      }
      // All other kinds forward the tap to FvSetPrivacy.
      default:
        FvSetPrivacy.onItemClick((EdListView) this.first, (FvSetPrivacy) this.second, adapter, view, i);
        return;
    }
  }

  @Override
  public boolean onItemLongClick(ListAdapter adapter, View view, int i) {
    switch (kind) {
      // Both long-press branches return false.
      case 1:
        FvBookmark.onItemLongPress((FvBookmark) this.first, (Context) this.second, adapter, view, i);
        return false;
      default: {
        FvExtend fvExtend = (FvExtend) this.first;
        ListView lv = (ListView) this.second;
        int sort = FvExtend.DEFAULT_SORT;
        float downX = lv.getDownX();
        Float y = ViewUtils.getY(view);
        fvExtend.onLongClick(downX, y.floatValue(), lv, i);
        return false;
      }
    }
  }

  @Override
  public void invoke(Object listener) {
    switch (kind) {
      case 4: {
        y4.b_2.a_2 eventTime = (y4.b_2.a_2) this.first;
        PlaybackException error = (PlaybackException) this.second;
        ((y4.b_2) listener).onPlayerError(eventTime, error);
        return;
      }
      case 5: {
        y4.b_2.a_2 eventTime = (y4.b_2.a_2) this.first;
        i_2 deviceInfo = (i_2) this.second;
        ((y4.b_2) listener).onDeviceInfoChanged(eventTime, deviceInfo);
        return;
      }
      // The default kind raises two callbacks in a fixed order, passing the same event time and
      // counters to each.
      default: {
        y4.b_2.a_2 eventTime = (y4.b_2.a_2) this.first;
        b5.e_2 counters = (b5.e_2) this.second;
        y4.b_2 target = (y4.b_2) listener;
        target.onVideoDisabled(eventTime, counters);
        target.onDecoderDisabled(eventTime, 2, counters);
        return;
      }
    }
  }
}
