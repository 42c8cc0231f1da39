/*
 * The constructor sets all four view fields of the target from the source view and keeps no
 * reference to either.
 */
package cn.obsavan.page.ivue;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.nr19.u.view.list.list_ed.EdListView;

import com.tugoubutu.liulanqi.R;

/**
 * Binds NetItemEditer's dialog_netediter views to its fields (ButterKnife.bind finds this class by
 * name).
 */
public final class NetItemEditer_ViewBinding implements Unbinder {
  public NetItemEditer_ViewBinding(NetItemEditer target, View source) {
    // Each lookup throws if source lacks the id or the view has another type; the quoted string
    // names the field in that error.
    target.listView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'listView'", EdListView.class);
    target.framePn = Utils.findRequiredView(source, R.id.framePn, "field 'framePn'");
    target.tdPnStart = Utils.findRequiredViewAsType(source, R.id.tdPnStart, "field 'tdPnStart'", EditText.class);
    target.tdPnraise = Utils.findRequiredViewAsType(source, R.id.tdPnraise, "field 'tdPnraise'", EditText.class);
  }

  /**
   * Empty, so the target's fields keep their views after unbind.
   */
  @Override
  public void unbind() {
  }
}
