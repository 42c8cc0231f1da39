/*
 * Places a one-pixel divider above a QvNav in a vertical LinearLayout and restyles both on each
 * theme update. up hides the divider on the "m:home" page and otherwise colors it for a light or
 * dark window background. It then paints itself with that background and forwards the update to
 * the nav. As in the bottom-divider variant, touches are refused while it is not visible.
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

import com.blankj.utilcode.util.ColorUtils;

/**
 * 带顶分隔线的nav
 */
@SuppressLint("ViewConstructor")
public final class NavWithTopDivider extends LinearLayout implements NavUpListener {
  @NotNull
  public final QvNav nav;
  @NotNull
  public final View divider;

  public NavWithTopDivider(@NotNull Context context, @NotNull QvNav qvNav1) {
    super(context);
    nav = qvNav1;
    divider = new View(context);

    this.setOrientation(LinearLayout.VERTICAL);
    // Added first, so the divider sits above the nav.
    this.addView(divider, -1, 1);
    this.addView(qvNav1);
  }

  @Override
  public boolean dispatchTouchEvent(@Nullable MotionEvent ev){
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
    // The page URL must be non-null here. GONE also frees the divider's pixel of height.
    if (lp.getPAGE_URL().equals("m:home")){
      divider.setVisibility(GONE);
    }else{
      divider.setVisibility(VISIBLE);
      // Light backgrounds get navXianColor, and dark ones get navXianColorNight.
      if (ColorUtils.isLightColor(windowBg)){
        divider.setBackgroundResource(R.color.navXianColor);
      }else{
        divider.setBackgroundResource(R.color.navXianColorNight);
      }
    }

    this.setBackgroundColor(windowBg);
    this.nav.up(lp, windowBg, UrlColor);
  }
}
