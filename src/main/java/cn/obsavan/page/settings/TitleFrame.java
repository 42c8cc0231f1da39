/*
 * Serves as a base page with a header title, optional header buttons and a content frame. The
 * constructor inflates the layout returned by the overridable getLayout and then looks up the
 * title view and the frame, which the layout must contain because their getters throw when they
 * are unset. The header buttons may be absent and then stay null. setView swaps the frame's
 * content, and setIsDialog adjusts the header height and either hides the status bar or sets the
 * frame's bottom padding.
 */
package cn.obsavan.page.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.obsavan.apps.App;
import cn.obsavan.apps.conf.AppConfigUtils;
import cn.obsavan.page.local.LocalVueFrame;

import kotlin.jvm.internal.Intrinsics;
import com.tugoubutu.liulanqi.R;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TitleFrame extends LocalVueFrame {

    public TextView mName;
    public ViewGroup frame;

    @Override
    public void setIsDialog(boolean isDialog) {
        super.setIsDialog(isDialog);
        // When there is no headView, the method returns after the superclass call and makes no
        // header or padding changes.
        View view = findViewById(R.id.headView);
        if (view == null) {
            return;
        }
        if(isDialog) {
            // In dialog mode the header uses the diaHead height and the statebar view is hidden if
            // it exists.
            view.getLayoutParams().height = App.companion.getDimensionPx(R.dimen.diaHead);

            View statebar = findViewById(R.id.statebar);
            if (statebar != null) {
                statebar.setVisibility(GONE);
            }
        }else{
            // Outside dialog mode the header height changes and the statebar visibility is left as
            // it is.
            view.getLayoutParams().height = App.companion.getDimensionPx(R.dimen.headHeight);

            // In full screen the frame gets bottom padding equal to navHeight; otherwise the
            // padding is set to zero, which also removes padding set by an earlier call.
            if (AppConfigUtils.INSTANCE.getFullScreen()) {
                getMFrame().setPadding(0, 0, 0, (int) getContext().getResources().getDimension(R.dimen.navHeight));
            } else {
                getMFrame().setPadding(0, 0, 0, 0);
            }

        }
    }

    @NotNull
    public final ViewGroup getMFrame() {
        ViewGroup frame = this.frame;
        if (frame != null) {
            return frame;
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("mFrame");
            throw null;
        }
    }

    public final void setMFrame(@NotNull ViewGroup frame) {
        Intrinsics.checkNotNullParameter(frame, "<set-?>");
        this.frame = frame;
    }

    @NotNull
    public final TextView getMName() {
        TextView name = this.mName;
        if (name != null) {
            return name;
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("mName");
            throw null;
        }
    }

    public final void setMName(@NotNull TextView mName) {
        Intrinsics.checkNotNullParameter(mName, "<set-?>");
        this.mName = mName;
    }

    @Nullable
    public View btn1, btn2, btnFrame;

    public TitleFrame(@NotNull Context ctx, @Nullable AttributeSet attrs) {
        super(ctx, attrs);
        // getLayout is called from the constructor, so a subclass override runs before the
        // subclass's own fields are initialized and must not depend on them.
        View.inflate(ctx, this.getLayout() , this);

        View found = this.findViewById(R.id.ttName);
        Intrinsics.checkNotNullExpressionValue(found, "findViewById(R.id.ttName)");
        this.setMName((TextView)found);

        found = this.findViewById(R.id.frame);
        Intrinsics.checkNotNullExpressionValue(found, "findViewById(R.id.frame)");
        this.setMFrame((ViewGroup)found);

        // Each of these may be null when the inflated layout lacks the id.
        btn1 = findViewById(R.id.headBtn1);
        btn2 = findViewById(R.id.headBtn2);
        btnFrame = findViewById(R.id.headBtnFrame);
    }

    public int getLayout(){
        return R.layout.f_lp_a;
    }

    public final void setName(@Nullable String name) {
        this.getMName().setText(name);
    }

    /**
     * Replaces any existing content. The child fills the frame.
     */
    public final void setView(@NotNull View v) {
        Intrinsics.checkNotNullParameter(v, "v");
        this.getMFrame().removeAllViews();
        this.getMFrame().addView(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public final void setBtn1(@Nullable View btn1) {
        this.btn1 = btn1;
    }

    public final void setBtn2(@Nullable View btn2) {
        this.btn2 = btn2;
    }

    public final void setBtnFrame(@Nullable View btnFrame) {
        this.btnFrame = btnFrame;
    }

    @Nullable
    public final View getBtn1() {
        return this.btn1;
    }

    @Nullable
    public final View getBtn2() {
        return this.btn2;
    }

    @Nullable
    public final View getBtnFrame() {
        return this.btnFrame;
    }

    public final void setBtnFrameVisible(boolean visible) {
        View btnFrame = this.btnFrame;
        if (btnFrame != null) {
            // 0 is View.VISIBLE and 8 is View.GONE; a missing button frame is ignored.
            btnFrame.setVisibility(visible ? 0 : 8);
        }

    }
}
