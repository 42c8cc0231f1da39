/*
 * Leaves search mode on the batch manager view model when the enter key reaches the view this
 * listener is attached to, without consuming the key.
 */
package cn.obsavan.page.settings;

import android.view.KeyEvent;
import android.view.View;

public final class BatchManagerKeyListener implements View.OnKeyListener {
    public final FvExtendBatchManager viewModel;

    @Override
    public final boolean onKey(View view, int i, KeyEvent keyEvent) {
        FvExtendBatchManager fVar = this.viewModel;
        // 66: enter key
        if (i == 66) {
            fVar.setSearchMode(false);
        }
        // Returning false leaves the key unconsumed, so the view's own key handling still runs.
        return false;
    }

    public BatchManagerKeyListener(FvExtendBatchManager fVar) {
        this.viewModel = fVar;
    }
}
