/*
 * On Enter in the search field, hides the soft keyboard, drops focus and empties the field.
 */
package cn.obsavan.page.settings;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;

import cn.obsavan.utils.DimenUtils;

public final class FvSearchKeyListener implements View.OnKeyListener {
    public final Context context;
    public final FvChildPageSearch searchPage;

    public FvSearchKeyListener(Context context, FvChildPageSearch fvChildPageSearch) {
        this.context = context;
        this.searchPage = fvChildPageSearch;
    }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        Context context = this.context;
        FvChildPageSearch searchPage = this.searchPage;
        // The action is not checked, so key down and key up both run this.
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            // The finally block clears the text even if hiding the keyboard or clearing focus
            // throws; the exception still propagates.
            try {
                DimenUtils.hideInput(context, searchPage.getTd(), true);
                searchPage.getTd().clearFocus();
            } finally {
                searchPage.getTd().setText("");
            }
        }
        // Returning false leaves the key event unconsumed, so other handlers still get it.
        return false;
    }
}
