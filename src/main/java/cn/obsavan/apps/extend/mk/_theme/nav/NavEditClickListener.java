/*
 * On click, opens a menu at the on-screen position of the stored anchor view with the choices 选择模块
 * and 不设定. The choice goes to an EditerDataItemCallback built from the stored factory, anchor and
 * EONObject.
 */
package cn.obsavan.apps.extend.mk._theme.nav;

import android.view.View;

import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONObject;
import cn.obsavan.apps.extend.mk.tools.MkSetupFactory;
import cn.obsavan.apps.utils.DiaUtils;
import cn.obsavan.utils.ViewUtils;

import kotlin.jvm.internal.Intrinsics;

public final class NavEditClickListener implements View.OnClickListener {
    public final View view;
    public final MkSetupFactory setupFactory;
    public final EONObject eon;

    /**
     * The key argument is not stored; the callback always receives 上滑.
     */
    public NavEditClickListener(View view, MkSetupFactory factory, EONObject eon, String key) {
        this.view = view;
        this.setupFactory = factory;
        this.eon = eon;
    }

    @Override
    public final void onClick(View view) {
        // The clicked view is not used; the menu is placed from the anchor given at construction.
        View anchor = this.view;
        MkSetupFactory factory = this.setupFactory;
        EONObject eon = this.eon;
        Intrinsics.checkNotNullParameter(anchor, "$view");
        Intrinsics.checkNotNullParameter(factory, "$this_apply");
        Intrinsics.checkNotNullParameter(eon, "$eon");
        DiaUtils.INSTANCE.showMenu(ViewUtils.getOnScreenX(anchor), ViewUtils.getOnScreenY(anchor), new EditerDataItemCallback(factory, anchor, eon, "上滑"), "选择模块", "不设定");
    }
}
