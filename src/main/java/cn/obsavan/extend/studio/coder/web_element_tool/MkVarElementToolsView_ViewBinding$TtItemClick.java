/*
 * Sends debounced clicks on the item name text to the tool view's shared onClick method.
 */
package cn.obsavan.extend.studio.coder.web_element_tool;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

public final class MkVarElementToolsView_ViewBinding$TtItemClick extends DebouncingOnClickListener {
    public final MkVarElementToolsView target;

    public MkVarElementToolsView_ViewBinding$TtItemClick(MkVarElementToolsView mkVarElementToolsView) {
        this.target = mkVarElementToolsView;
    }

    @Override // bindings.ViewClickListener
    public final void doClick(View view) {
        // This same text view is also stored in the target's ttItemName field by the binding
        // constructor.
        this.target.onClick(view);
    }
}
