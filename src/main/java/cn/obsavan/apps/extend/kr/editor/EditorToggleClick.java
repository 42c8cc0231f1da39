package cn.obsavan.apps.extend.kr.editor;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import cn.obsavan.apps.extend.evlayout.EvLayoutView;
import cn.obsavan.apps.extend.kr.mk_card.KrCardAttr;
import cn.obsavan.apps.extend.mk.MKView;
import cn.obsavan.apps.extend.mk._theme.nav.QrNavLayout;
import cn.obsavan.apps.extend.mk._theme.touchNav.TouchNavView;
import cn.obsavan.dkplayer.DkController;
import cn.obsavan.page.settings.FvE2Debug;
import cn.obsavan.page.settings.FvE2DebugCoder;
import cn.obsavan.page.settings.FvExtendShop;
import cn.obsavan.page.settings.FvImages;
import cn.obsavan.page.settings.WebScriptFrame;
import cn.obsavan.page.web.element_hide.ElementHideView;
import cn.obsavan.theme.def.BottomCaiDan;
import cn.obsavan.utils.DimenUtils;
import cn.obsavan.utils.ViewUtils;

import com.blankj.utilcode.util.c0_2;
import com.tugoubutu.liulanqi.R;

import ua.l_2;

/**
 * Click listener shared by several views; {@code kind} selects the action.
 */
public final class EditorToggleClick implements View.OnClickListener{
    /**
     * view must have the type cast in the case for kind, otherwise the click throws
     * ClassCastException.
     */
    public EditorToggleClick(Object view, int kind){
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
                v.setVisibility(View.GONE);
                CodeEditResult result = new CodeEditResult();
                result.index = v.editIndex;
                // The code comes from whichever editor is visible: the jian tree when its scroll
                // view is visible, otherwise the raw text.
                result.setCode(v.getJianViewScroll().getVisibility() == View.VISIBLE ? v.getJianView().getRootNode().toStr(0)
                        : String.valueOf(v.getCodeEdit().getText()));
                l_2 onResult = v.onResult;
                if (onResult != null) {
                    onResult.invoke(result);
                }
                // The callback is dropped after one call, so a repeated close click cannot deliver
                // the result twice.
                v.onResult = null;
                DimenUtils.hideKeyboardFor(v.getCodeEdit(), true);
                break;
            case 1:
                EvLayoutView obj= (EvLayoutView) view;
                // Only VISIBLE counts as shown. INVISIBLE and GONE both switch to VISIBLE.
                obj.panelFrame.setVisibility(obj.panelFrame.getVisibility()==View.VISIBLE?View.GONE:View.VISIBLE);
                break;
            case 2:
                KrCardAttr cardAttr= (KrCardAttr)view;
                ViewUtils.toggleExpand(ev,cardAttr.getFrameAttr());
                break;
            case 3:
                MKView.onLogClick((MKView) view,ev);
                break;
            case 4:
                QrNavLayout.showAddMenu((QrNavLayout) view,ev);
                break;
            case 5:
                TouchNavView.onSlotClick((TouchNavView)view,ev);
                break;
            case 6:
                l_2 listener= (l_2) view;
                // Here view is the listener itself. findViewById returns null when the clicked
                // view has no R.id.value child, and that null is passed on.
                View valueView= ev.findViewById(R.id.value);
                listener.invoke(valueView);
                break;
            case 7:
                DkController ctr=(DkController)view;
                // The flag is flipped first, so the branches below test the new state.
                ctr.setTinyScreen(!ctr.tinyScreen);
                if(ctr.tinyScreen){
                    // Full screen is left before entering tiny mode, and only when the player is
                    // in full screen.
                    if(ctr.dkplayer.fullScreen) {
                        Activity activity = tc.c_2.e(ctr.getContext());
                        ctr.exitFullScreen(activity);
                    }
                    ctr.callbackListener.dispatchPlayerMode(12);
                }else{
                    ctr.onPlayerModeChanged( ctr.dkplayer.getCurrentPlayerState());
                    Activity activity= tc.c_2.e(ctr.getContext());
                    if(c0_2.g.f) {
                        Intent intent = new Intent(activity, activity.getClass());
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(intent);
                    }
                }
                break;
            case 8:
                FvE2Debug.onNetButtonClick((FvE2Debug)view,ev);
                break;
            case 9:
                FvE2DebugCoder.Vue coderVue= (FvE2DebugCoder.Vue)view;
                l_2 callback=coderVue.callback;
                // The callback receives null rather than a value, and nothing happens when no
                // callback is set.
                if(callback!=null)
                    callback.invoke(null);
                break;
            case 10:
                FvExtendShop.CheckUpView.onReloadClick((FvExtendShop.CheckUpView)view,ev);
                break;
            case 11:
                FvImages.downloadSelected((FvImages)view,ev);
                break;
            case 12:
                WebScriptFrame.showCreateMenu((WebScriptFrame)view,ev);
                break;
            case 13:
                ElementHideView.onEditClick((ElementHideView)view,ev);
                break;
            default:
                ((BottomCaiDan)view).i();
                break;
        }
    }
}
