package cn.obsavan.apps.extend.mk._shuju.LieBiao;

import android.view.View;

import cn.obsavan.apps.extend.script.app.LocalScope;
import cn.obsavan.apps.extend.script.app.ScriptFunction;

import cn.obsavan.apps.extend.mk.data.LieBiao.QvPuTongLieBiao;
import cn.obsavan.toolutils.listview.ListAdapter;

/**
 * A list row tapped runs the module's 点击表项 function (owner, scope, function). A mismatched
 * construction fails with ClassCastException only when the callback runs.
 */
public final class ListEventForwarder implements ListAdapter.ItemClickListener {
    public final Object owner;
    public final Object item;
    public final Object info;

    public ListEventForwarder(Object owner, Object item, Object info) {
        this.owner = owner;
        this.item = item;
        this.info = info;
    }

    @Override
    public void onItemClick(ListAdapter listAdapter, View view, int position) {
        QvPuTongLieBiao.handleItemClick((QvPuTongLieBiao) this.owner, (LocalScope) this.item, (ScriptFunction) this.info, listAdapter, view, position);
    }
}
