package cn.wellalix.frame.vue.videoplayer;

import android.view.View;

import cn.obsavan.toolutils.listview.ListAdapter;
import analytics.PlaybackAnalyticsListener;

import com.google.android.exoplayer2.util.ListenerSet;

/**
 * Unlike the other forwarders, kind does not select a branch. It is passed on as the long-click
 * argument, and as the suppression reason for analytics events. target must be a VideoPlayerView
 * for long clicks and an EventInfo for invoke.
 */
public final class SuppressionForwarder implements ListAdapter.ItemLongClickListener, ListenerSet.Event {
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

    @Override
    public void invoke(Object obj) {
        PlaybackAnalyticsListener.EventInfo eventInfo = (PlaybackAnalyticsListener.EventInfo) this.target;
        ((PlaybackAnalyticsListener) obj).onPlaybackSuppressionReasonChanged(eventInfo, this.kind);
    }
}
