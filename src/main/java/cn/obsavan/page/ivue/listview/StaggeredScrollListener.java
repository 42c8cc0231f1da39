package cn.obsavan.page.ivue.listview;

import androidx.recyclerview.widget.RecyclerView;

import cn.obsavan.toolutils.manager.IStaggeredGridLayoutManager;

import org.jetbrains.annotations.NotNull;

/**
 * Calls invalidateSpanAssignments on every scroll state change, including when scrolling starts, not only when it
 * settles.
 */
public final class StaggeredScrollListener extends RecyclerView.OnScrollListener {

    public final IStaggeredGridLayoutManager layoutManager;

    public StaggeredScrollListener(IStaggeredGridLayoutManager iStaggeredGridLayoutManager) {
        this.layoutManager = iStaggeredGridLayoutManager;
    }

    @Override
    public void onScrollStateChanged(@NotNull RecyclerView recyclerView, int i) {
        this.layoutManager.invalidateSpanAssignments();
    }
}
