/*
 * One class fills several callback roles, and only fromBundle reads its kind code. fromBundle
 * rebuilds a different Bundleable for each kind from keys in the incoming Bundle. The
 * listener-event, consumer, long-click and range methods behave the same for every kind. The
 * shared static instances cover kinds 0 to 3 and 6 to 8.
 */
package cn.obsavan.ativitity;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import c6.TrackGroup;
import c6.TrackGroupArray;

import com.google.android.exoplayer2.Bundleable;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoTimeoutException;
import com.google.android.exoplayer2.i_2;
import com.google.android.exoplayer2.k_2;
import com.google.android.exoplayer2.q_2;
import com.google.android.exoplayer2.util.Assertions;
import com.google.android.exoplayer2.util.BundleableUtil;
import com.google.android.exoplayer2.util.Consumer;
import com.google.android.exoplayer2.util.FlagSet;
import com.google.android.exoplayer2.util.ListenerSet;
import com.google.android.exoplayer2.w;
import com.google.common.primitives.Ints;

import cn.obsavan.toolutils.listview.ListAdapter;

import java.util.ArrayList;

import u6.TrackSelectionOverride;

import x4.BundleDecoder;

import x5.RangeSource;

public final class BundleFactory implements ListAdapter.ItemLongClickListener, Bundleable.Creator, ListenerSet.Event, Consumer, RangeSource.RangeListener {

    public static final BundleFactory FACTORY_0 = new BundleFactory(0);

    public static final BundleFactory FACTORY_1 = new BundleFactory(1);

    public static final BundleFactory FACTORY_2 = new BundleFactory(2);

    public static final BundleFactory FACTORY_3 = new BundleFactory(3);

    public static final BundleFactory FACTORY_6 = new BundleFactory(6);

    public static final BundleFactory FACTORY_7 = new BundleFactory(7);

    public static final BundleFactory FACTORY_8 = new BundleFactory(8);

    // Selects which object this instance restores from a bundle
    public final int kind;

    /**
     * Any int is accepted; values without a case of their own, such as 2, 6 and 8, take the
     * default branch of fromBundle.
     */
    public BundleFactory(int kind) {
        this.kind = kind;
    }

    @Override // com.google.android.exoplayer2.Bundleable.Creator
    public Bundleable fromBundle(Bundle bundle) {
        int kind = this.kind;
        int index = 0;
        switch (kind) {
            case 1:
                // Each of the three ints falls back to 0 when its key is absent.
                return new i_2(bundle.getInt(i_2.a(0), 0), bundle.getInt(i_2.a(1), 0), bundle.getInt(i_2.a(2), 0));
            case 3:
                q_2.i_2.a_2 requestBuilder = new q_2.i_2.a_2();
                // The builder's three fields come from the keys built from indices 0 to 2 and stay
                // null when a key is missing, since getParcelable, getString and getBundle return
                // null for an absent key.
                requestBuilder.a = (Uri) bundle.getParcelable(q_2.i_2.a(0));
                requestBuilder.b = bundle.getString(q_2.i_2.a(1));
                requestBuilder.c = bundle.getBundle(q_2.i_2.a(2));
                return new q_2.i_2(requestBuilder, null);
            case 4:
                w.b_2 commands = w.b_2.d;
                // Integer.toString(0, 36) is the key "0". With no list, the shared constant is
                // returned; otherwise every listed value is added to a FlagSet in list order.
                ArrayList<Integer> integerArrayList = bundle.getIntegerArrayList(Integer.toString(0, 36));
                if (integerArrayList == null) {
                    return w.b_2.d;
                }
                FlagSet.Builder builder = new FlagSet.Builder();
                while (index < integerArrayList.size()) {
                    builder.add(integerArrayList.get(index).intValue());
                    index++;
                }
                return new w.b_2(builder.build(), null);
            case 7:
                TrackGroupArray emptyArray = TrackGroupArray.EMPTY;
                ArrayList parcelableArrayList = bundle.getParcelableArrayList(Integer.toString(0, 36));
                // A missing list gives a fresh empty TrackGroupArray; otherwise each bundled entry
                // is decoded with TrackGroup.CREATOR and the results are passed in as an array.
                return parcelableArrayList == null ? new TrackGroupArray() : new TrackGroupArray((TrackGroup[]) BundleableUtil.fromBundleList(TrackGroup.CREATOR, parcelableArrayList).toArray(new TrackGroup[0]));
            case 0:
            default:
                // Kind 0 and every unmatched kind land here. Both the group bundle and the track
                // index array are required, and checkNotNull throws if either is absent.
                Bundle groupBundle = Assertions.checkNotNull(bundle.getBundle(TrackSelectionOverride.keyForField(0)));
                TrackGroup group = (TrackGroup) ((BundleDecoder) TrackGroup.CREATOR).fromBundle(groupBundle);
                int[] trackIndices = Assertions.checkNotNull(bundle.getIntArray(TrackSelectionOverride.keyForField(1)));
                return new TrackSelectionOverride(group, Ints.f(trackIndices));
        }
    }

    @Override // com.google.android.exoplayer2.util.ListenerSet.Event
    public void invoke(Object obj) {
        // Calls onPlayerError on the listener it is given, with an unexpected-type
        // ExoPlaybackException wrapping an ExoTimeoutException; the kind field plays no part.
        int staticValue = k_2.g0;
        ((w.d_2) obj).onPlayerError(ExoPlaybackException.createForUnexpected(new ExoTimeoutException(1), 1003));
    }

    @Override // com.google.android.exoplayer2.util.Consumer
    public void accept(Object obj) {
        ((com.google.android.exoplayer2.drm.c_2.a_2) obj).b();
    }

    /**
     * Returns false for every row and every kind.
     */
    @Override // g4.ListAdapter.ItemLongClickListener
    public boolean onItemLongClick(ListAdapter listAdapter, View view, int position) {
        int rootFolderId = BookmarkEditorActivity.ROOT_FOLDER_ID;
        return false;
    }

    /**
     * Returns false whatever the five values are.
     */
    @Override // x5.RangeSource.RangeListener
    public boolean onRangeChanged(int value0, int value1, int value2, int value3, int value4) {
        RangeSource.RangeListener defaultListener = RangeSource.DEFAULT_LISTENER;
        return false;
    }
}
