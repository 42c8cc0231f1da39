/*
 * Handles a tap on a menu row. It always hides the long-click menu first. A marker of -1 in the
 * long-item position absorbs this tap and resets the marker to 0. Tapping the row that is already
 * selected while the attribute panel is open closes the panel. Any other tap opens the editor for
 * that row.
 */
package cn.obsavan.apps.extend.mk._theme.menu;

import android.view.View;
import android.widget.FrameLayout;

import cn.obsavan.toolutils.listview.ListAdapter;

public final class QrMenuItemClickListener implements ListAdapter.ItemClickListener {
    public final QrMenuData data;

    public QrMenuItemClickListener(QrMenuData qrMenuData) {
        this.data = qrMenuData;
    }

    @Override
    public final void onItemClick(ListAdapter listAdapter, View view, int position) {
        QrMenuData qrMenuData = this.data;
        FrameLayout longclickMenuView = qrMenuData.getLongclickMenuView();
        if (longclickMenuView != null) {
            longclickMenuView.setVisibility(View.GONE);
        }
        // Only one tap is absorbed, because the marker is set back to 0 before returning.
        if (qrMenuData.getCurLongItemPosition() == -1) {
            qrMenuData.setCurLongItemPosition(0);
            return;
        }
        if (qrMenuData.getFrameAttr().getVisibility() == View.VISIBLE) {
            MenuItemAdapter nAdapter = qrMenuData.getListView().getNAdapter();
            // The panel closes only when the tapped row matches the adapter's selected row.
            // Tapping a different row falls through and switches the editor to that row.
            if (nAdapter != null && nAdapter.selectedPosition == position) {
                qrMenuData.clearAttrPanel();
                return;
            }
        }
        qrMenuData.showItemEditor(position);
    }
}
