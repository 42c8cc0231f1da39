/*
 * Forwards each text change in a row's field to the adapter's onFieldEdited callback, passing the
 * new text, the watched view and the holder's current layout position. Only onTextChanged does any
 * work; the other two hooks are empty.
 */
package cn.obsavan.apps.extend.pages;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import cn.obsavan.toolutils.listview.ListViewHolder;

import org.jetbrains.annotations.Nullable;

import kotlin.jvm.functions.Function3;

public final class SearchTextWatcherCopy implements TextWatcher {
  public final KrMainSearchEngine.SearchEngineAdapter owner;
  public final View view;
  public final ListViewHolder holder;

  @Override
  public void afterTextChanged(@Nullable Editable editable) {
  }

  @Override
  public void beforeTextChanged(@Nullable CharSequence s, int start, int count, int after) {
  }

  public SearchTextWatcherCopy(KrMainSearchEngine.SearchEngineAdapter searchEngineAdapter, View view, ListViewHolder holder) {
    this.owner = searchEngineAdapter;
    this.view = view;
    this.holder = holder;
  }

  @Override
  public void onTextChanged(@Nullable CharSequence s, int start, int before, int count) {
    // A null sequence becomes the text "null" through String.valueOf.
    String text = String.valueOf(s);
    // Fetched on every change; while no callback is set, edits are not reported.
    Function3 onFieldEdited = this.owner.getOnFieldEdited();
    if (onFieldEdited != null) {
      View v = this.view;
      // The layout position is taken when the text changes, not when the watcher is built.
      onFieldEdited.invoke(text, v, this.holder.getLayoutPosition());
    }
  }
}
