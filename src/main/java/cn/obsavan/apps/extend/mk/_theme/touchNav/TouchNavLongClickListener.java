/*
 * On long click, offers 上移 and 下移 anchored at the pressed view. The choice goes to a
 * TouchNavStyleMoveListener together with the pressed view, the owner and the button list.
 */
package cn.obsavan.apps.extend.mk._theme.touchNav;

import android.content.Context;
import android.view.View;

import cn.obsavan.apps.utils.DiaUtils;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class TouchNavLongClickListener implements View.OnLongClickListener {
    public final TouchNavView owner;
    /**
     * Passed through unchanged to the move listener.
     */
    public final List btns;

    public TouchNavLongClickListener(TouchNavView owner, List btns) {
        this.owner = owner;
        this.btns = btns;
    }

    @Override
    public final boolean onLongClick(View view) {
        TouchNavView owner = this.owner;
        List list = this.btns;
        Intrinsics.checkNotNullParameter(owner, "this$0");
        Intrinsics.checkNotNullParameter(list, "$btns");
        int index = 1;
        while (true) {
            if (index >= 6) {
                break;
            }
            Context context = owner.getContext();
            Intrinsics.checkNotNullExpressionValue(context, "context");
            String str = "v" + index;
            Intrinsics.checkNotNullParameter(str, "name");
            int identifier = context.getResources().getIdentifier(str, "id", context.getPackageName());
            View found = view.findViewById(identifier);
            if (found != null) {
                break;
            }
            index++;
        }
        DiaUtils instance = DiaUtils.INSTANCE;
        Intrinsics.checkNotNullExpressionValue(view, "view");
        instance.showViewChoice(view, new TouchNavStyleMoveListener(view, owner, list), "上移", "下移");
        // Returning true marks the long press as consumed, so the view does not also fire its
        // click.
        return true;
    }
}
