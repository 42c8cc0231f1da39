/*
 * Acts on the id of the tapped child view, and ignores any other id. Delete asks for confirmation
 * first, the extent button opens a file picker, hide collapses the row, the name button focuses
 * the row's text field and shows the keyboard, and the type button offers two choices. Each
 * follow-up callback gets the row position i so it can change that row after the user responds.
 */
package cn.obsavan.apps.extend.pages;
import cn.obsavan.toolutils.listview.ListAdapter;
import cn.obsavan.apps.extend.kr.KR;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.blankj.utilcode.util.KeyboardUtils;
import androidx.recyclerview.widget.RecyclerView;

import cn.obsavan.apps.App;
import cn.obsavan.apps.utils.DiaUtils;

import com.tugoubutu.liulanqi.R;

/**
 * Handles the child-view clicks of KrMainSearchEngine's rows. The fields are typed Object and cast
 * on each click.
 */
public final class SearchItemClickListener implements ListAdapter.ItemChildClickListener {
  public final Object listView;
  public final Object group;

  /**
   * view must be a KrMainSearchEngine.ListView and group its KrMainSearchEngine.
   */
  public SearchItemClickListener(RecyclerView view, ViewGroup group) {
    this.listView = view;
    this.group = group;
  }

  @Override
  public void onItemChildClick(ListAdapter adapter, View view, int i) {
    KrMainSearchEngine.ListView list = (KrMainSearchEngine.ListView) this.listView;
    KrMainSearchEngine engine = (KrMainSearchEngine) this.group;
    Object obj = list.getList().get(i);
    KrMainSearchEngine.SearchItem item = (KrMainSearchEngine.SearchItem) obj;
    switch (view.getId()) {
      case R.id.btnDelete:
        // Removal is deferred to RemoveItemCallback and happens only if the user confirms.
        DiaUtils.INSTANCE.showConfirmDialog(App.Companion.getString2(R.string.删除确认), new RemoveItemCallback(list, i, engine));
        break;
      case R.id.btnExtent:
        engine.pickAnyFile(cn.obsavan.utils.ViewUtils.getX(view),
            cn.obsavan.utils.ViewUtils.getY(view), new SetUrlCallback(item, engine, i));
        break;
      case R.id.btnHide:
        // State 0 is the state that a tap in DispatchListener turns back to 2, so hiding re-arms
        // the row; only row i is redrawn.
        item.setState(0);
        list.re(i);
        break;
      case R.id.btnName: {
        // The instanceof test covers both a missing view and a non-EditText view, since it is
        // false for null.
        View w = adapter.getViewByPosition(i, R.id.tdName);
        if (w instanceof EditText) {
          w.requestFocus();
          KeyboardUtils.showSoftInput(w);
        }
        break;
      }
      case R.id.btnType: {
        DiaUtils diaUtils = DiaUtils.INSTANCE;
        // Unlike the other dialogs, this one is placed from the button's own x and y rather than
        // the touch position.
        float b = cn.obsavan.utils.ViewUtils.getX(view);
        float c = cn.obsavan.utils.ViewUtils.getY(view);
        SetItemTypeCallback onChosen = new SetItemTypeCallback(item, list, i);
        App.Companion companion = App.Companion;
        diaUtils.showChoiceStrings(b, c, onChosen, companion.getString2(R.string.网页), companion.getString2(R.string.轻站));
        break;
      }
      default:
        break;
    }
  }
}
