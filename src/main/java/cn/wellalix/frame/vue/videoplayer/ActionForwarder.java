/*
 * Forwards list adapter callbacks to a target object fixed at construction. Only item clicks
 * branch on kind: each case casts target to its own page or panel type, and unknown kinds do
 * nothing. Long clicks always go to an FvDownload and child clicks always go to a
 * CodeFormatListView, whatever kind holds. Both fields are final, so one instance keeps a single
 * routing for its whole life.
 */
package cn.wellalix.frame.vue.videoplayer;

import android.view.View;
import android.widget.EditText;

import cn.obsavan.toolutils.listview.ListAdapter;

import cn.wellalix.widget.CodeFormat.CodeFormatListView;
import cn.wellalix.widget.listview.ListItem;
import cn.obsavan.apps.extend.mk._function._bofangqi.VideoPlayerFunction;
import cn.obsavan.apps.extend.mk._manban.XianXingMianBan.QrXianXingMianBan;
import cn.obsavan.apps.extend.mk._theme.touchNav.TouchNavAttrPanel;
import cn.obsavan.page.settings.FvDownload;
import cn.obsavan.page.settings.FvExtend;
import cn.obsavan.page.settings.FvPageInfo;
import cn.obsavan.utils.StringUtils;
import cn.obsavan.utils.DimenUtils;
import cn.obsavan.utils.ViewUtils;
import cn.nr19.u.view.list.list_ed.EdListItem;
import app.list.HighlightState;

import com.tugoubutu.liulanqi.R;

/**
 * Same kind-and-target dispatch pattern as CallbackAdapter, but its kind numbers are its own. The
 * same number selects a different target type here. (R8 had merged ExoPlayer listener, DRM consumer
 * and code-editor shortcut lambdas into this class too; the app never constructs those kinds, so
 * only the list listeners remain.)
 */
public final class ActionForwarder implements ListAdapter.ItemClickListener, ListAdapter.ItemChildClickListener, ListAdapter.ItemLongClickListener {
    /**
     * Selects the onItemClick branch, where 0, 3, 4, 6, 8 and 9 are handled; onItemLongClick and
     * onItemChildClick ignore it.
     */
    public final int kind;

    /**
     * Cast afresh on each callback to the type the running method or branch expects, so a mismatch
     * surfaces as ClassCastException only when that callback fires.
     */
    public final Object target;

    public ActionForwarder(Object obj, int kind) {
        this.kind = kind;
        this.target = obj;
    }

    @Override
    public boolean onItemLongClick(ListAdapter adapter, View view, int position) {
        ((FvDownload) this.target).onDownloadCompleteItemLongClick(view, position);
        // Returns false no matter what the download page did with the long click.
        return false;
    }

    @Override
    public void onItemClick(ListAdapter adapter, View view, int position) {
        // Unlisted kinds do nothing.
        switch (this.kind) {
            case 0:
                VideoPlayerView.handleItemClick((VideoPlayerView) this.target, adapter, view, position);
                return;
            case 3:
                // Looks up the row's value view through the list's adapter; if the adapter is
                // null, or the view is absent or not an EditText, the click does nothing more.
                VideoPlayerFunction function = (VideoPlayerFunction) this.target;
                EdListItem item = function.getListCard().getListView().getList().get(position);
                if (item != null) {
                    item.getName();
                    ListAdapter nAdapter = function.getListCard().getListView().getNAdapter();
                    View valueView = nAdapter != null ? nAdapter.getViewByPosition(position, R.id.value) : null;
                    if (valueView instanceof EditText) {
                        EditText editText = (EditText) valueView;
                        editText.requestFocus();
                        editText.setFocusable(true);
                        // Puts the caret after the last character; for example, text of length 5
                        // gets selection 5.
                        editText.setSelection(editText.getText().length());
                        DimenUtils.hideKeyboard(editText.getContext(), valueView, false);
                        return;
                    }
                    return;
                }
                return;
            case 4:
                QrXianXingMianBan.onChildItemClick((QrXianXingMianBan) this.target, adapter, view, position);
                return;
            case 6:
                TouchNavAttrPanel.onItemClick((TouchNavAttrPanel) this.target, adapter, view, position);
                return;
            case 8:
                FvExtend fvExtend = (FvExtend) this.target;
                // Passes the search list's recorded touch-down X and the row view's Y as the press
                // point, together with the clicked position.
                DimenUtils.hideKeyboard(view.getContext(), view, true);
                float downX = fvExtend.getListSearch().getDownX();
                Number y = ViewUtils.getY(view);
                fvExtend.onItemClick(downX, y.floatValue(), fvExtend.getListSearch(), position);
                return;
            case 9:
                FvPageInfo.Companion.showItemMenu((FvPageInfo) this.target, adapter, view, position);
                return;
        }
    }

    @Override
    public void onItemChildClick(ListAdapter adapter, View view, int position) {
        // Reads target as CodeFormatListView regardless of kind, so any forwarder registered for
        // child clicks must wrap one.
        CodeFormatListView codeFormatListView = (CodeFormatListView) this.target;
        HighlightState node = codeFormatListView.getList().get(position);
        // Child clicks only toggle the node (selected marks an expanded one); they never select it.
        if (node.selected) {
            codeFormatListView.collapse(position);
        } else {
            codeFormatListView.expand(position);
        }
    }

}
