package cn.obsavan.apps.utils;

import android.app.Dialog;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.functions.Function1;

import cn.obsavan.page.ivue.listview.ListView;
import cn.obsavan.page.ivue.listview.treelist.TreeFileList;
import cn.obsavan.utils.UDialog;

/**
 * Click listener that forwards a dialog, a list container and a one-argument callback to one of
 * two handlers chosen by classId. Id 0 calls Widget$showSelList$1$3.confirmSelection with the
 * dialog as a UDialog.TouchDismissDialog and the container as a ListView. Any other id calls
 * Widget$4.onConfirmClick with a plain Dialog and a TreeFileList. The constructor accepts any
 * Dialog and RecyclerView, so each id depends on the caller passing those subtypes.
 */
public final class DialogViewClickListener implements View.OnClickListener {
    public final int classId;
    public final Object dialog;
    public final Object container;
    public final Function1 listener;

    public DialogViewClickListener(Dialog dialog, RecyclerView recyclerView, Function1 oneArgFunction, int i) {
        this.classId = i;
        this.dialog = dialog;
        this.container = recyclerView;
        this.listener = oneArgFunction;
    }

    @Override
    public final void onClick(View view) {
        switch (this.classId) {
            case 0:
                Widget$showSelList$1$3.confirmSelection((UDialog.TouchDismissDialog) this.dialog, (ListView) this.container, this.listener, view);
                return;
            default:
                Widget$4.onConfirmClick((Dialog) this.dialog, (TreeFileList) this.container, this.listener, view);
                return;
        }
    }
}
