/*
 * Handles clicks for three kinds of owner, chosen by mode. Mode 0 opens a bottom dialog holding a
 * new FvE3DebugView for a DebugEditorPage. Mode 1 switches an FvExtend into search mode. Any other
 * mode takes an FvExtendBatchManager out of search mode and asks the user to confirm deleting its
 * selected items. The owner is stored as Object and cast per mode, so an owner that does not match
 * its mode fails with ClassCastException on click.
 */
package cn.obsavan.page.settings;

import android.content.Context;
import android.view.View;

import cn.wellalix.widget.listview.ListItem;
import cn.obsavan.apps.App;
import cn.obsavan.apps.utils.DiaUtils;
import cn.obsavan.apps.utils.Widget;
import cn.obsavan.page.local.LocalVueFrame;

import com.tugoubutu.liulanqi.R;

import java.util.List;

public final class FvActionClickListener implements View.OnClickListener {
    /**
     * Chooses the branch in onClick, and with it the type the owner is cast to.
     */
    public final int mode;
    public final Object owner;

    public FvActionClickListener(LocalVueFrame localVueFrame, int i) {
        this.mode = i;
        this.owner = localVueFrame;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0: {
                DebugEditorPage page = (DebugEditorPage) this.owner;
                Context context = page.getContext();
                FvE3DebugView debugView = new FvE3DebugView(context);
                // The FvE3DebugSubmit callback gets both the dialog view and the page, so the
                // submit step has the view and the page it was opened from.
                Widget.INSTANCE.showBottomDialog(debugView, false, -1, -1, new FvE3DebugSubmit(debugView, page));
                return;
            }
            case 1: {
                FvExtend extend = (FvExtend) this.owner;
                extend.setSearchMode(true);
                return;
            }
            default: {
                FvExtendBatchManager manager = (FvExtendBatchManager) this.owner;
                // Called before selSize is read below.
                manager.setSearchMode(false);
                // With nothing selected, only a toast is shown and no dialog opens.
                if (manager.getSelSize() == 0) {
                    App.companion.toast(R.string.未选中项目);
                } else {
                    List<ListItem> selList = manager.getSelList();
                    StringBuilder builder = new StringBuilder();
                    // Each selected item adds one line: t2 == 4 with name Foo gives [ plus the
                    // text of R.string.插件 plus ]Foo and a newline.
                    for (ListItem item : selList) {
                        builder.append("[");
                        int t2 = item.getT2();
                        int typeName;
                        if (t2 == 1) {
                            typeName = R.string.轻站;
                        } else if (t2 == 2) {
                            typeName = R.string.主题;
                        } else if (t2 == 4) {
                            typeName = R.string.插件;
                        } else if (t2 == 5) {
                            typeName = R.string.搜索引擎;
                        } else {
                            // Any other t2, such as 3, is labelled with R.string.未知.
                            typeName = R.string.未知;
                        }
                        builder.append(App.companion.getString2(typeName));
                        builder.append("]");
                        builder.append(item.getName());
                        builder.append("\n");
                    }
                    DiaUtils diaUtils = DiaUtils.INSTANCE;
                    String title = App.companion.getString2(R.string.批量删除);
                    String text = builder.toString();
                    diaUtils.showConfirmWithTitle(title, text, new BatchDeleteCallback(selList, manager));
                }
                return;
            }
        }
    }
}
