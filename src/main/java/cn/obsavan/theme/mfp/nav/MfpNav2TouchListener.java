/*
 * Maps a drag over a touched view to one of five slots in an MfpNav2View, then opens the
 * configured value for that slot when the finger lifts. Each move works out the vertical distance
 * (event Y plus offsetY) and the screen X, shows the view once the drag is long enough, and stores
 * a slot in the view's sel. Release hides the view, passes the matching getV1 to getV5 value to
 * FunUtils.open and resets sel.
 */
package cn.obsavan.theme.mfp.nav;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import cn.obsavan.apps.utils.FunUtils;
import cn.obsavan.utils.DimenUtils;

import org.jetbrains.annotations.NotNull;

public final class MfpNav2TouchListener implements View.OnTouchListener {
    /**
     * Added to the event's view-relative Y, so distances are measured from a shifted origin; only
     * the magnitude of the sum is used.
     */
    public final float offsetY;

    // one tenth of the given width; the touch zones are measured in these units
    public final float unitWidth;

    @NotNull
    public final MfpNav2View view;

    public MfpNav2TouchListener(@NotNull Context context, @NotNull MfpNav2View view, float width, float offsetY) {
        this.view = view;
        this.offsetY = offsetY;
        this.unitWidth = width / 10;
    }

    @Override
    public boolean onTouch(@NotNull View touchedView, @NotNull MotionEvent motionEvent) {
        int action = motionEvent.getAction();
        if (!(action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP)) {
            if (action == MotionEvent.ACTION_MOVE) {
                float rawX = motionEvent.getRawX();
                float dy = motionEvent.getY() + this.offsetY;
                // While the view is GONE, it becomes VISIBLE only after the drag passes 30
                // dp. Shorter moves select nothing.
                if (this.view.getVisibility() == View.GONE) {
                    if (Math.abs(dy) > DimenUtils.dp2px(30)) {
                        this.view.setVisibility(View.VISIBLE);
                    }
                }
                if (this.view.getVisibility() != View.GONE) {
                    float absDy = Math.abs(dy);
                    float unit = this.unitWidth;
                    // Zones are tested in order, so the first match wins where they overlap. With
                    // width 1000 (unit 100), rawX 250 at 45 dp picks 1. The same rawX at 60 dp
                    // fails 1's upper bound and picks 2. rawX 500 needs more than 65 dp to pick 3.
                    if (rawX < unit * 3 && absDy > DimenUtils.dp2px(10) && absDy < DimenUtils.dp2px(55)) {
                        this.view.setSel(1);
                    } else if (rawX > 2 * unit && rawX < 4 * unit && absDy > DimenUtils.dp2px(40)) {
                        this.view.setSel(2);
                    } else if (rawX > 4 * unit && rawX < 6 * unit && absDy > DimenUtils.dp2px(65)) {
                        this.view.setSel(3);
                    } else if (rawX > 6 * unit && rawX < 9 * unit && absDy > DimenUtils.dp2px(40)) {
                        this.view.setSel(4);
                    } else if (rawX <= 7 * unit || absDy <= DimenUtils.dp2px(10) || absDy >= DimenUtils.dp2px(55)) {
                        this.view.setSel(0);
                    } else {
                        this.view.setSel(5);
                    }
                }
            } else if (action == MotionEvent.ACTION_CANCEL) {
                // ACTION_CANCEL: hide the view and clear sel without opening anything.
                this.view.setVisibility(View.GONE);
                this.view.setSel(0);
            }
        } else if (action == MotionEvent.ACTION_DOWN) {
            motionEvent.getRawX();
            motionEvent.getRawY();
        } else if (action == MotionEvent.ACTION_UP) {
            this.view.setVisibility(View.GONE);
            // Release acts on whatever sel the last move left; the reset afterwards starts the
            // next gesture from 0.
            int sel = this.view.getSel();
            if (sel != 0) {
                if (sel == 1) {
                    FunUtils.INSTANCE.open(this.view.getConfigs().getV1());
                } else if (sel == 2) {
                    FunUtils.INSTANCE.open(this.view.getConfigs().getV2());
                } else if (sel == 3) {
                    FunUtils.INSTANCE.open(this.view.getConfigs().getV3());
                } else if (sel == 4) {
                    FunUtils.INSTANCE.open(this.view.getConfigs().getV4());
                } else if (sel == 5) {
                    FunUtils.INSTANCE.open(this.view.getConfigs().getV5());
                }
            }
            this.view.setSel(0);
        }
        // Returning false leaves every event unconsumed, so the touched view's own handling still
        // runs.
        return false;
    }
}
