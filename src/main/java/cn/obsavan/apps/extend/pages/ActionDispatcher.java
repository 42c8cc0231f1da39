/*
 * Turns one constructor call into a callback for three interfaces: row clicks from a g4.d_2
 * adapter, and two ListenerSet callbacks that forward one event to a y4.b_2 listener. The int kind
 * picks the branch, and first and second are cast to that branch's types only when the callback
 * runs. A kind paired with the wrong objects therefore fails with ClassCastException at the
 * callback, not at construction. For kind 0, b opens a choice dialog or file picker for a row of a
 * ListCard owned by a KrMain; any other kind hands the click to FileSelector.
 */
package cn.obsavan.apps.extend.pages;
import cn.obsavan.apps.extend.kr.KR;

import android.view.View;

import cn.obsavan.apps.App;
import cn.obsavan.apps.extend.kr.mk_card.ListCard;
import cn.obsavan.apps.utils.DiaUtils;
import cn.obsavan.page.ivue.FileSelector;
import cn.obsavan.utils.ViewUtils;
import cn.nr19.u.view.list.list_ed.EdListItem;

import com.google.android.exoplayer2.e0_2;
import com.google.android.exoplayer2.util.FlagSet;
import com.google.android.exoplayer2.util.ListenerSet;
import com.google.android.exoplayer2.w;
import com.tugoubutu.liulanqi.R;

import y4.z_2;

public final class ActionDispatcher implements g4.d_2.d_3, ListenerSet.Event, ListenerSet.IterationFinishedEvent {
  /**
   * Its meaning depends on the method called: b treats 0 as the list case, the one-argument invoke
   * treats 2 as the tracks case, and the two-argument invoke ignores it.
   */
  public final int kind;
  public final Object first;
  public final Object second;

  public ActionDispatcher(Object obj, Object obj2, int i) {
    this.kind = i;
    this.first = obj;
    this.second = obj2;
  }

  @Override
  public void b(g4.d_2 adapter, View view, int i) {
    switch (kind) {
      case 0: {
        ListCard card = (ListCard) this.first;
        KrMain krMain = (KrMain) this.second;
        // The touch x and the tapped view's y place each dialog beside the pressed row.
        float downX = card.getListView().getDownX();
        Float y = ViewUtils.getY(view);
        EdListItem item = card.getListView().cells.get(i);
        String sign = item.getSign();
        // A String switch throws NullPointerException on a null value, so every row reaching here
        // needs a non-null sign.
        switch (sign) {
          // both bars fall through to the custom/unset choice below
          case "底栏":
            break;
          case "顶栏":
            break;
          case "搜索页":
            // Each choice handler gets the item, card and position i so it can update that row
            // after the user picks.
            DiaUtils.INSTANCE.showChoiceStrings(downX, y, new KrMain$setType$1$3(item, card, i), "搜索框靠下", "搜索框靠上");
            return;
          case "窗口栏": {
            DiaUtils diaUtils = DiaUtils.INSTANCE;
            KrMain$setType$1$4 onChosen = new KrMain$setType$1$4(item, card, i);
            App.Companion companion = App.companion;
            diaUtils.showChoiceStrings(downX, y, onChosen, companion.getString2(R.string.通用底栏), companion.getString2(R.string.自定义), companion.getString2(R.string.置空));
            return;
          }
          case "菜单栏": {
            DiaUtils diaUtils = DiaUtils.INSTANCE;
            // Unlike the other handlers, this one also gets krMain and the tapped view.
            KrMain$setType$1$5 onChosen = new KrMain$setType$1$5(item, card, i, krMain, view);
            App.Companion companion = App.companion;
            diaUtils.showChoiceStrings(downX, y, onChosen, companion.getString2(R.string.通用底栏), companion.getString2(R.string.自定义));
            return;
          }
          case "进度条位置": {
            DiaUtils diaUtils = DiaUtils.INSTANCE;
            // The position is read again here as primitive floats instead of reusing downX and the
            // boxed y above.
            float downX1 = card.getListView().getDownX();
            float y1 = ViewUtils.getY(view);
            KrMain$setType$1$1 onChosen = new KrMain$setType$1$1(item, card, i);
            App.Companion companion = App.companion;
            diaUtils.showChoiceStrings(downX1, y1, onChosen, companion.getString2(R.string.顶栏), companion.getString2(R.string.底栏));
            return;
          }
          default: {
            float downX1 = card.getListView().getDownX();
            Float y1 = ViewUtils.getY(view);
            // Any sign not matched above opens a file picker instead of a fixed-choice dialog, and
            // the chosen path goes to KrMain$setType$1$6 with the same row data.
            KR.DefaultImpls.pickAnyFile(krMain, downX1, y1.floatValue(), new KrMain$setType$1$6(item, card, i));
            return;
          }
        }
        DiaUtils.INSTANCE.showChoiceStrings(downX, y, new KrMain$setType$1$2(krMain, card, view, item, i), "自定义", "不设定");
        return;
      }
      default:
        // All kinds except 0 reach this branch, so first must be a FileSelector and second a
        // ua.l_2.
        FileSelector.onItemClick((FileSelector) this.first, (ua.l_2) this.second, adapter, view, i);
        return;
    }
  }

  @Override
  public void invoke(Object listener) {
    switch (kind) {
      case 2: {
        // kind 2 sends the second object to onTracksChanged; every other kind, including 0, falls
        // to onAvailableCommandsChanged below.
        y4.b_2.a_2 eventTime = (y4.b_2.a_2) this.first;
        e0_2 tracks = (e0_2) this.second;
        ((y4.b_2) listener).onTracksChanged(eventTime, tracks);
        return;
      }
      default: {
        y4.b_2.a_2 eventTime = (y4.b_2.a_2) this.first;
        w.b_2 commands = (w.b_2) this.second;
        ((y4.b_2) listener).onAvailableCommandsChanged(eventTime, commands);
        return;
      }
    }
  }

  @Override
  public void invoke(Object listener, FlagSet flags) {
    // This callback ignores kind: onEvents gets the second object plus a y4.b_2.b_3 built from the
    // flags and the k field of the first object.
    z_2 collector = (z_2) this.first;
    w player = (w) this.second;
    ((y4.b_2) listener).onEvents(player, new y4.b_2.b_3(flags, collector.k));
  }
}
