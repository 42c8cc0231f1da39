/*
 * On click, opens the owner's select menu at the clicked view's on-screen position, with value as
 * the current choice. The pick goes to a TouchNavEditTextListener along with the entry, the key
 * 图标, the stored target view, the owner and the position.
 */
package cn.obsavan.apps.extend.mk._theme.touchNav;

import android.view.View;

import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONObject;
import cn.obsavan.apps.extend.pages.TabPage;
import cn.obsavan.utils.ViewUtils;

import kotlin.jvm.internal.Intrinsics;

public final class TouchNavValueClickListener implements View.OnClickListener {
    public final TouchNavView owner;
    public final String value;
    public final EONObject eon;
    public final View view;
    public final int position;

    /**
     * The key argument is not kept; the listener is always given 图标.
     */
    public TouchNavValueClickListener(TouchNavView owner, String value, EONObject eon, String key, View view, int position) {
        this.owner = owner;
        this.value = value;
        this.eon = eon;
        this.view = view;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        TouchNavView owner = this.owner;
        String value = this.value;
        EONObject eon = this.eon;
        View target = this.view;
        int pos = position;
        Intrinsics.checkNotNullParameter(owner, "this$0");
        Intrinsics.checkNotNullParameter(value, "$value");
        Intrinsics.checkNotNullParameter(eon, "$eon");
        Intrinsics.checkNotNullParameter(target, "$view");
        TabPage tabPage = owner.getListener();
        Intrinsics.checkNotNullExpressionValue(view, "it");
        // The menu is placed by the view that was clicked, while the view stored at construction
        // is the one passed on to the listener.
        tabPage.showSelectMenu(ViewUtils.getOnScreenX(view), ViewUtils.getOnScreenY(view), false, value, new TouchNavEditTextListener(eon, "图标", target, owner, pos));
    }
}
