/*
 * Resizes the tiny player window while the user drags, using the pointer position the controller
 * keeps in DX and DY. Each move turns the horizontal distance since the last event into a new
 * width, clamps it between the controller's min width and the callback's max width, and derives
 * the height from the video aspect ratio. It then reports the size to the window-size listener and
 * applies the width with setTinyScreenView.
 */
package cn.obsavan.dkplayer;

import android.view.MotionEvent;
import android.view.View;


import kotlin.jvm.functions.Function2;

/**
 * Drag-to-resize handler for the tiny window. Down records the pointer, marks stretching and
 * suspends auto-hide, up clears both, and move resizes.
 */
public final class TinyScreenTouchListener implements View.OnTouchListener {
    public final DkController controller;

    public TinyScreenTouchListener(DkController controller) {
        this.controller = controller;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        DkController owner = this.controller;
        int action = motionEvent.getAction();
        if (action != MotionEvent.ACTION_DOWN) {
            if (action != MotionEvent.ACTION_UP) {
                if (action == MotionEvent.ACTION_MOVE) {
                    // Dragging right grows the window: with width 400, DX 500 and raw X 550 the
                    // new width is 400 - (500 - 550) = 450, while dragging left by 50 gives 350.
                    int width = owner.getWidth() - ((int) (owner.getDX() - motionEvent.getRawX()));
                    int minWidth = owner.getMinWidth();
                    if (width < minWidth) {
                        width = minWidth;
                    }
                    // The max is checked after the min, so if the max is smaller than the min, the
                    // max wins.
                    if (width > owner.getCallbackListener().getMaxWidth()) {
                        width = owner.getCallbackListener().getMaxWidth();
                    }
                    // The min width doubles as the fallback height while the video width is still
                    // 0.
                    int height = owner.getMinWidth();
                    // A zero video width is skipped to avoid dividing by zero; for a 1920x1080
                    // video and width 400 the height is (1080 / 1920) * 400 = 225.
                    if (owner.getControlWrapper().getVideoSize()[0] != 0) {
                        // keep the video's aspect ratio
                        height = (int) (((double) owner.getControlWrapper().getVideoSize()[1] / owner.getControlWrapper().getVideoSize()[0]) * width);
                    }
                    Function2 binaryAction = owner.getWindowSizeChangeListener();
                    if (binaryAction != null) {
                        binaryAction.invoke(Integer.valueOf(width), Integer.valueOf(height));
                    }
                    // Each move saves the current position, so the next move measures only the new
                    // distance instead of the total since the drag began.
                    owner.setDX(motionEvent.getRawX());
                    owner.setDY(motionEvent.getRawY());
                    owner.setTinyScreenView(width);
                }
            } else {
                owner.setStretching(false);
                owner.getCallbackListener().setAutoHideSuspended(false);
            }
        } else {
            owner.setDX(motionEvent.getRawX());
            owner.setDY(motionEvent.getRawY());
            owner.setStretching(true);
            owner.getCallbackListener().setAutoHideSuspended(true);
        }
        // Returning true consumes DOWN, so the later MOVE and UP events of the gesture keep coming
        // to this listener.
        return true;
    }
}
