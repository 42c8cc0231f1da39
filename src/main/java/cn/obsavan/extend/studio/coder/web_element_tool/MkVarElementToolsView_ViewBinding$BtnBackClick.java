/*
 * Forwards debounced clicks on the back button to the tool view's shared onClick handler.
 */
package cn.obsavan.extend.studio.coder.web_element_tool;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

public final class MkVarElementToolsView_ViewBinding$BtnBackClick extends DebouncingOnClickListener {
    public final MkVarElementToolsView target;

    public MkVarElementToolsView_ViewBinding$BtnBackClick(MkVarElementToolsView mkVarElementToolsView) {
        this.target = mkVarElementToolsView;
    }

    @Override // bindings.ViewClickListener
    public final void doClick(View view) {
        // Passes the clicked view itself, since all eight listeners call this same method.
        this.target.onClick(view);
    }
}
