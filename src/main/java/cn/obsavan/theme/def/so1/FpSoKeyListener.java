/*
 * Submits the owning FpSoA when Enter goes down. Returning false leaves the key event unconsumed,
 * so the view still gets its default handling.
 */
package cn.obsavan.theme.def.so1;

import android.view.KeyEvent;
import android.view.View;

public final class FpSoKeyListener implements View.OnKeyListener {
    public final FpSoA owner;

    public FpSoKeyListener(FpSoA fpSoA) {
        this.owner = fpSoA;
    }

    @Override
    public final boolean onKey(View view, int i, KeyEvent keyEvent) {
        FpSoA fpSoA = this.owner;
        // 66 is KeyEvent.KEYCODE_ENTER
        if (i == 66 && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
            fpSoA.submit();
        }
        return false;
    }
}
