/*
 * Keeps a content type, a title and an optional open-new-page callback on top of FListView.
 * Changing the content type clears the rows, empties the title and queues a reload for that type
 * on a worker thread.
 */
package cn.obsavan.page.settings;

import cn.obsavan.apps.App;
import cn.nr19.u.view.list.f.FListView;

import kotlin.jvm.functions.Function0;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class HistoryListView extends FListView {
    public static final int DEFAULT_TYPE = 0;
    public int contentType = 0;
    @NotNull public String title;
    @Nullable public Function0<kotlin.o_2> openNewPageListener;

    protected HistoryListView() {
        super(null, null);
    }

    public final void setContentType(int contentType) {
        this.contentType = contentType;
        // The rows are cleared and the title is emptied before the reload is queued, so the worker
        // starts from an empty list.
        this.clear();
        this.title = "";
        App.companion.runOnWorkThread(new FvLiShiListView$reData$1(this, ""));
    }

    public final int getContentType() {
        return this.contentType;
    }

    @Nullable
    public final Function0<kotlin.o_2> getOnOpenNewPageListener() {
        return this.openNewPageListener;
    }

    public final void setOnOpenNewPageListener(@Nullable Function0<kotlin.o_2> listener) {
        this.openNewPageListener = listener;
    }

}
