/*
 * Lets CheckableRecyclerView record touch positions on the list without taking part in touch
 * handling; only the intercept callback does anything.
 */
package cn.obsavan.page.settings;

import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

import org.jetbrains.annotations.NotNull;

public final class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {
  public final CheckableRecyclerView tracker;

  public RecyclerTouchListener(CheckableRecyclerView tracker) {
    super();
    this.tracker = tracker;
  }

  @Override
  public void onTouchEvent(@NotNull RecyclerView rv, @NotNull MotionEvent e) {
  }

  /** Records where the touch happened without intercepting it. */
  @Override
  public boolean onInterceptTouchEvent(@NotNull RecyclerView rv, @NotNull MotionEvent e) {
    // Raw coordinates are relative to the screen, not the list; returning false keeps the event
    // flowing to the list and its children.
    tracker.setDownX(e.getRawX());
    tracker.setDownY(e.getRawY());
    return false;
  }

  @Override
  public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
  }
}
