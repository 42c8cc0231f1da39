/*
 * Connects ExtendStudio's layout to its fields and its click handler. Each view is found by id
 * inside source, cast to its field's type and assigned, and six buttons send taps to the target's
 * single click method; three of those buttons have no field. All lookups run in the constructor,
 * so source must already hold every listed id. A missing id or a wrong type throws there, and
 * fields assigned before that point stay set.
 */
package cn.obsavan.page;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.Unbinder;

import cn.obsavan.page.ivue.listview.treelist.TreeFileList;

import com.tugoubutu.liulanqi.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public final class ExtendStudio_ViewBinding implements Unbinder {
  public ExtendStudio_ViewBinding(ExtendStudio target, View source) {

    // The quoted description appears only in the error raised when the view is absent or of
    // another type.
    target.studioDrawer = Utils.castView(Utils.findRequiredView(source, R.id.studioDrawer, "field 'studioDrawer'"), R.id.studioDrawer, "field 'studioDrawer'", DrawerLayout.class);

    target.listFile = Utils.castView(Utils.findRequiredView(source, R.id.listFile, "field 'listFile'"), R.id.listFile, "field 'listFile'", TreeFileList.class);

    target.contentFrame = Utils.castView(Utils.findRequiredView(source, R.id.contentFrame, "field 'contentFrame'"), R.id.contentFrame, "field 'contentFrame'", FrameLayout.class);

    target.ttPath = Utils.castView(Utils.findRequiredView(source, R.id.ttPath, "field 'ttPath'"), R.id.ttPath, "field 'ttPath'", TextView.class);

    target.ttName = Utils.castView(Utils.findRequiredView(source, R.id.ttName, "field 'ttName'"), R.id.ttName, "field 'ttName'", TextView.class);

    // headXian is kept as a plain View, so no cast is made.
    target.headXian = Utils.findRequiredView(source, R.id.headXian, "field 'headXian'");

    View view;

    // One lookup serves both the field and its listener.
    view = Utils.findRequiredView(source, R.id.btnJianEditMode, "field 'btnJianEditMode' and method 'click'");

    target.btnJianEditMode = Utils.castView(view, R.id.btnJianEditMode, "field 'btnJianEditMode'", ImageView.class);

    // The debouncing listener ignores further taps until its posted re-enable runs, so a quick
    // double tap calls click once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.click(v);
      }
    });

    // Each button passes the tapped view to the shared click method, which is how it can tell the
    // buttons apart.
    Utils.findRequiredView(source, R.id.btnFileLocaltion, "method 'click'").setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.click(v);
      }
    });

    Utils.findRequiredView(source, R.id.btnMenu, "method 'click'").setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.click(v);
      }
    });

    Utils.findRequiredView(source, R.id.btnRun, "method 'click'").setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.click(v);
      }
    });

    Utils.findRequiredView(source, R.id.btnSave, "method 'click'").setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.click(v);
      }
    });

    Utils.findRequiredView(source, R.id.btnMore, "method 'click'").setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.click(v);
      }
    });
  }

  /**
   * unbind clears nothing, so the target keeps its view fields and the listeners stay attached.
   */
  @Override
  public void unbind() {
  }
}
