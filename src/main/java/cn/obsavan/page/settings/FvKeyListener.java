package cn.obsavan.page.settings;

import android.view.KeyEvent;
import android.view.View;

import cn.obsavan.page.local.LocalVueFrame;

public final class FvKeyListener implements View.OnKeyListener {
    public final int mode;
    public final Object owner;

    public FvKeyListener(LocalVueFrame localVueFrame, int i) {
        this.mode = i;
        this.owner = localVueFrame;
    }

    @Override
    public final boolean onKey(View view, int i, KeyEvent keyEvent) {
        // Every mode expects FvUserDataView (the only constructor, with mode 1). 66 is
        // KeyEvent.KEYCODE_ENTER. The action is not checked, so down and up both trigger.
        switch (this.mode) {
            default: {
                FvUserDataView dataView = (FvUserDataView) this.owner;
                if (i == 66) {
                    // The current page index is reloaded with the typed filter.
                    dataView.loadPage(dataView.getCurPageIndex());
                }
                // Returns false, so the key is not consumed.
                return false;
            }
        }
    }
}
