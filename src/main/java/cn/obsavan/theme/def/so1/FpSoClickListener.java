package cn.obsavan.theme.def.so1;

import android.app.Dialog;
import android.view.View;

// kind selects the click action: 0 handles a dialog button, any other value clears the input.
public final class FpSoClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public FpSoClickListener(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                // target must be a Dialog for kind 0 and an FpSoA for any other kind, or the cast
                // throws.
                FpSoEngineListView$showAllEngineView$1.onDialogButtonClick((Dialog) this.target, view);
                return;
            default:
                FpSoA fpSoA = (FpSoA) this.target;
                // Setting null text empties the input field.
                fpSoA.getInput().setText(null);
                return;
        }
    }
}
