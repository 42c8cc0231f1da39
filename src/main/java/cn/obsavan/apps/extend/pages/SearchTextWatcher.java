/*
 * Forwards every text change in a row's field to the adapter's onFieldEdited callback with the new
 * text, the watched view and the holder's current layout position. Only onTextChanged acts; the
 * before and after hooks are empty.
 */
package cn.obsavan.apps.extend.pages;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import cn.obsavan.toolutils.listview.ListViewHolder;

import org.jetbrains.annotations.Nullable;

import kotlin.jvm.functions.Function3;

public final class SearchTextWatcher implements TextWatcher {
  public final KrMainSearchEngine.SearchEngineAdapter owner;
  public final View view;
  public final ListViewHolder holder;

  @Override
  public void afterTextChanged(@Nullable Editable editable) {
  }

  @Override
  public void beforeTextChanged(@Nullable CharSequence s, int start, int count, int after) {
  }

  public SearchTextWatcher(KrMainSearchEngine.SearchEngineAdapter searchEngineAdapter, View view, ListViewHolder holder) {
    this.owner = searchEngineAdapter;
    this.view = view;
    this.holder = holder;
  }

  @Override
  public void onTextChanged(@Nullable CharSequence s, int start, int before, int count) {
    // String.valueOf turns a null sequence into the text "null", never a null string.
    String text = String.valueOf(s);
    // The callback is read on each change, so one set later takes effect at once, and while it is
    // null, edits are dropped.
    Function3 onFieldEdited = this.owner.getOnFieldEdited();
    if (onFieldEdited != null) {
      View v = this.view;
      // The position is read at change time, so it reflects where the holder sits when the user
      // types.
      onFieldEdited.invoke(text, v, this.holder.getLayoutPosition());
    }
  }
}
