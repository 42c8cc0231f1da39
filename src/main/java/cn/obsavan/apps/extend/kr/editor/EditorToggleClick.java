/*
 * Sends a click to one of several actions on an untyped object, picked by the kind fixed at
 * construction. Unlike the other click classes here, any unlisted kind falls through to the
 * default, which casts the object to WebScriptFrame. Kind 0 closes the code editor and sends its
 * content back through a one-shot listener.
 */
package cn.obsavan.apps.extend.kr.editor;

import android.view.View;

import cn.obsavan.apps.extend.evlayout.EvLayoutView;
import cn.obsavan.apps.extend.kr.mk_card.KrCardAttr;
import cn.obsavan.apps.extend.mk._theme.touchNav.TouchNavView;
import cn.obsavan.page.settings.FvE2DebugCoderVue;
import cn.obsavan.page.settings.FvExtendShop;
import cn.obsavan.page.settings.FvImages;
import cn.obsavan.page.settings.WebScriptFrame;
import cn.obsavan.utils.DimenUtils;
import cn.obsavan.utils.ViewUtils;

import com.tugoubutu.liulanqi.R;

import kotlin.jvm.functions.Function1;

/**
 * Click listener shared by several views; {@code kind} selects the action.
 */
public final class EditorToggleClick implements View.OnClickListener{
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
                // The result's index is the current code type, and its code is taken from
                // whichever editor form is showing. If the block view's scroll container is
                // visible, the code is rebuilt from the blocks; otherwise the raw text is used.
                CodeEditResult result = new CodeEditResult();
                result.index = v.getCurCodeType();
                result.setCode(v.getJianViewScroll().getVisibility() == View.VISIBLE ? v.getJianView().buildBlock().toStr(0)
                        : String.valueOf(v.getCodeEdit().getText()));
                Function1 onResult = v.getCoderListener();
                if (onResult != null) {
                    onResult.invoke(result);
                }
                // The listener is cleared after one call, so closing the editor again later does
                // not send a result to a stale callback.
                v.setCoderListener(null);
                DimenUtils.hideKeyboardFor(v.getCodeEdit(), true);
                break;
            case 1:
                EvLayoutView obj= (EvLayoutView) view;
                obj.getAttrView().setVisibility(obj.getAttrView().getVisibility()==View.VISIBLE?View.GONE:View.VISIBLE);
                break;
            case 2:
                KrCardAttr cardAttr= (KrCardAttr)view;
                ViewUtils.toggleExpand(ev,cardAttr.getFrameAttr());
                break;
            case 5:
                TouchNavView.Companion.onSlotClick((TouchNavView)view,ev);
                break;
            case 6:
                // For this kind the stored object is itself the callback, and it receives the
                // clicked view's child with id value. That child is null if the clicked view has
                // none.
                Function1 listener= (Function1) view;
                View valueView= ev.findViewById(R.id.value);
                listener.invoke(valueView);
                break;
            case 9:
                FvE2DebugCoderVue coderVue= (FvE2DebugCoderVue)view;
                Function1 callback=coderVue.getCallback();
                // The callback gets null as its argument and is skipped when it is not set.
                if(callback!=null)
                    callback.invoke(null);
                break;
            case 10:
                FvExtendShop.CheckUpView.onReloadClick((FvExtendShop.CheckUpView)view,ev);
                break;
            case 11:
                FvImages.downloadSelected((FvImages)view,ev);
                break;
            // Kinds 3, 4, 7 and 8, and any other value, end up here, so the stored object must be
            // a WebScriptFrame for them.
            default:
                WebScriptFrame.showCreateMenu((WebScriptFrame)view,ev);
                break;
        }
    }
}
