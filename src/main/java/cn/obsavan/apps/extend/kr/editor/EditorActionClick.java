/*
 * Sends a click to one of several actions on an object stored as a plain Object. The kind fixed at
 * construction picks both the action and the type the object is cast to, so a kind paired with the
 * wrong object throws ClassCastException only when the click happens. A kind with no matching case
 * does nothing, because the switch has no default.
 */
package cn.obsavan.apps.extend.kr.editor;

import android.view.View;
import android.widget.FrameLayout;

import cn.obsavan.apps.extend.mk._theme.menu.QrMenuData;
import cn.obsavan.page.settings.FvExtend;
import cn.obsavan.page.settings.FvExtendBatchManager;
import cn.obsavan.page.settings.FvScriptEdit;
import cn.obsavan.page.settings.FvUserDataView;
import cn.obsavan.page.local.LocalVueFrame;
import cn.obsavan.utils.DimenUtils;
import cn.obsavan.utils.ViewUtils;

import com.tugoubutu.liulanqi.R;

/**
 * Click listener shared by several views; {@code kind} selects the action.
 */
public final class EditorActionClick implements View.OnClickListener{
    public EditorActionClick(Object view, int kind){
        this.kind = kind;
        this.view = view;
    }

    public final int kind;
    public final Object view;
    @Override
    public final void onClick(View ev) {
        // Kinds 0, 2, 3, 7 and 10 to 13 are handled here, and every other kind is ignored.
        switch (kind){
            case 0:
                ECodeEditView v= (ECodeEditView) view;
                // This only leaves write mode; if the view is already out of write mode the click
                // does nothing. EditorMenuClick kind 0 does the reverse switch.
                if(v.getE3EditMode2Write()){
                    v.setE3EditMode2Write(false);
                    // The text typed in write mode is handed to setJianData, so edits made as
                    // plain text are carried over into the other mode.
                    v.setJianData( v.getCodeEdit().getText());
                }
                break;
            case 2:
                View root= (View) view;
                // The toggle button and the panel it expands are found by id under the stored root
                // view, not under the clicked view.
                ViewUtils.toggleExpand(root.findViewById(R.id.btnHide), root.findViewById(R.id.attrView));
                break;
            case 3:
                View overlay= (View) view;
                overlay.setVisibility(View.GONE);
                break;
            case 7:
                QrMenuData menuData= (QrMenuData)view;
                // The long-press position is reset to -1 so that no item stays marked as selected
                // after the panel hides.
                menuData.setCurLongItemPosition(-1);
                FrameLayout actionPanel = menuData.getLongclickMenuView();
                actionPanel.setVisibility(View.GONE);
                break;
            case 10:
                ((FvExtend)view).setSearchMode(false);
                break;
            case 11:
                ((FvExtendBatchManager)view).setSearchMode(true);
                break;
            case 12:
                LocalVueFrame scriptEdit= (FvScriptEdit)view;
                scriptEdit.openUrl("https://help.example/62.html");
                break;
            case 13:
                FvUserDataView userData= (FvUserDataView)view;
                userData.searchInput.setText("");
                // The search box is cleared before the reload, so the current page is loaded again
                // without a filter; the keyboard is then hidden from the same input.
                userData.loadPage(userData.getCurPageIndex());
                DimenUtils.hideKeyboard(userData.searchInput.getContext(), userData.searchInput, true);
                break;
        }
    }
}
