package cn.obsavan.apps.extend.mk._shuju.LieBiao;

import android.graphics.Point;
import android.view.View;

import cn.obsavan.page.ivue.listview.ListView;

import com.google.android.exoplayer2.n_2;
import com.google.android.exoplayer2.r_2;
import com.google.android.exoplayer2.util.ListenerSet;
import com.google.android.exoplayer2.util.Util;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Ordering;

import java.util.List;

import cn.obsavan.toolutils.listview.ListAdapter;
import analytics.AnalyticsListener;
import decoder.DecoderCounters;
import kotlin.jvm.functions.Function0;
import source.TrackGroup;
import text.CueGroup;
import trackselection.DefaultTrackSelector;

public final class ListEventRouter implements ListAdapter.ItemClickListener, ListenerSet.Event, DefaultTrackSelector.TrackInfo.Factory {
    public final Object payload;
    public final Object target;
    public final int type;

    public ListEventRouter(Object obj, Object obj2, int type) {
        this.type = type;
        this.target = obj;
        this.payload = obj2;
    }

    /**
     * target must be the Parameters and payload an int array of group supports indexed by
     * groupIndex.
     */
    @Override
    public List create(int groupIndex, TrackGroup trackGroup, int[] formatSupport) {
        DefaultTrackSelector.Parameters parameters = (DefaultTrackSelector.Parameters) this.target;
        int[] groupSupports = (int[]) this.payload;
        Ordering<Integer> ordering = DefaultTrackSelector.ORDERING;
        int groupSupport = groupSupports[groupIndex];
        int viewportWidth = parameters.viewportWidth;
        int viewportHeight = parameters.viewportHeight;
        boolean orientationMayChange = parameters.viewportOrientationMayChange;
        // Smallest pixel count among formats that still cover the viewport (2% tolerance)
        int maxPixels = Integer.MAX_VALUE;
        if (viewportWidth != Integer.MAX_VALUE && viewportHeight != Integer.MAX_VALUE) {
            for (int index = 0; index < trackGroup.length; index++) {
                n_2 format = trackGroup.formats[index];
                int width = format.w;
                int height;
                if (width > 0 && (height = format.x) > 0) {
                    // When rotation is allowed and the format's orientation differs from the
                    // viewport's, the viewport is swapped before fitting.
                    boolean swap = orientationMayChange && width > height != viewportWidth > viewportHeight;
                    int maxWidth = swap ? viewportHeight : viewportWidth;
                    int maxHeight = swap ? viewportWidth : viewportHeight;
                    Point point;
                    // Decides whether width or height limits the fit. For 1920x1080 in 1280x720,
                    // both products are 1382400, so the point is (1280, ceil(1080*1280/1920)) =
                    // (1280, 720).
                    if (width * maxHeight >= height * maxWidth) {
                        point = new Point(maxWidth, Util.ceilDivide(height * maxWidth, width));
                    } else {
                        point = new Point(Util.ceilDivide(width * maxHeight, height), maxHeight);
                    }
                    int formatWidth = format.w;
                    int formatHeight = format.x;
                    int pixels = formatWidth * formatHeight;
                    // With the 2% slack, 1280x720 accepts formats of at least 1254x705 and keeps
                    // the smallest such pixel count.
                    if (formatWidth >= ((int) (point.x * 0.98f)) && formatHeight >= ((int) (point.y * 0.98f)) && pixels < maxPixels) {
                        maxPixels = pixels;
                    }
                }
            }
        }
        ImmutableList.a_2 builder = ImmutableList.builder();
        for (int index = 0; index < trackGroup.length; index++) {
            n_2 format = trackGroup.formats[index];
            int width = format.w;
            int height;
            boolean withinMax = true;
            // A format with an unknown side counts as -1 pixels and is marked outside the limit
            // whenever a limit exists.
            int pixelCount = (width == -1 || (height = format.x) == -1) ? -1 : width * height;
            // If there is no viewport, or no format covers it, maxPixels stays MAX_VALUE and every
            // format is marked within.
            if (maxPixels != Integer.MAX_VALUE && (pixelCount == -1 || pixelCount > maxPixels)) {
                withinMax = false;
            }
            builder.b(new DefaultTrackSelector.VideoTrackInfo(groupIndex, trackGroup, index, parameters, formatSupport[index], groupSupport, withinMax));
        }
        return builder.f();
    }

    /**
     * type selects the event. Any value other than 1, 2 or 3 falls through to onCues.
     */
    @Override
    public void invoke(Object obj) {
        int type = this.type;
        if (type == 1) {
            ((AnalyticsListener) obj).onMediaMetadataChanged((AnalyticsListener.EventTime) this.target, (r_2) this.payload);
            return;
        }
        if (type == 2) {
            AnalyticsListener.EventTime eventTime = (AnalyticsListener.EventTime) this.target;
            DecoderCounters counters = (DecoderCounters) this.payload;
            AnalyticsListener listener = (AnalyticsListener) obj;
            // Both callbacks get the same counters, with audio-disabled first.
            listener.onAudioDisabled(eventTime, counters);
            listener.onDecoderDisabled(eventTime, 1, counters);
            return;
        }
        if (type != 3) {
            ((AnalyticsListener) obj).onCues((AnalyticsListener.EventTime) this.target, (CueGroup) this.payload);
        } else {
            ((AnalyticsListener) obj).onAudioDecoderReleased((AnalyticsListener.EventTime) this.target, (String) this.payload);
        }
    }

    @Override
    public void onItemClick(ListAdapter listAdapter, View view, int position) {
        ListView listView = (ListView) this.target;
        Function0 clickListener = (Function0) this.payload;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(listView, "$lv");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(clickListener, "$clickListener");
        // The selection is set before the action runs, so the action sees the new position.
        listView.setSelected(position);
        clickListener.invoke();
    }
}
