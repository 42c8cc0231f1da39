/*
 * Wires an inflated layout into a MkVarElementToolsView. The constructor looks up each required
 * child by id, casts it to its expected widget class and stores it in a field of the target. It
 * then attaches a debouncing click listener to eight controls, and all of those listeners forward
 * to the target's single onClick method. The binding keeps no state of its own, so unbind has
 * nothing to release.
 */
package cn.obsavan.extend.studio.coder.web_element_tool;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import cn.wellalix.widget.CodeFormat.CodeFormatListView;
import cn.obsavan.page.ivue.WebProgress;

import com.tugoubutu.liulanqi.R;

import bindings.ParserListener;

/**
 * One instance is created per target, and all of the work happens in the constructor; nothing is
 * bound lazily afterwards.
 */
public final class MkVarElementToolsView_ViewBinding implements Unbinder {
    /**
     * The root view must already contain every id looked up below, because each lookup goes
     * through findRequiredView rather than an optional lookup.
     */
    public MkVarElementToolsView_ViewBinding(MkVarElementToolsView mkVarElementToolsView, View view) {
        // Views that are only read as fields, like this progress bar, get no listener, so the
        // lookup result is passed straight into the cast.
        mkVarElementToolsView.mProgress = ParserListener.castView(ParserListener.findRequiredView("field 'mProgress'", view, R.id.progress), R.id.progress, "field 'mProgress'", WebProgress.class);
        // For a view that is both a field and a click target, the lookup is kept in a local so the
        // same view is cast into the field and then given its listener.
        View findRequiredView = ParserListener.findRequiredView("field 'btnSelect' and method 'onClick'", view, R.id.btnSelect);
        mkVarElementToolsView.btnSelect = ParserListener.castView(findRequiredView, R.id.btnSelect, "field 'btnSelect'", TextView.class);
        // Each listener holds the target, so the target stays reachable from this view for as long
        // as the listener remains set.
        findRequiredView.setOnClickListener(new MkVarElementToolsView_ViewBinding$BtnSelectClick(mkVarElementToolsView));
        View findRequiredView2 = ParserListener.findRequiredView("field 'ttItemName' and method 'onClick'", view, R.id.ttItem);
        mkVarElementToolsView.ttItemName = ParserListener.castView(findRequiredView2, R.id.ttItem, "field 'ttItemName'", TextView.class);
        findRequiredView2.setOnClickListener(new MkVarElementToolsView_ViewBinding$TtItemClick(mkVarElementToolsView));
        mkVarElementToolsView.frameWebview = ParserListener.castView(ParserListener.findRequiredView("field 'frameWebview'", view, R.id.frameWebview), R.id.frameWebview, "field 'frameWebview'", FrameLayout.class);
        View findRequiredView3 = ParserListener.findRequiredView("field 'ttTitle' and method 'onClick'", view, R.id.ttTitle);
        mkVarElementToolsView.ttTitle = ParserListener.castView(findRequiredView3, R.id.ttTitle, "field 'ttTitle'", TextView.class);
        findRequiredView3.setOnClickListener(new MkVarElementToolsView_ViewBinding$TtTitleClick(mkVarElementToolsView));
        mkVarElementToolsView.ttSelectCode = ParserListener.castView(ParserListener.findRequiredView("field 'ttSelectCode'", view, R.id.ttSelectCode), R.id.ttSelectCode, "field 'ttSelectCode'", TextView.class);
        View findRequiredView4 = ParserListener.findRequiredView("field 'btnType' and method 'onClick'", view, R.id.btnType);
        mkVarElementToolsView.btnType = ParserListener.castView(findRequiredView4, R.id.btnType, "field 'btnType'", TextView.class);
        findRequiredView4.setOnClickListener(new MkVarElementToolsView_ViewBinding$BtnTypeClick(mkVarElementToolsView));
        // The Class argument matches the declared type of the field it fills, here the
        // code-formatting list view. Swapping the widget class in the layout means changing this
        // argument as well.
        mkVarElementToolsView.listSelectElement = ParserListener.castView(ParserListener.findRequiredView("field 'listSelectElement'", view, R.id.listSelectElement), R.id.listSelectElement, "field 'listSelectElement'", CodeFormatListView.class);
        mkVarElementToolsView.frameElement = ParserListener.castView(ParserListener.findRequiredView("field 'frameElement'", view, R.id.frameElement), R.id.frameElement, "field 'frameElement'", LinearLayout.class);
        // These four controls are bound for clicks only and no field keeps them. The target can
        // reach them only through the view handed to onClick.
        ParserListener.findRequiredView("method 'onClick'", view, R.id.btnBack).setOnClickListener(new MkVarElementToolsView_ViewBinding$BtnBackClick(mkVarElementToolsView));
        ParserListener.findRequiredView("method 'onClick'", view, R.id.btnMore).setOnClickListener(new MkVarElementToolsView_ViewBinding$BtnMoreClick(mkVarElementToolsView));
        ParserListener.findRequiredView("method 'onClick'", view, R.id.btnEdit).setOnClickListener(new MkVarElementToolsView_ViewBinding$BtnEditClick(mkVarElementToolsView));
        ParserListener.findRequiredView("method 'onClick'", view, R.id.btnPatent).setOnClickListener(new MkVarElementToolsView_ViewBinding$BtnPatentClick(mkVarElementToolsView));
    }

    /**
     * Nothing is cleared here, so the target's fields and the listeners set on its views all
     * remain after unbind is called.
     */
    @Override
    public void unbind() {
    }
}
