/*
 * Hands debounced clicks on the select button to the tool view's common onClick method.
 */
package cn.obsavan.extend.studio.coder.web_element_tool;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

public final class MkVarElementToolsView_ViewBinding$BtnSelectClick extends DebouncingOnClickListener {
    public final MkVarElementToolsView target;

    public MkVarElementToolsView_ViewBinding$BtnSelectClick(MkVarElementToolsView mkVarElementToolsView) {
        // The target is set once here and never replaced, since the field is final.
        this.target = mkVarElementToolsView;
    }

    @Override // bindings.ViewClickListener
    public final void doClick(View view) {
        this.target.onClick(view);
    }
}
