/*
 * Holds a page's id, title and selected flag; the empty constructor leaves the id 0, the title
 * empty and selected false.
 */
package cn.obsavan.page.settings;

import org.jetbrains.annotations.NotNull;

public final class PageItem {
  public boolean selected;

  @NotNull
  public String title = "";

  public long pageId;

  public PageItem() {
    super();
  }

  public PageItem(long pageId, @NotNull String title) {
    this.pageId = pageId;
    this.title = title;
  }
}
