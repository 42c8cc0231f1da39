/*
 * Click listener that forwards a TouchDismissDialog, a one-argument callback and a container view
 * to a handler chosen by classId. Id 0 calls Widget$showCodeEditer$1$1.onBackClick with the
 * container cast to CodeEditor. Any other id calls Widget$3.onConfirmClick with it cast to
 * TreeFileList. The constructor accepts any ViewGroup, so the caller must supply the subtype its
 * id expects.
 */
package cn.obsavan.apps.utils;

import android.view.View;
import android.view.ViewGroup;

import kotlin.jvm.functions.Function1;

import cn.obsavan.apps.extend.ev.codeer.CodeEditor;
import cn.obsavan.page.ivue.listview.treelist.TreeFileList;
import cn.obsavan.utils.UDialog;

public final class ViewClickListener implements View.OnClickListener {
    public final int classId;
    public final UDialog.TouchDismissDialog dialog;
    public final Function1 listener;
    public final Object container;

    public ViewClickListener(UDialog.TouchDismissDialog touchDismissDialog, Function1 oneArgFunction, ViewGroup viewGroup, int i) {
        this.classId = i;
        this.dialog = touchDismissDialog;
        this.listener = oneArgFunction;
        this.container = viewGroup;
    }

    @Override
    public final void onClick(View view) {
        switch (this.classId) {
            case 0:
                Widget$showCodeEditer$1$1.onBackClick(this.dialog, this.listener, (CodeEditor) this.container, view);
                return;
            default:
                Widget$3.onConfirmClick(this.dialog, this.listener, (TreeFileList) this.container, view);
                return;
        }
    }
}
