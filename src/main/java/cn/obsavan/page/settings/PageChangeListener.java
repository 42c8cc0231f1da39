package cn.obsavan.page.settings;

import androidx.viewpager.widget.ViewPager;

public final class PageChangeListener implements ViewPager.OnPageChangeListener {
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
    host.onPageChange(position);
    // mark only the tab of the selected page as selected; every tab is set true or false, so a tab
    // left selected from an earlier page is cleared.
    host.mTabLayout.setCurrentIndex(position);
    // This asks the pager to lay out again once page and tabs have changed.
    host.getMViewPager().requestLayout();
  }
}
