/*
 * Click listener keyed by classId: 0 passes the target as a ListView to
 * Widget$showUaSetupDialog$1.showAddDialog, and any other id passes it as a Dialog to
 * Widget$6.onCancelClick. A target of the wrong type fails at the cast.
 */
package cn.obsavan.apps.utils;

import android.app.Dialog;
import android.view.View;

import cn.obsavan.page.ivue.listview.ListView;

public final class DialogClickDispatcher implements View.OnClickListener {
    public final int classId;
    public final Object target;

    public DialogClickDispatcher(Object obj, int i) {
        this.classId = i;
        this.target = obj;
    }

    @Override
    public final void onClick(View view) {
        switch (this.classId) {
            case 0:
                Widget$showUaSetupDialog$1.showAddDialog((ListView) this.target, view);
                return;
            default:
                Widget$6.onCancelClick((Dialog) this.target, view);
                return;
        }
    }
}
