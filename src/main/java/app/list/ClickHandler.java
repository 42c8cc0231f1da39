/*
 * Runs one of several UI actions when a view is clicked, picked by the actionId fixed at
 * construction. onClick casts target to whatever type that id needs, so pairing an id with a
 * target of another type throws ClassCastException only when the click arrives. Ids with no case,
 * such as 2, 4, 5, 8 or anything above 14, do nothing. DeferredAction installs an instance with id
 * 0 as a TextView's own click listener.
 */
package app.list;

import android.view.View;
import android.widget.TextView;

import cn.obsavan.apps.App;
import cn.obsavan.apps.extend.ev.E3V;
import cn.obsavan.apps.extend.kr.editor.ECodeEditView;
import cn.obsavan.apps.extend.evlayout.EvLayoutView;
import cn.obsavan.apps.utils.DiaUtils;
import cn.obsavan.ativitity.BookmarkEditorActivity;
import cn.obsavan.ativitity.QrEvLayoutActivity;
import cn.obsavan.page.settings.AdFilterPage;
import cn.obsavan.page.settings.FvE2Debug;
import cn.obsavan.page.settings.FvE2DebugCoderVue;
import cn.obsavan.page.settings.FvE3Help;
import cn.obsavan.page.settings.FvExtendBatchManager;
import cn.obsavan.page.settings.FvWebCode;
import cn.obsavan.utils.DimenUtils;
import cn.obsavan.utils.ViewUtils;

import com.tugoubutu.liulanqi.R;

import kotlin.jvm.functions.Function1;

// Click listener whose action is chosen by actionId.
public final class ClickHandler implements View.OnClickListener {
    /**
     * Picks the switch branch in onClick. It is final, so one instance runs the same action on
     * every click.
     */
    public final int actionId;
    /**
     * Object the action works on; its required type depends on actionId, e.g. a TextView for 0 and
     * an EvLayoutView for 3.
     */
    public final Object target;

    public ClickHandler(Object target, int actionId) {
        this.actionId = actionId;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        int action = actionId;
        switch (action) {
            // Clears focus and turns selection off on the target TextView. When DeferredAction
            // sets this up, target and clicked view are the same TextView.
            case 0: {
                TextView textView = (TextView) target;
                textView.clearFocus();
                textView.setTextIsSelectable(false);
                break;
            }
            case 1: {
                ECodeEditView codeEditView = (ECodeEditView) target;
                // GONE, so the editor leaves the layout; then the soft keyboard is hidden for its
                // code field.
                codeEditView.setVisibility(View.GONE);
                DimenUtils.hideInput(codeEditView.getCodeEdit(), true);
                break;
            }
            // The mask is flipped first, so the check below reads the new state. Turning it on
            // sets setEditer2Sel(true) on the current edit object, if there is one, and tints the
            // clicked view with the select color. Turning it off restores the text color and
            // clears that flag.
            case 3: {
                EvLayoutView layoutView = (EvLayoutView) target;
                layoutView.setShowMask(!layoutView.getShowMask());
                if (layoutView.getShowMask()) {
                    E3V evView = layoutView.getCurEditObj();
                    if (evView != null) {
                        evView.setEditer2Sel(true);
                    }
                    ViewUtils.setColor(view, App.Companion.getColor(R.color.select));
                } else {
                    ViewUtils.setColor(view, App.Companion.getColor(R.color.text));
                    E3V evView = layoutView.getCurEditObj();
                    if (evView != null) {
                        evView.setEditer2Sel(false);
                    }
                }
                break;
            }
            // Cases 6 and 7 close the activity given as target, ignoring the clicked view.
            case 6:
                ((BookmarkEditorActivity) target).finish();
                break;
            case 7:
                ((QrEvLayoutActivity) target).finish();
                break;
            case 9:
                ((FvE2Debug) target).onStartClick(view);
                break;
            case 10: {
                FvE2DebugCoderVue vue = (FvE2DebugCoderVue) target;
                // Only TextView clicks are handled; any other view does nothing. A label whose
                // text equals R.string.帮助 opens a message with R.string.提示_源码查看器帮助. Any other
                // label passes the vue's code text as a String to its callback, and nothing
                // happens if the callback is null.
                if (view instanceof TextView) {
                    CharSequence text = ((TextView) view).getText();
                    if (text.equals(App.Companion.getString(R.string.帮助))) {
                        DiaUtils.showMessage(App.Companion.getString(R.string.提示_源码查看器帮助));
                    } else {
                        Function1 onRun = vue.getCallback();
                        if (onRun != null) {
                            onRun.invoke(String.valueOf(vue.getTtCode().getText()));
                        }
                    }
                }
                break;
            }
            // Turns search mode off on the help page.
            case 11:
                ((FvE3Help) target).setSearchMode(false);
                break;
            // Cases 9, 12, 13 and 14 forward the clicked view along with the target, unlike 6, 7
            // and 11.
            case 12:
                ((FvExtendBatchManager) target).onShareClick(view);
                break;
            case 13:
                AdFilterPage.showMoreMenu((AdFilterPage) target, view);
                break;
            case 14:
                FvWebCode.Companion.handleClick((FvWebCode) target, view);
                break;
        }
    }
}
