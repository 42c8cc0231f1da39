/*
 * Adapts an MKEditHost for the layout editor by handing most dialog and editor calls to the
 * interface's default implementations. It supplies its own edit context, and it reports that it
 * has no result holder and no card host. The text-input and point-input overrides do no work of
 * their own beyond a null check.
 */
package cn.obsavan.apps.extend.evlayout;

import cn.obsavan.apps.extend.mk.ClassAttr;

import cn.obsavan.apps.extend.pages.TabPage;
import cn.obsavan.apps.extend.kr.editor.CodeEditResult;
import cn.obsavan.apps.extend.kr.editor.jian.JianEditViewContext;
import cn.obsavan.apps.extend.kr.editor.jian.selectdialog.JianObjectSelectDialog;
import cn.obsavan.apps.extend.mk.MkListener;
import cn.obsavan.apps.extend.mk.MKEditHost;


import kotlin.jvm.functions.Function1;

import kotlin.Unit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class EvLayoutListener implements MKEditHost {

    @Override
    @NotNull
    public JianEditViewContext getEditContext() {
        // A new HostEditContext is built around this host on every call, so callers get a fresh
        // context object each time rather than a shared one.
        return new MkListener.HostEditContext(this);
    }

    @Override
    @NotNull
    public JianObjectSelectDialog createSelectDialog() {
        // Delegating to the interface default keeps the dialog, choice and editor behaviour
        // identical to any other MKEditHost that does not override these.
        return MKEditHost.super.createSelectDialog();
    }

    @Override
    public void showChoice(float x, float y, @NotNull Function1<? super String, Unit> callback) {
        MKEditHost.super.showChoice(x, y, callback);
    }

    @Override
    public void showTextInputAt(float x, float y, @NotNull String def, @NotNull Function1<? super String, Unit> callback) {
        // Throws NullPointerException with message "def" when the default text is null, matching
        // the @NotNull contract.
        java.util.Objects.requireNonNull(def, "def");
    }

    @Override
    public void showPointInput(float x, float y, @NotNull Function1<? super String, Unit> callback) {
    }

    @Override
    public void showTextInput(float x, float y, @NotNull String def, @NotNull Function1<? super String, Unit> callback) {
    }

    @Override
    @Nullable
    public ClassAttr getResultHolder() {
        // Callers must handle null here, since this host never supplies a ClassAttr to receive
        // results.
        return null;
    }

    @Override
    @Nullable
    public TabPage getCardHost() {
        // No tab page hosts this listener, so the card host is always null.
        return null;
    }

    @Override
    public void showEditor(@NotNull CodeEditResult r, @Nullable ClassAttr item, @NotNull Function1<? super CodeEditResult, Unit> callback) {
        MKEditHost.super.showEditor(r, item, callback);
    }

    @Override
    public void showEditorFor(@NotNull String text, @Nullable ClassAttr hostClass, @NotNull Function1<? super CodeEditResult, Unit> callback) {
        MKEditHost.super.showEditorFor(text, hostClass, callback);
    }
}
