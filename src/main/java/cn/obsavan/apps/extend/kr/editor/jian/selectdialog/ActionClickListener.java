package cn.obsavan.apps.extend.kr.editor.jian.selectdialog;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import cn.obsavan.apps.extend.kr.mk_card.ListCard;
import cn.obsavan.apps.extend.mk._manban.XianXingMianBan.QrXianXingMianBan;
import cn.obsavan.apps.extend.mk._manban.biaoqianji.QvBiaoQianKuai;
import cn.obsavan.apps.extend.mk._manban.sousuo.QrSouSuoMianBan;
import cn.obsavan.dkplayer.view.ErrorView;
import cn.obsavan.page.ivue.FileSelector;
import cn.obsavan.page.web.element_hide.ElementHideView;
import cn.obsavan.toolutils.listview.ListRow;
import cn.obsavan.utils.ViewUtils;

import com.blankj.utilcode.util.z_2;
import com.bumptech.glide.load.engine.n_2;

import cn.obsavan.page.idia.BaseDialog;

import kotlin.jvm.functions.Function1;

import java.util.Objects;

/**
 * 按钮点击监听，根据 kind 分派到对应的处理
 */
public final class ActionClickListener implements View.OnClickListener {
    /**
     * kind picks the branch in onClick. target must have the type that branch casts to, or the
     * click throws ClassCastException.
     */
    public final int kind;
    public final Object target;

    public ActionClickListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(android.view.View v) {
        switch(this.kind) {
            case 0:
                // Adds a blank row. get() leaves it out until the row has a name and a ScriptNode
                // value.
                JianVarEditList it = (JianVarEditList) this.target;

                n_2.i(it, "$eoneditView");

                ListRow row = new ListRow();

                it.items.add(row);

                it.re();
                return;
            case 1:
                ListCard ths1 = (ListCard) this.target;
                n_2.i(ths1, "this$0");
                ViewUtils.handleListClick(v, ths1.getListView());
                return;
            case 2:
                QrXianXingMianBan ths2 = (QrXianXingMianBan) this.target;
                QrXianXingMianBan.onAddChildClick(ths2, v);
                return;
            case 3:
                View it2 = (View) this.target;
                QvBiaoQianKuai.onChildClick(it2, v);
                return;
            case 4:
                QrSouSuoMianBan ths = (QrSouSuoMianBan) this.target;
                QrSouSuoMianBan.showBtnAddDialog(ths, v);
                return;
            case 5:
                ErrorView errorView = (ErrorView) this.target;
                n_2.i(errorView, "this$0");
                // 8 is View.GONE. The error view is hidden first, and then the optional callback
                // runs with the clicked view.
                errorView.setVisibility(8);
                Function1 callback = errorView.clickListener;
                if (callback != null) {
                    n_2.h(v, "it");
                    callback.invoke(v);
                }
                return;
            case 6:
                FileSelector ths4 = (FileSelector) this.target;
                n_2.i(ths4, "this$0");
                ths4.dialog.dismiss();
                return;
            case 7:
                ElementHideView ths5 = (ElementHideView) this.target;
                n_2.i(ths5, "this$0");
                ths5.listener.onSubmit(ths5.ttElement.getText().toString());
                return;
            case 8:
                com.google.android.material.bottomsheet.b_2 ths6 = (BaseDialog) this.target;
                n_2.i(ths6, "this$0");
                ths6.i();
                return;
            // Any unlisted kind treats target as an EditText and brings up the soft keyboard for
            // it.
            default:
                EditText editText = (EditText) target;
                // A null target fails here with this message, before any focus change.
                Objects.requireNonNull(editText, "Argument 'view' of type View (#0 out of 1, zero-based) is marked by @androidx.annotation.NonNull but got null for it");

                InputMethodManager inputManager =
                        (InputMethodManager) z_2.a().getSystemService(Context.INPUT_METHOD_SERVICE);
                // When no InputMethodManager is available, focus is not requested either.
                if (inputManager != null) {
                    //开启输入框的焦点
                    editText.setFocusable(true);
                    editText.setFocusableInTouchMode(true);
                    // Focus is requested before showSoftInput, because the input method only
                    // serves the focused view.
                    editText.requestFocus();
                    //显示虚拟键盘
                    inputManager.showSoftInput(editText, 0, new com.blankj.utilcode.util.l_2(new Handler()));
                    //切换虚拟键盘的显示状态
                    inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                }
        }
    }
}
