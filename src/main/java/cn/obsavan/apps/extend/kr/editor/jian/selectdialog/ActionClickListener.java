/*
 * Routes a button click by kind. Kind 2 forwards the click to the add-child handler of a
 * QrXianXingMianBan. Every other kind treats the target as an EditText, makes it focusable and
 * focused, and then asks the input method service to show the soft keyboard for it.
 */
package cn.obsavan.apps.extend.kr.editor.jian.selectdialog;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import android.os.ResultReceiver;

import cn.obsavan.apps.extend.mk._manban.XianXingMianBan.QrXianXingMianBan;

import com.blankj.utilcode.util.Utils;

import java.util.Objects;

/**
 * 按钮点击监听，根据 kind 分派到对应的处理
 */
public final class ActionClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public ActionClickListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(android.view.View v) {
        switch(this.kind) {
            case 2:
                QrXianXingMianBan ths2 = (QrXianXingMianBan) this.target;
                // The clicked view is passed through unchanged to the panel's static add-child
                // handler.
                QrXianXingMianBan.onAddChildClick(ths2, v);
                return;
            default:
                // The default case covers every kind except 2, so the target must then be an
                // EditText or the cast throws ClassCastException.
                EditText editText = (EditText) target;
                Objects.requireNonNull(editText, "Argument 'view' of type View (#0 out of 1, zero-based) is marked by @androidx.annotation.NonNull but got null for it");

                InputMethodManager inputManager =
                        (InputMethodManager) Utils.getApp().getSystemService(Context.INPUT_METHOD_SERVICE);
                // If the input method service is unavailable, the click has no effect at all.
                if (inputManager != null) {
                    //开启输入框的焦点
                    editText.setFocusable(true);
                    editText.setFocusableInTouchMode(true);
                    // The view must hold focus before showSoftInput, because the keyboard only
                    // attaches to the focused view.
                    editText.requestFocus();
                    //显示虚拟键盘
                    inputManager.showSoftInput(editText, 0, new ResultReceiver(new Handler()));
                    //切换虚拟键盘的显示状态
                    inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                }
        }
    }
}
