/*
 * Sends a click to one of several actions, picked by the kind set at construction, on an object
 * stored untyped and cast per case. Kinds with no case do nothing. Kind 0 is the opposite of
 * EditorActionClick kind 0.
 */
package cn.obsavan.apps.extend.kr.editor;

import android.view.View;
import android.widget.FrameLayout;

import cn.obsavan.apps.extend.mk._theme.menu.QrMenuData;
import cn.obsavan.apps.extend.mk._theme.menu.QvListView;
import cn.obsavan.apps.extend.mk.tools.VarEditCard;
import cn.obsavan.page.settings.FvExtendBatchManager;
import cn.obsavan.page.settings.FvScriptEdit;
import cn.obsavan.page.settings.FvUserDataView;
import cn.obsavan.utils.ViewUtils;

public final class EditorMenuClick implements View.OnClickListener {
    public EditorMenuClick(Object view, int kind){
        this.kind = kind;
        this.view = view;
    }
    public final int kind;
    public final Object view;
    @Override
    public final void onClick(View ev) {
        switch (kind){
            case 0:
                ECodeEditView v= (ECodeEditView) view;
                // The switch into write mode happens only once; after it, the text is rebuilt from
                // the block view with toStr(0), which replaces whatever text was there before.
                if(!v.getE3EditMode2Write()) {
                    v.setE3EditMode2Write(true);
                    v.getCodeEdit().setText( v.getJianView().buildBlock().toStr(0));
                }
                break;
            case 4:
                QrMenuData menuData= (QrMenuData)view;
                QvListView listView = menuData.getListView();
                int index = menuData.getCurLongItemPosition();
                // The bounds check skips removal when no item was long-pressed (-1) or the index
                // is past the end. For example, with 3 items, index 3 is skipped. The position is
                // still reset and the panel is still hidden.
                if (index >= 0 && index < listView.getNList().size()) {
                    listView.getNList().remove(index);
                    listView.re();
                }
                menuData.setCurLongItemPosition(-1);
                FrameLayout actionPanel = menuData.getLongclickMenuView();
                actionPanel.setVisibility(View.GONE);
                break;
            case 5:
                VarEditCard card= (VarEditCard)view;
                // The clicked view itself is passed as the toggle control, and the card's list is
                // the part that expands.
                ViewUtils.toggleExpand(ev, card.getListView());
                break;
            case 9:
                ((FvExtendBatchManager)view).moveSelectedToTop();
                break;
            case 10:
                FvScriptEdit.Companion.saveScript((FvScriptEdit)view,ev);
                break;
            case 12:
                FvUserDataView.onMoreClick((FvUserDataView)view,ev);
                break;
        }
    }
}
