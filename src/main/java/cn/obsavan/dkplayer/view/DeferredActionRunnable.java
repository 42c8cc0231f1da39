/*
 * Runnable that performs one of two actions chosen by the id given at construction, casting target
 * and argument to match that action. Id 0 sets a SetupView's info text to a string. Id 1 focuses a
 * view and asks the input method manager, found through the given Context, to show the soft
 * keyboard for it. Other ids do nothing.
 */
package cn.obsavan.dkplayer.view;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;


public final class DeferredActionRunnable implements Runnable {

    public DeferredActionRunnable(Object object, Object param, int id) {
        type=id;
        this.target=object;
        this.argument=param;
    }

    public final int type;
    public final Object target;
    public final Object argument;

    @Override
    public final void run() {
        // The id must match the types of target and argument, or the casts below throw
        // ClassCastException.
        switch (type) {
            case 0:
            {
                SetupView setupView = (SetupView) target;
                String str = (String) argument;
                int i = SetupView.FLAG;
                setupView.infoText.setText(str);
            }
            break;
            case 1:
            {
                View view = (View) target;
                Context context = (Context) argument;
                view.requestFocus();
                view.requestFocusFromTouch();
                // Flag 1 passed to showSoftInput is InputMethodManager.SHOW_IMPLICIT.
                Object systemService = context.getSystemService("input_method");
                ((InputMethodManager) systemService).showSoftInput(view, 1);
            }
            break;
        }
    }
}
