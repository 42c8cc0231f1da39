/*
 * Handles a click in a dialog by giving the dialog, a one-argument callback and a payload to one
 * of two handlers. Each constructor fixes both the type and the payload's class, so the cast in
 * onClick matches what was stored.
 */
package cn.obsavan.apps.utils;

import android.app.Dialog;
import android.view.View;

import com.github.ahmadaghazadeh.editor.widget.CodeEditor;

import java.util.List;

import kotlin.jvm.functions.Function1;

public final class DialogEditClickListener implements View.OnClickListener {
    public final int type;
    public final Dialog dialog;
    public final Object data;
    public final Function1 callback;

    /**
     * Editor form: type 1, and the payload is the CodeEditor, which onClick casts back for the OK
     * handler.
     */
    public DialogEditClickListener(Dialog dialog, Function1 oneArgFunction, CodeEditor codeEditor) {
        this.type = 1;
        this.dialog = dialog;
        this.callback = oneArgFunction;
        this.data = codeEditor;
    }

    /**
     * List form: type 0, and the payload is the list passed to the batch-select handler.
     */
    public DialogEditClickListener(Dialog dialog, List list, Function1 oneArgFunction) {
        this.type = 0;
        this.dialog = dialog;
        this.data = list;
        this.callback = oneArgFunction;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int type = this.type;
        Dialog dialog = this.dialog;
        Function1 oneArgFunction = this.callback;
        switch (type) {
            case 0:
                DiaUtils$listBatchSelectEditer$1$4.selectItemsAndCallback(dialog, (List) this.data, oneArgFunction, view);
                return;
            default:
                Widget$showCodeEditDialog$1$1.onOkClick(dialog, oneArgFunction, (CodeEditor) this.data, view);
                return;
        }
    }
}
