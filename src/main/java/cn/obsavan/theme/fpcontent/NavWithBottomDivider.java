/*
 * Stacks a QvNav above a one-pixel, full-width divider in a vertical LinearLayout and forwards
 * theme updates straight to the nav. The divider keeps its fixed xian2 color, since up neither
 * recolors nor hides it. While the layout is invisible or gone it refuses touches, so a hidden bar
 * cannot swallow taps.
 */
package cn.obsavan.theme.fpcontent;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import cn.obsavan.apps.extend.mk._theme.nav.NavUpListener;
import cn.obsavan.apps.extend.mk._theme.nav.QvNav;
import cn.obsavan.theme.app.Page;

import com.tugoubutu.liulanqi.R;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 带底分隔线的nav
 */
@SuppressLint("ViewConstructor")
public final class NavWithBottomDivider extends LinearLayout implements NavUpListener {
  @NotNull
  public final QvNav nav;
  @NotNull
  public final View divider;

  public NavWithBottomDivider(@NotNull Context context, @NotNull QvNav qvNav1) {
    super(context);
    nav = qvNav1;
    divider = new View(context);

    this.setOrientation(LinearLayout.VERTICAL);
    this.addView(qvNav1);
    divider.setBackgroundResource(R.color.xian2);
    // -1 is MATCH_PARENT width, and the height is 1 pixel, not 1 dp.
    this.addView(divider, -1, 1);
  }

  @Override
  public boolean dispatchTouchEvent(@Nullable MotionEvent ev){
    // INVISIBLE and GONE both return false, so no child receives the event.
    if (getVisibility() == View.VISIBLE){
      return super.dispatchTouchEvent(ev);
    }
    return false;
  }

  @NotNull
  public final QvNav getFv() {
    return this.nav;
  }

  @NotNull
  public final View getXian() {
    return this.divider;
  }

  @Override
  public void up(@NotNull Page lp, int windowBg, int UrlColor) {
    this.nav.up(lp, windowBg, UrlColor);
  }
}
