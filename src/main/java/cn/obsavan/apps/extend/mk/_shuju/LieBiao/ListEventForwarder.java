package cn.obsavan.apps.extend.mk._shuju.LieBiao;

import android.view.View;

import cn.obsavan.apps.extend.script.app.LocalScope;
import cn.obsavan.apps.extend.script.app.ScriptFunction;

import com.google.android.exoplayer2.util.ListenerSet;

import cn.obsavan.toolutils.listview.ListAdapter;
import analytics.AnalyticsListener;
import source.LoadEventInfo;
import source.MediaLoadData;

/**
 * One holder serves two callbacks, and the three fields are cast differently in each. A mismatched
 * construction fails with ClassCastException only when that callback runs.
 */
public final class ListEventForwarder implements ListAdapter.ItemClickListener, ListenerSet.Event {
    public final Object owner;
    public final Object item;
    public final Object info;

    public ListEventForwarder(Object obj, Object obj2, Object obj3) {
        this.owner = obj;
        this.item = obj2;
        this.info = obj3;
    }

    @Override
    public void invoke(Object obj) {
        ((AnalyticsListener) obj).onLoadCompleted((AnalyticsListener.EventTime) this.owner, (LoadEventInfo) this.item, (MediaLoadData) this.info);
    }

    @Override
    public void onItemClick(ListAdapter listAdapter, View view, int position) {
        QvPuTongLieBiao.handleItemClick((QvPuTongLieBiao) this.owner, (LocalScope) this.item, (ScriptFunction) this.info, listAdapter, view, position);
    }
}
