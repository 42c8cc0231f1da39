package cn.wellalix.widget.elemDebug;

import android.view.View;

import cn.obsavan.page.HomePage;

import cn.obsavan.toolutils.listview.ListAdapter;

import kotlin.jvm.functions.Function3;

/**
 * Shared callback holder; {@code type} selects which owner's handler body runs. Of the R8 lambda group only the
 * kinds the app constructs stay: 5 (HomePage long press) and any other kind, a (adapter, view, position) -> Boolean
 * long-click handler (toolutils ListView uses 7). The click, camera and ExoPlayer kinds were never constructed.
 */
public final class ViewEventAdapter implements ListAdapter.ItemLongClickListener {

    /**
     * Picks the branch in every callback. The target must be of the class that branch casts to, or
     * the cast throws ClassCastException.
     */
    public final int type;
    public final Object target;

    public ViewEventAdapter(Object obj, int type) {
        this.type = type;
        this.target = obj;
    }

    @Override
    public final boolean onItemLongClick(final ListAdapter adapter, final View view, final int pos) {
        switch (this.type) {
            case 5:
                HomePage homePage = (HomePage) this.target;

                // The first long-press turns editing on and returns true. Once editing is on, it
                // returns false.
                if (!homePage.getAdapter().getEditMode()) {
                    homePage.setEditMode(true);
                    return true;
                }
                return false;
            default:
                // Here the target is the caller's handler, and its Boolean result becomes this
                // method's result.
                final Function3 listener = (Function3) this.target;
                return ((Boolean) listener.invoke(adapter, view, Integer.valueOf(pos))).booleanValue();
        }
    }
}
