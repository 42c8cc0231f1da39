/*
 * Forwards a click, along with three stored objects, to one of two handlers chosen by type, and
 * casts the objects to the classes that handler needs.
 */
package cn.obsavan.apps.utils;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import cn.obsavan.page.ivue.listview.ListView;
import cn.obsavan.utils.UDialog;

import kotlin.jvm.functions.Function1;

/**
 * The fields are untyped and type decides the casts. Type 0 expects Activity, EditText and Dialog;
 * any other type expects TouchDismissDialog, ListView and Function1.
 */
public final class MultiArgClickListener implements View.OnClickListener {
    public final int type;
    public final Object owner;
    public final Object view;
    public final Object extra;

    /**
     * The second argument is typed View here but kept as Object. It must be an EditText for type 0
     * and a ListView for other types, or the cast in onClick throws.
     */
    public MultiArgClickListener(Object owner, View view, Object extra, int type) {
        this.type = type;
        this.owner = owner;
        this.view = view;
        this.extra = extra;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int type = this.type;
        // Read into a local because the onClick parameter named view shadows the field.
        Object targetView = this.view;
        Object owner = this.owner;
        Object extra = this.extra;
        switch (type) {
            case 0:
                Widget$editHomeItem$1$1.cancelClick((Activity) owner, (EditText) targetView, (Dialog) extra, view);
                return;
            default:
                Widget$showMulSelList$1$3.confirmSelection((UDialog.TouchDismissDialog) owner, (ListView) targetView, (Function1) extra, view);
                return;
        }
    }
}
