/*
 * Lays down what a tab page must provide: a title and id, URL resolution, and menus opened at
 * screen coordinates that report results through callbacks. showMenu is the only concrete method,
 * and it calls showMenuWithFlag with withInsert set to true. A subclass therefore implements the
 * flagged menu once, and both entry points use it.
 */
package cn.obsavan.apps.extend.pages;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import cn.obsavan.apps.extend.mk.ClassAttr;

import cn.obsavan.apps.extend.kr.editor.CodeEditResult;

public abstract class TabPage {
  @NotNull
  public abstract String getTitle();

  @NotNull
  public abstract String resolveUrl(@NotNull String url);

  public abstract void showEditorMenu(float x, float y, @NotNull CodeEditResult result, @NotNull kotlin.jvm.functions.Function1<? super CodeEditResult, kotlin.Unit> onSave);

  public final void showMenu(float x, float y, @NotNull String menu, @NotNull kotlin.jvm.functions.Function1<? super String, kotlin.Unit> onPicked) {
    showMenuWithFlag(x, y, menu, true, onPicked);
  }

  /**
   * A false withInsert comes only from callers using this method directly, since showMenu always
   * passes true.
   */
  public abstract void showMenuWithFlag(float x, float y, @NotNull String menu, boolean withInsert, @NotNull kotlin.jvm.functions.Function1<? super String, kotlin.Unit> insertAction);

  public abstract long getId();

  public abstract void showSelectMenu(float x, float y, boolean showInsert, @NotNull String map, @NotNull kotlin.jvm.functions.Function1<? super String, kotlin.Unit> insertAction);

  /**
   * itemAttr may be null, so implementations must handle a missing attribute.
   */
  public abstract void showItemMenu(@NotNull CodeEditResult text, @Nullable ClassAttr itemAttr, @NotNull kotlin.jvm.functions.Function1<? super CodeEditResult, kotlin.Unit> onSave);
}
