/*
 * Passes debounced clicks on the title text to the tool view's common onClick handler.
 */
package cn.obsavan.extend.studio.coder.web_element_tool;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

public final class MkVarElementToolsView_ViewBinding$TtTitleClick extends DebouncingOnClickListener {
    public final MkVarElementToolsView target;

    public MkVarElementToolsView_ViewBinding$TtTitleClick(MkVarElementToolsView mkVarElementToolsView) {
        this.target = mkVarElementToolsView;
    }

    @Override // bindings.ViewClickListener
    public final void doClick(View view) {
        // The title view goes through as is, the same way the other seven listeners pass theirs.
        this.target.onClick(view);
    }
}
