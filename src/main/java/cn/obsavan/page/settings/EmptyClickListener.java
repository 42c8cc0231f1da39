/*
 * Provides one shared click listener; a click reads FvE3DebugView.LEVEL into a local and does
 * nothing else.
 */
package cn.obsavan.page.settings;

import android.view.View;

public final class EmptyClickListener implements View.OnClickListener {
    public static final EmptyClickListener INSTANCE = new EmptyClickListener();

    @Override
    public final void onClick(View view) {
        int i = FvE3DebugView.LEVEL;
    }
}
