package cn.obsavan.page.settings;

import android.view.ViewTreeObserver;

/** Switches to the second page once the pager holds both pages, then stops listening. */
public final class PagerLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
  public final FvUserDataView view;

  public PagerLayoutListener(FvUserDataView view) {
    super();
    this.view = view;
  }

  @Override
  public void onGlobalLayout() {
    // Layout passes can run before both pages are attached, so the listener waits until the pager
    // holds exactly 2 children.
    if (view.getMViewPager().getChildCount() == 2) {
      view.setCurPage(1);
      // The listener is removed only after switching, so the page is set once. While the count is
      // not 2, it stays registered.
      view.getMViewPager().getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }
  }
}
