/*
 * Runs one of three UI updates chosen by kind, using owner and value as that case's inputs. Kind 0
 * relabels an AttrPanel's name view, kind 1 shows or hides a TFpContent's top navigation bar, and
 * kind 2 puts a bitmap into an ImageView. The caller must pair each kind with the matching owner
 * and value types, or the casts throw ClassCastException. Any other kind does nothing.
 */
package cn.obsavan.apps.extend.evlayout;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import cn.obsavan.apps.extend.ev.E3V;
import cn.obsavan.page.ExtendStudio;
import cn.obsavan.page.QmPage;
import cn.obsavan.theme.app.Page;
import cn.obsavan.theme.fpcontent.TFpContent;


import java.util.Objects;



public final class LayoutRunnable implements Runnable {
    public final int kind;
    public final Object owner;
    public final Object value;

    public LayoutRunnable(Object owner, Object value, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.value = value;
    }

    @Override
    public final void run() {
        switch(this.kind) {
            case 0:
                AttrPanel ths = (AttrPanel) this.owner;
                E3V ev = (E3V) value;
                Objects.requireNonNull(ths, "this$0");
                Objects.requireNonNull(ev, "$ev");
                // The label uses the "标识" attribute when it is a non-empty String and "未命名"
                // otherwise, followed by the type in parentheses; for example an attribute "btn1"
                // on type Button gives "btn1(Button)".
                Object obj = ths.getAttrValue(ev, "标识");
                StringBuilder append = new StringBuilder()
                        .append(obj instanceof String && ((CharSequence) obj).length() > 0 ? (String) obj : "未命名")
                        .append('(')
                        .append(ev.getTypeName())
                        .append(')');

                TextView view = ths.ttName;
                view.setText(append.toString());
                return;

            case 1:
                TFpContent ths1 = (TFpContent) this.owner;
                Page page = (Page) this.value;
                Objects.requireNonNull(ths1, "this$0");
                Objects.requireNonNull(page, "$page");

                // Without a top nav there is nothing to move or toggle, so no constraints are
                // touched or applied.
                if (ths1.getTopNav() != null) {
                    ConstraintLayout layout;
                    // The top bar is hidden only when hiding is enabled and the current page is a
                    // QmPage or an ExtendStudio; every other page takes the restore branch.
                    boolean topBar =
                            ths1.getHideTopBar()
                            && ((page instanceof QmPage || page instanceof ExtendStudio));

                    boolean show = true;
                    if (topBar) {
                        ConstraintSet constraints = ths1.getConstraints();
                        int frameId = ths1.getMFrame().getId();
                        // 3 and 4 are ConstraintSet.TOP and ConstraintSet.BOTTOM, so the frame's
                        // top is tied to the header's bottom.
                        int topSide = 3;
                        View headView = ths1.getVHead();
                        int bottomSide = 4;
                        constraints.connect(frameId, topSide, headView.getId(), bottomSide);
                        ConstraintSet visibilitySet = ths1.getConstraints();
                        LinearLayout topNav = ths1.getTopNav();
                        Objects.requireNonNull(topNav);
                        // 8 is View.GONE; the frame was re-anchored to the header first so it does
                        // not stay attached to a bar that no longer takes space.
                        visibilitySet.setVisibility(topNav.getId(), 8);
                    } else {
                        View bottomNav = ths1.getBottomNav();

                        // The top nav is restored only while a bottom nav exists and is visible.
                        if (bottomNav != null && bottomNav.getVisibility() == View.VISIBLE) {
                            show = true;
                        } else {
                            show = false;
                        }

                        // Returning here also skips applyTo below, so neither the frame's anchor
                        // nor the top nav's visibility changes.
                        if (!show) return;

                        ConstraintSet constraints = ths1.getConstraints();
                        int frameId = ths1.getMFrame().getId();
                        int topSide = 3;
                        LinearLayout topNav = ths1.getTopNav();
                        Objects.requireNonNull(topNav);
                        int topNavId = topNav.getId();
                        byte bottomSide = 4;
                        // Anchors the frame's top to the top nav's bottom, putting the content
                        // back under the restored bar.
                        constraints.connect(frameId, topSide, topNavId, bottomSide);
                        ConstraintSet visibilitySet = ths1.getConstraints();
                        LinearLayout shownNav = ths1.getTopNav();
                        Objects.requireNonNull(shownNav);
                        // 0 is View.VISIBLE.
                        visibilitySet.setVisibility(shownNav.getId(), 0);
                    }

                    // The connect and setVisibility calls only edit the constraint set; nothing on
                    // screen changes until it is applied to the root layout.
                    ConstraintSet applySet = ths1.getConstraints();
                    layout = ths1.getMRoot();
                    applySet.applyTo(layout);
                }
                return;
            case 2:
                ImageView imageView = (ImageView) this.owner;
                Bitmap bitmap = (Bitmap) this.value;
                Objects.requireNonNull(imageView, "$imageView");
                Objects.requireNonNull(bitmap, "$resource");
                // Case 2 only needs the bitmap set on the view; the null checks throw before that
                // if either is missing.
                imageView.setImageBitmap(bitmap);
                return;
        }
    }
}
