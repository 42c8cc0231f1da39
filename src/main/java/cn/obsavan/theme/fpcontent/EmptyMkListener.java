/*
 * MKDataHolder callback whose text-change and index-change handlers both do nothing.
 */
package cn.obsavan.theme.fpcontent;

import cn.obsavan.apps.extend.mk.MKDataHolder;

import org.jetbrains.annotations.NotNull;

public final class EmptyMkListener implements MKDataHolder.Callback{
  @Override
  public void onTextChanged(@NotNull String s) {

  }

  @Override
  public void onIndexChanged(int i) {

  }
}
