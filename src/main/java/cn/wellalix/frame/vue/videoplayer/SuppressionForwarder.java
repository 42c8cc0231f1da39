package cn.wellalix.frame.vue.videoplayer;

import android.view.View;

import cn.obsavan.toolutils.listview.ListAdapter;

/**
 * Unlike the other forwarders, kind does not select a branch. It is passed on as the long-click
 * argument (the source index of the episode list). target must be a VideoPlayerView. (R8 had
 * merged an ExoPlayer analytics lambda into this class too; the app never constructs it, so only
 * the long-click listener remains.)
 */
public final class SuppressionForwarder implements ListAdapter.ItemLongClickListener {
    public final Object target;

    public final int kind;

    public SuppressionForwarder(Object obj, int kind) {
        this.target = obj;
        this.kind = kind;
    }

    @Override
    public boolean onItemLongClick(ListAdapter adapter, View view, int position) {
        return VideoPlayerView.onItemLongClick((VideoPlayerView) this.target, this.kind, adapter, view, position);
    }
}
