/*
 * Routes a confirm click from a cache-clear dialog to the handler of the page that opened it,
 * passing on the dialog, activity, anchor view and host page.
 */
package cn.obsavan.page.settings;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

public final class DialogClickListener implements View.OnClickListener {
    // 0: UI settings page, otherwise the setup page
    public final int type;
    public final Dialog dialog;
    public final Activity activity;
    public final View anchorView;
    /**
     * Held as Object and cast only on click, so the host must be a UiSettingsPage when type is 0
     * and a SetupPage otherwise, or the cast throws ClassCastException.
     */
    public final Object host;

    public DialogClickListener(Dialog dialog, Activity activity, View anchorView, TitleFrame host, int type) {
        this.type = type;
        this.dialog = dialog;
        this.activity = activity;
        this.anchorView = anchorView;
        this.host = host;
    }

    @Override
    public final void onClick(View view) {
        switch (type) {
            case 0:
                cn.obsavan.page.fv.CacheClearDialogSetup.Companion.onClearConfirmed(this.dialog, this.activity, this.anchorView, (UiSettingsPage) this.host, view);
                return;
            default:
                CacheClearDialogAction.onEnterClick(this.dialog, this.activity, this.anchorView, (SetupPage) this.host, view);
                return;
        }
    }
}
