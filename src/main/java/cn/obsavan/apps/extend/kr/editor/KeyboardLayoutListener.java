/*
 * Keeps a toolbar of height offset pinned to the bottom of the editor frame, and keeps the text
 * field's bottom margin clear of it, by re-laying them out on every global layout pass in which
 * the frame's height has changed.
 */
package cn.obsavan.apps.extend.kr.editor;

import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.MultiAutoCompleteTextView;

public final class KeyboardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final ETextCodeEditView editView;
    public final int offset;
    public final FrameLayout.LayoutParams txtParams;
public KeyboardLayoutListener(ETextCodeEditView v,int i,FrameLayout.LayoutParams lp){
    editView=v;
    offset=i;
    txtParams=lp;
}
    @Override
    public final void onGlobalLayout() {// re-lays out the toolbar and editor when the frame height changes
        ETextCodeEditView editView=this.editView;
        int offset=this.offset;
        FrameLayout.LayoutParams paramsTxtprocessor=this.txtParams;
        FrameLayout frame = editView.frame;
        int height = frame.getHeight();
        // Comparing with lastHeight makes passes with an unchanged height do nothing. This matters
        // because setting layout params here causes further layout passes.
        if (editView.lastHeight != height) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, offset);
            // With a frame height of 1200 and an offset of 100, the toolbar's top margin is 1100,
            // so it fills the range 1100 to 1200, and the text gets a bottom margin of 100.
            params.setMargins(0, height - offset, 0, 0);
            ViewGroup toolbar = editView.toolbar;
            toolbar.setLayoutParams(params);
            paramsTxtprocessor.setMargins(0, 0, 0, offset);
            MultiAutoCompleteTextView editText = editView.editText;
            editText.setLayoutParams(paramsTxtprocessor);
            editView.lastHeight = height;
        }
    }

}
