/*
 * On click, opens the owner's item menu to edit the code stored under 操作 in one button's
 * EONObject. The result goes to a TouchNavEditResultListener for the same target view, entry,
 * owner and index.
 */
package cn.obsavan.apps.extend.mk._theme.touchNav;

import android.view.View;

import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONObject;
import cn.obsavan.apps.extend.eon.eonobj.EonE3;
import cn.obsavan.apps.extend.kr.editor.CodeEditResult;

import kotlin.jvm.internal.Intrinsics;

public final class TouchNavEditClickListener implements View.OnClickListener {
    public final EONObject eon;
    public final TouchNavView owner;
    public final View view;
    public final int index;

    /**
     * The key argument is not stored; the result listener is always given 操作.
     */
    public TouchNavEditClickListener(EONObject eon, String key, TouchNavView owner, View view, int index) {
        this.eon = eon;
        this.owner = owner;
        this.view = view;
        this.index = index;
    }

    @Override
    public final void onClick(View view) {
        EONObject eon = this.eon;
        TouchNavView owner = this.owner;
        View target = this.view;
        int index = this.index;
        Intrinsics.checkNotNullParameter(eon, "$eon");
        Intrinsics.checkNotNullParameter(owner, "this$0");
        Intrinsics.checkNotNullParameter(target, "$view");
        // Starts with -1 and empty code; only an EonE3 value under 操作 pre-fills the editor, so a
        // missing or other value opens it empty.
        CodeEditResult codeEditResult = new CodeEditResult(-1, "");
        Object obj = eon.get("操作");
        if (obj instanceof EonE3) {
            codeEditResult.setCode(((EonE3) obj).getValue());
        }
        owner.getListener().showItemMenu(codeEditResult, null, new TouchNavEditResultListener(target, eon, "操作", owner, index));
    }
}
