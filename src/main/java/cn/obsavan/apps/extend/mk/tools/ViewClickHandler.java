/*
 * Routes a view click to one of two actions, chosen by the constructor that was used. The
 * MkSetupFactory constructor sets kind 0, and a click opens the factory's image picker at the
 * clicked view's position. The HomeLayoutSetupView constructor sets kind 1, and a click hands its
 * text view, EON object and value to HomeLayoutSetupView.onSelectClick. The untyped fields mean
 * different things per kind and are cast back in onClick, so their contents must match the kind.
 */
package cn.obsavan.apps.extend.mk.tools;

import android.view.View;
import android.widget.TextView;

import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONObject;
import cn.obsavan.apps.extend.pages.ImagePicker;
import cn.obsavan.page.home.HomeLayoutSetupView;
import cn.obsavan.utils.ViewUtils;

public final class ViewClickHandler implements View.OnClickListener {
    // 0: image select in MkSetupFactory, otherwise a HomeLayoutSetupView click
    public final int kind;
    public final Object owner;
    public final String value;
    public final Object target;
    public final Object extra;

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                {
                    MkSetupFactory factory = (MkSetupFactory) this.owner;
                    String value = this.value;
                    String key = (String) this.target;
                    View targetView = (View) this.extra;
                    ImagePicker picker = factory.getImagePicker();
                    // The picker opens at the clicked view's screen x and y. The callback object
                    // carries the factory, key and target view into the picker's result handling.
                    picker.show(ViewUtils.getX(view), ViewUtils.getY(view), false, value,
                            new MkSetupFactory$addImageSelectView$1$1$1$1(factory, key, targetView));
                    return;
                }
            // Every kind other than 0 lands here, not just 1.
            default:
                HomeLayoutSetupView.onSelectClick((HomeLayoutSetupView) this.owner, (TextView) this.target,
                        (EONObject) this.extra, this.value, view);
                return;
        }
    }

    /**
     * value goes to picker.show unchanged, while key and view are kept only for the picker
     * callback.
     */
    public ViewClickHandler(MkSetupFactory owner, String value, String key, View view) {
        kind = 0;
        this.owner = owner;
        this.value = value;
        this.target = key;
        this.extra = view;
    }

    public ViewClickHandler(HomeLayoutSetupView owner, TextView textView, EONObject eon, String value) {
        kind = 1;
        this.owner = owner;
        this.target = textView;
        this.extra = eon;
        this.value = value;
    }
}
