package cn.obsavan.page.settings;

import pager.PagerView;

public final class PageChangeListener implements PagerView.PageListener {
  public final ExtendManageFrame host;

  public PageChangeListener(ExtendManageFrame host) {
    super();
    this.host = host;
  }

  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
  }

  @Override
  public void onPageScrollStateChanged(int state) {
  }

  @Override
  public void onPageSelected(int position) {
    // The index is stored before the page is selected and before the tabs are updated.
    host.setCurPageIndex(position);
    host.selectPage(position);
    int size = host.getNPageAdapter().pages.size();
    // mark only the tab of the selected page as selected
    for (int i = 0; i < size; i++) {
      // Every tab is set true or false, so a tab left selected from an earlier page is cleared.
      host.setTabSelected(host.getNPageAdapter().getPage(i).tab, i == position);
    }
    // This asks the pager to lay out again once page and tabs have changed.
    host.getMViewPager().requestLayout();
  }
}
