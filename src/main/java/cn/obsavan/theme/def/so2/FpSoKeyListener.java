/*
 * Submits the owning FpSoB when Enter goes down, and the up event does not submit. Returning false
 * leaves the key event unconsumed, so the view still handles it normally.
 */
package cn.obsavan.theme.def.so2;

import android.view.KeyEvent;
import android.view.View;

public final class FpSoKeyListener implements View.OnKeyListener {
    public final FpSoB owner;

    public FpSoKeyListener(FpSoB fpSoB) {
        this.owner = fpSoB;
    }

    @Override
    public final boolean onKey(View view, int i, KeyEvent keyEvent) {
        FpSoB fpSoB = this.owner;
        if (i == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
            fpSoB.submit();
        }
        return false;
    }
}
