package cn.obsavan.apps.extend.kr.editor;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import cn.obsavan.apps.extend.kr.editor.jian.selectdialog.JianObjSelectView;
import cn.obsavan.apps.extend.evlayout.EvrOverlayPanel;
import cn.obsavan.apps.extend.mk._ev.EvCardView;
import cn.obsavan.apps.extend.mk._manban.TabMainBan.QrTabMianBan;
import cn.obsavan.apps.extend.mk._shuju.LieBiao.QvPuTongLieBiao;
import cn.obsavan.apps.extend.mk._theme.menu.QrMenuData;
import cn.obsavan.apps.extend.mk.tools.KrCardFun;
import cn.obsavan.dkplayer.DkController;
import cn.obsavan.page.settings.FvExtend;
import cn.obsavan.page.settings.FvExtendBatchManager;
import cn.obsavan.page.settings.FvScriptEdit;
import cn.obsavan.page.settings.FvUserDataView;
import cn.obsavan.page.ivue.BottomDialogFragment;
import cn.obsavan.page.local.LocalVueFrame;
import cn.obsavan.utils.DimenUtils;
import cn.obsavan.utils.ViewUtils;

import com.ailiwean.core.view.style1.ScanLightView;
import com.blankj.utilcode.util.c0_2;
import com.tugoubutu.liulanqi.R;

/**
 * Click listener shared by several views; {@code kind} selects the action.
 */
public final class EditorActionClick implements View.OnClickListener{
    /**
     * view must have the type cast in the case for kind. A mismatch only fails, with
     * ClassCastException, when the view is clicked.
     */
    public EditorActionClick(Object view, int kind){
        this.kind = kind;
        this.view = view;
    }

    public final int kind;
    public final Object view;
    @Override
    public final void onClick(View ev) {
        switch (kind){
            case 0:
                // Leaves write mode and rebuilds the jian data from the typed code. It does
                // nothing if the view is not in write mode. EditorMenuClick kind 0 does the
                // reverse.
                ECodeEditView v= (ECodeEditView) view;
                if(v.e3EditMode2Write){
                    v.setE3EditMode2Write(false);
                    v.setJianData( v.getCodeEdit().getText());
                }
                break;
            case 1:
                JianObjSelectView j= (JianObjSelectView)view;
                // The keyboard is hidden even when there is no listener to complete.
                DimenUtils.hideKeyboard(j.getContext(),j,true);
                if(j.listener!=null)
                    j.listener.complete();
                break;
            case 2:
                View root= (View) view;
                ViewUtils.toggleExpand(root.findViewById(R.id.btnHide), root.findViewById(R.id.attrView));
                break;
            case 3:
                FrameLayout overlay= (EvrOverlayPanel) view;
                overlay.setVisibility(View.GONE);
                break;
            case 4:
                EvCardView.openEvLayout((EvCardView) view,ev);
                break;
            case 5:
                QrTabMianBan.onTabButtonClick((QrTabMianBan)view,ev);
                break;
            case 6:
                QvPuTongLieBiao.showJumpDialog((QvPuTongLieBiao)view,ev);
                break;
            case 7:
                QrMenuData menuData= (QrMenuData)view;
                // Clears the selection and hides the action panel without removing anything.
                // EditorMenuClick kind 4 removes the item first.
                menuData.selectedIndex = -1;
                FrameLayout actionPanel = menuData.actionPanel;
                actionPanel.setVisibility(View.GONE);
                break;
            case 8:
                KrCardFun cardFun= (KrCardFun)view;
                ViewUtils.toggleExpand(ev, cardFun.bodyView);
                break;
            case 9:
                DkController ctr=(DkController)view;
                Activity activity= tc.c_2.e(ctr.getContext());
                Activity fullScreenActivity= tc.c_2.e(ctr.getContext());
                // Full screen is always exited first. The relaunch below then needs tinyScreen,
                // dkplayer.fullScreen and c0_2.g.f all set.
                ctr.exitFullScreen(fullScreenActivity);
                if(ctr.tinyScreen&& ctr.dkplayer.fullScreen) {
                    if(c0_2.g.f) {
                        Intent intent = new Intent(activity, activity.getClass());
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(intent);
                    }
                }
                break;
            case 10:
                ((FvExtend)view).setSearchMode(false);
                break;
            case 11:
                ((FvExtendBatchManager)view).setAllChecked(true);
                break;
            case 12:
                LocalVueFrame scriptEdit= (FvScriptEdit)view;
                scriptEdit.openUrl("https://help.example/62.html");
                break;
            case 13:
                FvUserDataView userData= (FvUserDataView)view;
                // The query is cleared before the reload, so the current page loads without a
                // filter.
                userData.searchInput.setText("");
                userData.loadPage(userData.getCurPageIndex());
                DimenUtils.hideKeyboard(userData.searchInput.getContext(), userData.searchInput, true);
                break;
            case 14:
                ((BottomDialogFragment)view).i();
                break;
            default:
                // Every kind above 14 lands here and must come with a ScanLightView.
                ScanLightView.a((ScanLightView)view,ev);
                break;
        }
    }
}
