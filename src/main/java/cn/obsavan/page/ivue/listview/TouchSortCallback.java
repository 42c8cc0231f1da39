/*
 * Lets the user reorder a ListView's backing list by dragging. onMove shifts the item through the
 * list by successive swaps and tells the adapter, and clearView then runs the onDragEnd callback.
 * Dragging and moving are refused while touch sort is off, and swiping is never offered.
 */
package cn.obsavan.page.ivue.listview;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.ItemTouchHelper;

import kotlin.jvm.internal.Intrinsics;

import kotlin.jvm.functions.Function0;

import java.util.Collections;

import kotlin.Unit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TouchSortCallback extends ItemTouchHelper.Callback {

    public final ListView list;

    public final Function0<Unit> onDragEnd;

    public TouchSortCallback(ListView listView, Function0<Unit> action) {
        this.list = listView;
        this.onDragEnd = action;
    }

    @Override
    public boolean onMove(@NotNull RecyclerView recyclerView, @NotNull RecyclerView.ViewHolder viewHolder, @NotNull RecyclerView.ViewHolder target) {
        Intrinsics.checkNotNullParameter(recyclerView, "recyclerView");
        // When touch sort is off, a move is refused here as well as in getMovementFlags.
        if (!this.list.getEnableTouchSort()) {
            return false;
        }
        int adapterPosition = viewHolder.getAdapterPosition();
        int adapterPosition2 = target.getAdapterPosition();
        if (Math.abs(adapterPosition - adapterPosition2) == 1) {
            Collections.swap(this.list.getList(), adapterPosition, adapterPosition2);
        } else {
            // Step-by-step swaps move one item and shift the rest: moving from 5 to 2 swaps 5/4,
            // 4/3 and 3/2. The dragged item lands at 2 and the items from 2 to 4 each move down
            // one, matching what notifyItemMoved describes.
            if (adapterPosition > adapterPosition2) {
                while (adapterPosition > adapterPosition2) {
                    Collections.swap(this.list.getList(), adapterPosition, adapterPosition - 1);
                    adapterPosition--;
                }
            } else if (adapterPosition < adapterPosition2) {
                while (adapterPosition < adapterPosition2) {
                    Collections.swap(this.list.getList(), adapterPosition, adapterPosition + 1);
                    adapterPosition++;
                }
            }
        }
        // Without an adapter the list is still reordered and the move still reported as done.
        RecyclerView.Adapter nAdapter = this.list.getNAdapter();
        if (nAdapter == null) {
            return true;
        }
        // No notification was sent after the swaps, so the holders still report the same from and
        // to positions.
        int adapterPosition3 = viewHolder.getAdapterPosition();
        int adapterPosition4 = target.getAdapterPosition();
        nAdapter.notifyItemMoved(adapterPosition3, adapterPosition4);
        return true;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // Drag has to be started some other way, since a long press never starts one here.
        return false;
    }

    @Override
    public void onSelectedChanged(@Nullable RecyclerView.ViewHolder viewHolder, int i) {
    }

    @Override
    public void onSwiped(@NotNull RecyclerView.ViewHolder viewHolder, int i) {
        Intrinsics.checkNotNullParameter(viewHolder, "viewHolder");
    }

    @Override
    public void clearView(@NotNull RecyclerView recyclerView, @NotNull RecyclerView.ViewHolder viewHolder) {
        Intrinsics.checkNotNullParameter(recyclerView, "recyclerView");
        Intrinsics.checkNotNullParameter(viewHolder, "viewHolder");
        super.clearView(recyclerView, viewHolder);
        Function0<Unit> action = this.onDragEnd;
        // Runs whenever ItemTouchHelper finishes with an item, whether or not it moved.
        if (action != null) {
            action.invoke();
        }
    }

    @Override
    public int getMovementFlags(@NotNull RecyclerView recyclerView, @NotNull RecyclerView.ViewHolder viewHolder) {
        Intrinsics.checkNotNullParameter(recyclerView, "recyclerView");
        Intrinsics.checkNotNullParameter(viewHolder, "viewHolder");
        if (!this.list.getEnableTouchSort()) {
            return 0;
        }
        // With the ItemTouchHelper constants, 3 is UP|DOWN and 15 adds LEFT|RIGHT. A single column
        // drags only vertically while a grid drags in all four directions, and swipe flags stay 0.
        int columnCount = this.list.getColumnCount() <= 1 ? 3 : 15;
        return ItemTouchHelper.Callback.makeMovementFlags(columnCount, 0);
    }
}
