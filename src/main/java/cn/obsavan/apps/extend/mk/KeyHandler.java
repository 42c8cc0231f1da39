/*
 * Routes key presses from a text field to one of two owners, chosen by type. Type 0 treats the
 * owner as an MKView and runs its search with the field's text on Enter. Any other type treats it
 * as an FvExtend and turns its search mode off on Enter.
 */
package cn.obsavan.apps.extend.mk;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import cn.obsavan.page.settings.FvExtend;

import kotlin.jvm.internal.Intrinsics;

public final class KeyHandler implements View.OnKeyListener {
    /**
     * Picks the branch in onKey: 0 expects an MKView owner, any other value an FvExtend owner.
     */
    public final int type;
    public final Object owner;

    public KeyHandler(FrameLayout owner, int type) {
        this.type = type;
        this.owner = owner;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        switch (this.type) {
            case 0:
                // Enter searches for the text typed in the view that heard the key.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    ((MKView) this.owner).onSearch(((EditText) view).getText().toString());
                }
                // Returning false leaves the key event unconsumed, so the view's own handling
                // still runs.
                return false;
            default:
                // This cast throws ClassCastException when the owner does not match the type
                // given.
                FvExtend fvExtend = (FvExtend) this.owner;
                int sort = FvExtend.DEFAULT_SORT;
                Intrinsics.checkNotNullParameter(fvExtend, "this$0");
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    fvExtend.setSearchMode(false);
                }
                return false;
        }
    }
}
