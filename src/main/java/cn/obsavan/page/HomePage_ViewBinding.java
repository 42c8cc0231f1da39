/*
 * Connects HomePage's layout to its fields and its two handlers. Each view is found by id inside
 * source, cast to the field's type where needed, and assigned. Some views also get a listener:
 * taps go through debouncing listeners to onClick, and long presses go through plain listeners to
 * onLongClick. Every lookup runs in the constructor, so a missing id or a mismatched type throws
 * there and stops the remaining bindings.
 */
package cn.obsavan.page;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import cn.obsavan.page.home.HomeLayoutSetupView;

import com.google.android.material.card.MaterialCardView;
import com.tugoubutu.liulanqi.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public final class HomePage_ViewBinding implements Unbinder {
  public HomePage_ViewBinding(HomePage target, View source) {
    View view;

    // The same view serves as the field and as the long-press source, so it is looked up once.
    view = Utils.findRequiredView(source, R.id.frameSearchdiv, "field 'frameSearchdiv' and method 'onLongClick'");

    target.frameSearchdiv = Utils.castView(view, R.id.frameSearchdiv, "field 'frameSearchdiv'", MaterialCardView.class);

    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View v) {
        target.onLongClick(v);
        // Returning true consumes the long press, so no click follows it; any result of
        // target.onLongClick is not used.
        return true;
      }
    });

    target.imageBack = Utils.castView(Utils.findRequiredView(source, R.id.imageBack, "field 'imageBack'"), R.id.imageBack, "field 'imageBack'", ImageView.class);

    view = Utils.findRequiredView(source, R.id.logoText, "field 'logoText' and method 'onLongClick'");

    target.logoText = Utils.castView(view, R.id.logoText, "field 'logoText'", TextView.class);

    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View v) {
        target.onLongClick(v);
        return true;
      }
    });

    view = Utils.findRequiredView(source, R.id.logoImg, "field 'logoImg' and method 'onLongClick'");

    target.logoImg = Utils.castView(view, R.id.logoImg, "field 'logoImg'", ImageView.class);

    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View v) {
        target.onLongClick(v);
        return true;
      }
    });

    view = Utils.findRequiredView(source, R.id.btnStyleSetup, "field 'btnStyleSetup' and method 'onClick'");

    // btnStyleSetup is kept as a plain View, so the layout may use any view type for it.
    target.btnStyleSetup = view;

    // Unlike long presses, taps are debounced: further taps are ignored until the listener's
    // posted re-enable runs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });

    view = Utils.findRequiredView(source, R.id.btnComplete, "field 'btnComplete' and method 'onClick'");

    target.btnComplete = view;

    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });

    // Field and id names differ here: layoutSetView is bound to the id layoutSetupView, and drawer
    // below is bound to homeDrawer.
    target.layoutSetView = Utils.castView(Utils.findRequiredView(source, R.id.layoutSetupView, "field 'layoutSetView'"), R.id.layoutSetupView, "field 'layoutSetView'", HomeLayoutSetupView.class);

    target.drawer = Utils.castView(Utils.findRequiredView(source, R.id.homeDrawer, "field 'drawer'"), R.id.homeDrawer, "field 'drawer'", DrawerLayout.class);

    view = Utils.findRequiredView(source, R.id.listView, "field 'listView' and method 'onLongClick'");

    target.listView = Utils.castView(view, R.id.listView, "field 'listView'", RecyclerView.class);

    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View v) {
        target.onLongClick(v);
        return true;
      }
    });

    view = Utils.findRequiredView(source, R.id.homeRelative, "field 'homeRelative' and method 'onLongClick'");

    // homeRelative is also kept uncast, as a plain View.
    target.homeRelative = view;

    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View v) {
        target.onLongClick(v);
        return true;
      }
    });

    view = Utils.findRequiredView(source, R.id.btnScan, "field 'btnScan' and method 'onClick'");

    target.btnScan = Utils.castView(view, R.id.btnScan, "field 'btnScan'", ImageView.class);

    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });

    // btnInputback gets only a tap listener and no field, so HomePage holds no reference to it.
    view = Utils.findRequiredView(source, R.id.btnInputback, "method 'onClick'");

    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  /**
   * unbind does nothing, so fields and listeners remain after it is called.
   */
  @Override
  public void unbind() {
  }
}
