package cn.obsavan.apps.extend.mk._theme.touchNav;

import android.content.Context;
import android.view.View;

import cn.obsavan.apps.utils.DiaUtils;

import com.bumptech.glide.load.engine.n_2;

import java.util.List;

/**
 * Long press offers "上移" and "下移" for the pressed view within the btns list.
 */
public final class TouchNavLongClickListener implements View.OnLongClickListener {
    public final TouchNavView owner;
    public final List btns;

    public TouchNavLongClickListener(TouchNavView owner, List btns) {
        this.owner = owner;
        this.btns = btns;
    }

    @Override
    public final boolean onLongClick(View view) {
        TouchNavView owner = this.owner;
        List list = this.btns;
        n_2.i(owner, "this$0");
        n_2.i(list, "$btns");
        int index = 1;
        while (true) {
            if (index >= 6) {
                break;
            }
            Context context = owner.getContext();
            n_2.h(context, "context");
            String str = "v" + index;
            n_2.i(str, "name");
            int identifier = context.getResources().getIdentifier(str, "id", context.getPackageName());
            View found = view.findViewById(identifier);
            if (found != null) {
                break;
            }
            index++;
        }
        DiaUtils instance = DiaUtils.INSTANCE;
        n_2.h(view, "view");
        instance.showViewChoice(view, new QrTouchNavData$setStyle$2$1(view, owner, list), "上移", "下移");
        // Returning true consumes the long press, so a normal click does not also fire.
        return true;
    }
}
