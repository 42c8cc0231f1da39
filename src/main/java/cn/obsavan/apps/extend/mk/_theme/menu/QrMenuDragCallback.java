package cn.obsavan.apps.extend.mk._theme.menu;

import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.k_2;

import com.bumptech.glide.load.engine.n_2;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class QrMenuDragCallback extends k_2.d_2 {
    public final QrMenuData data;

    public QrMenuDragCallback(QrMenuData qrMenuData) {
        super();
        this.data = qrMenuData;
    }

    @Override
    public void a(@NotNull RecyclerView recyclerView, @NotNull RecyclerView.e0_2 viewHolder) {
        n_2.i(recyclerView, "recyclerView");
        n_2.i(viewHolder, "viewHolder");
        super.a(recyclerView, viewHolder);
    }

    @Override
    public int e(@NotNull RecyclerView recyclerView, @NotNull RecyclerView.e0_2 viewHolder) {
        n_2.i(recyclerView, "recyclerView");
        n_2.i(viewHolder, "viewHolder");
        return k_2.d_2.k(15, 0);
    }

    @Override
    public boolean i() {
        return false;
    }

    @Override
    public void n(@Nullable RecyclerView.e0_2 viewHolder, int actionState) {
    }

    @Override
    public void o(@NotNull RecyclerView.e0_2 viewHolder, int direction) {
        n_2.i(viewHolder, "viewHolder");
    }

    /**
     * Hides the long-click menu, moves the dragged entry to the target position and always returns
     * true.
     */
    @Override
    public boolean m(@NotNull RecyclerView recyclerView, @NotNull RecyclerView.e0_2 viewHolder, @NotNull RecyclerView.e0_2 target) {
        n_2.i(recyclerView, "recyclerView");
        QrMenuData qrMenuData = this.data;
        FrameLayout longclickMenuView = qrMenuData.getLongclickMenuView();
        if (longclickMenuView != null) {
            longclickMenuView.setVisibility(8);
        }
        int adapterPosition = viewHolder.getAdapterPosition();
        int adapterPosition2 = target.getAdapterPosition();
        // Adjacent positions need a single swap.
        if (Math.abs(adapterPosition - adapterPosition2) == 1) {
            Collections.swap(qrMenuData.getListView().getNList(), adapterPosition, adapterPosition2);
        } else if (adapterPosition > adapterPosition2) {
            // Stepwise swaps shift the entries in between by one and keep their order. Moving 4 to
            // 1 swaps (4,3), (3,2), (2,1). Equal positions change nothing.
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
        // The positions are read again from the holders after the list has changed.
        RecyclerView.Adapter nAdapter = qrMenuData.getListView().getNAdapter();
        if (nAdapter != null) {
            nAdapter.a.c(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        }
        return true;
    }
}
