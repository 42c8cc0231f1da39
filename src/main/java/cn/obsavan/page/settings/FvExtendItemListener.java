/*
 * Forwards item clicks and child-button clicks from a list to FvExtend, passing the list's
 * recorded touch X, the clicked view's Y, the list and the position.
 */
package cn.obsavan.page.settings;

import android.view.View;

import cn.obsavan.toolutils.listview.ListAdapter;

import cn.obsavan.page.ivue.listview.ListView;
import cn.obsavan.utils.ViewUtils;

import com.tugoubutu.liulanqi.R;

public final class FvExtendItemListener implements ListAdapter.ItemChildClickListener, ListAdapter.ItemClickListener {
    public final FvExtend extend;
    public final ListView listView;

    public FvExtendItemListener(FvExtend fvExtend, ListView listView) {
        this.extend = fvExtend;
        this.listView = listView;
    }

    @Override
    public void onItemClick(ListAdapter listAdapter, View view, int i) {
        FvExtend extend = this.extend;
        ListView listView = this.listView;
        float downX = listView.getDownX();
        // ViewUtils.getY returns a Number, which is converted to float for FvExtend.
        Number number = ViewUtils.getY(view);
        extend.onItemClick(downX, number.floatValue(), listView, i);
    }

    @Override
    public void onItemChildClick(ListAdapter listAdapter, View view, int i) {
        FvExtend extend = this.extend;
        ListView listView = this.listView;
        // Only a child with id R.id.button opens the long-click action; clicks on other child
        // views are ignored.
        if (view.getId() == R.id.button) {
            float downX = listView.getDownX();
            Number number = ViewUtils.getY(view);
            extend.onLongClick(downX, number.floatValue(), listView, i);
        }
    }
}
