/*
 * Forwards debounced clicks on the type button to the shared onClick handler of the tool view.
 */
package cn.obsavan.extend.studio.coder.web_element_tool;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

public final class MkVarElementToolsView_ViewBinding$BtnTypeClick extends DebouncingOnClickListener {
    public final MkVarElementToolsView target;

    public MkVarElementToolsView_ViewBinding$BtnTypeClick(MkVarElementToolsView mkVarElementToolsView) {
        this.target = mkVarElementToolsView;
    }

    @Override // bindings.ViewClickListener
    public final void doClick(View view) {
        // The base class shares one debounce flag across all its listeners, so a click here
        // briefly blocks the other controls too.
        this.target.onClick(view);
    }
}
