/*
 * Delivers debounced clicks on the btnPatent control to the tool view's shared onClick handler.
 */
package cn.obsavan.extend.studio.coder.web_element_tool;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

public final class MkVarElementToolsView_ViewBinding$BtnPatentClick extends DebouncingOnClickListener {
    public final MkVarElementToolsView target;

    public MkVarElementToolsView_ViewBinding$BtnPatentClick(MkVarElementToolsView mkVarElementToolsView) {
        this.target = mkVarElementToolsView;
    }

    @Override // bindings.ViewClickListener
    public final void doClick(View view) {
        // DebouncingOnClickListener calls doClick only for clicks it lets through, so fast repeats
        // never arrive here.
        this.target.onClick(view);
    }
}
