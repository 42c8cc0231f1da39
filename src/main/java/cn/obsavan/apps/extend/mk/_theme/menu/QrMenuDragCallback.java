/*
 * ItemTouchHelper callback that reorders the rows of a QrMenuData list by dragging. Swiping is
 * turned off, and long-press dragging is disabled, so a drag starts only when other code asks the
 * helper to begin one. Each move hides the long-click menu, shifts the item in the backing list,
 * and tells the adapter so the rows animate.
 */
package cn.obsavan.apps.extend.mk._theme.menu;

import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.ItemTouchHelper;

import kotlin.jvm.internal.Intrinsics;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class QrMenuDragCallback extends ItemTouchHelper.Callback {
    public final QrMenuData data;

    public QrMenuDragCallback(QrMenuData qrMenuData) {
        super();
        this.data = qrMenuData;
    }

    @Override
    public void clearView(@NotNull RecyclerView recyclerView, @NotNull RecyclerView.ViewHolder viewHolder) {
        Intrinsics.checkNotNullParameter(recyclerView, "recyclerView");
        Intrinsics.checkNotNullParameter(viewHolder, "viewHolder");
        super.clearView(recyclerView, viewHolder);
    }

    @Override
    public int getMovementFlags(@NotNull RecyclerView recyclerView, @NotNull RecyclerView.ViewHolder viewHolder) {
        Intrinsics.checkNotNullParameter(recyclerView, "recyclerView");
        Intrinsics.checkNotNullParameter(viewHolder, "viewHolder");
        // Drag is allowed in all four directions so items can move across a grid as well as up and
        // down. The swipe flags are 0, so onSwiped is not reached by a swipe.
        return ItemTouchHelper.Callback.makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public void onSelectedChanged(@Nullable RecyclerView.ViewHolder viewHolder, int actionState) {
    }

    @Override
    public void onSwiped(@NotNull RecyclerView.ViewHolder viewHolder, int direction) {
        Intrinsics.checkNotNullParameter(viewHolder, "viewHolder");
    }

    @Override
    public boolean onMove(@NotNull RecyclerView recyclerView, @NotNull RecyclerView.ViewHolder viewHolder, @NotNull RecyclerView.ViewHolder target) {
        Intrinsics.checkNotNullParameter(recyclerView, "recyclerView");
        QrMenuData qrMenuData = this.data;
        FrameLayout longclickMenuView = qrMenuData.getLongclickMenuView();
        if (longclickMenuView != null) {
            longclickMenuView.setVisibility(View.GONE);
        }
        int adapterPosition = viewHolder.getAdapterPosition();
        int adapterPosition2 = target.getAdapterPosition();
        // Non-adjacent moves use a chain of neighbour swaps, so the gap closes like a
        // remove-and-insert. For a move from 5 to 2, the swaps are (5,4), (4,3) and (3,2): the
        // item lands at 2 and the items from 2 to 4 shift down one. Equal positions change
        // nothing.
        if (Math.abs(adapterPosition - adapterPosition2) == 1) {
            Collections.swap(qrMenuData.getListView().getNList(), adapterPosition, adapterPosition2);
        } else if (adapterPosition > adapterPosition2) {
            while (adapterPosition > adapterPosition2) {
                Collections.swap(qrMenuData.getListView().getNList(), adapterPosition, adapterPosition - 1);
                adapterPosition--;
            }
        } else if (adapterPosition < adapterPosition2) {
            while (adapterPosition < adapterPosition2) {
                Collections.swap(qrMenuData.getListView().getNList(), adapterPosition, adapterPosition + 1);
                adapterPosition++;
            }
        }
        RecyclerView.Adapter nAdapter = qrMenuData.getListView().getNAdapter();
        if (nAdapter != null) {
            // Positions are read again from the holders; the list swaps alone do not notify the
            // adapter, so this call animates the same from and to move.
            nAdapter.notifyItemMoved(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        }
        // Returning true tells ItemTouchHelper the move was applied, so later drag steps start
        // from the new position.
        return true;
    }
}
