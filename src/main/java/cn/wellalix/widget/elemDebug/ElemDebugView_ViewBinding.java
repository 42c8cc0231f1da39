/*
 * Butter Knife binding that wires six buttons in an ElemDebugView layout to the view's single
 * onClick handler, which must tell them apart by the clicked view's id.
 */
package cn.wellalix.widget.elemDebug;

import android.view.View;

import butterknife.Unbinder;

import com.tugoubutu.liulanqi.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public final class ElemDebugView_ViewBinding implements Unbinder {
    /**
     * All lookups happen at construction, so the source view must already contain every listed id.
     * Otherwise findRequiredView throws IllegalStateException naming the missing view, and buttons
     * bound before it keep their listeners.
     */
    public ElemDebugView_ViewBinding(final ElemDebugView target, View source) {
        // DebouncingOnClickListener ignores a further click on any debounced view until its posted
        // reset runs on the next main-thread frame, so a double tap reaches target.onClick once.
        Utils.findRequiredView(source, R.id.buttonType, "method 'onClick'").setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        Utils.findRequiredView(source, R.id.buttonSelete, "method 'onClick'").setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        Utils.findRequiredView(source, R.id.buttonPatent, "method 'onClick'").setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        Utils.findRequiredView(source, R.id.buttonAd, "method 'onClick'").setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        Utils.findRequiredView(source, R.id.buttonFullScreen, "method 'onClick'").setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        Utils.findRequiredView(source, R.id.btnExit, "method 'onClick'").setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
    }

    // Nothing is held by this binding beyond the listeners set on the views, so there is nothing to release.
    @Override
    public void unbind() {
    }
}
