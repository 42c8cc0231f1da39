package cn.wellalix.frame.vue.videoplayer;

import android.os.Message;
import android.view.View;


import cn.obsavan.toolutils.listview.ListAdapter;
import com.liulishuo.okdownload.DownloadTask;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function3;

import cn.wellalix.utils.m3u8.M3u8Task;
import cn.wellalix.widget.listview.ListItem;
import cn.obsavan.apps.App;
import cn.obsavan.apps.extend.mk._manban.TabMainBan.QvTabLayoutV;
import cn.obsavan.apps.utils.DataUtils;
import cn.obsavan.page.settings.FvBookmark;
import cn.obsavan.page.settings.FvDownload;
import cn.obsavan.page.settings.FvE3Help;
import cn.obsavan.page.settings.FvExtend;
import cn.obsavan.page.settings.FvExtendShop;
import cn.obsavan.page.ivue.listview.ListView;
import cn.obsavan.page.ivue.listview.treelist.TreeFileList;
import cn.obsavan.page.ivue.listview.treelist.TreeListItem;
import cn.obsavan.utils.ViewUtils;
import cn.obsavan.utils.download.DownloadUtils;

import com.tugoubutu.liulanqi.R;

import kotlin.Unit;
import java.util.Objects;

/**
 * One adapter object serves many single-method callback interfaces. kind picks the behaviour and
 * target is cast to the type that kind expects, so a kind paired with the wrong target type fails
 * with ClassCastException only when the callback fires. (R8 had merged ExoPlayer, camera and banner
 * library lambdas into this class too; the app never constructs those kinds, so only the list
 * listeners remain.)
 */
public final class CallbackAdapter implements ListAdapter.ItemClickListener, ListAdapter.ItemChildClickListener, ListAdapter.ItemLongClickListener {
    public final int kind;

    public final Object target;

    public CallbackAdapter(Object obj, int kind) {
        this.kind = kind;
        this.target = obj;
    }

    @Override
    public void onItemClick(ListAdapter adapter, View view, int position) {
        // Kinds 0, 2, 6 and 8 are handled; other kinds do nothing. (Kinds 3 and 4 and a
        // BottomChuangKou default called members that exist nowhere, and nothing constructs them.)
        switch (this.kind) {
            case 0:
                VideoPlayerView.onItemClick((VideoPlayerView) this.target, adapter, view, position);
                return;
            case 2:
                QvTabLayoutV qvTabLayoutV = (QvTabLayoutV) this.target;
                qvTabLayoutV.setPos(position);
                return;
            case 6:
                FvBookmark fvBookmark = (FvBookmark) this.target;
                ListItem item = fvBookmark.listView.getItem(position);
                // A position with no item is ignored.
                if (item != null) {
                    // data type 15 is a folder: open it in place
                    if (item.getDatatype() == 15) {
                        fvBookmark.loadFolder(item.getId());
                    } else {
                        DataUtils.INSTANCE.openBookmark(item.getId(), false, false);
                        // The open-page listener is optional and runs only after a non-folder
                        // bookmark was opened.
                        Function0<Unit> action = fvBookmark.getOnOpenPageListener();
                        if (action != null) {
                            action.invoke();
                        }
                    }
                }
                return;
            case 8:
                FvE3Help fvE3Help = (FvE3Help) this.target;
                // Row 0 switches into search mode and does not select anything.
                if (position == 0) {
                    fvE3Help.setSearchMode(true);
                    return;
                }
                // While the more button is gone, search mode is left before the
                // row is selected.
                if (fvE3Help.btnMore.getVisibility() == View.GONE) {
                    fvE3Help.setSearchMode(false);
                }
                fvE3Help.selectItem(position);
                return;
        }
    }

    @Override
    public boolean onItemLongClick(ListAdapter adapter, View view, int position) {
        switch (this.kind) {
            case 9:
                FvExtend fvExtend = (FvExtend) this.target;
                ListView listView = fvExtend.getManageList();
                float downX = listView.getDownX();
                float y = ViewUtils.getY(view);
                ListView listView2 = fvExtend.getManageList();
                kotlin.jvm.internal.Intrinsics.checkNotNull(listView2);
                fvExtend.onLongClick(downX, y, listView2, position);
                return false;
            case 10:
                return FvExtendShop.onItemLongClick((FvExtendShop) this.target, adapter, view, position);
            default:
                TreeFileList treeFileList = (TreeFileList) this.target;
                // downY is stored before the listener runs, so it holds this press's position when
                // the listener reads it.
                Number number = ViewUtils.getY(view);
                treeFileList.setDownY(number.floatValue());
                TreeListItem treeListItem = treeFileList.getList().get(position);
                if (treeListItem != null) {
                    Function3 clickListener = treeFileList.getClickListener();
                    if (clickListener != null) {
                        ((Boolean) clickListener.invoke(Boolean.TRUE, treeListItem, Integer.valueOf(position))).booleanValue();
                    }
                }
                return false;
        }
    }

    @Override
    public void onItemChildClick(ListAdapter adapter, View view, int position) {
        FvDownload fvDownload = (FvDownload) this.target;
        ListItem item = fvDownload.getListDownloadIng().getItem(position);
        if (item != null) {
            String button = item.getButton();
            App.Companion companion = App.Companion;
            // The action depends on the row's button label, compared with the localized strings,
            // so labels must match those resources exactly.
            if (Objects.equals(button, companion.getString2(R.string.暂停))) {
                long id = item.getId();
                DownloadUtils.ActiveDownload task = DownloadUtils.INSTANCE.getCurrent();
                // stop the running task only if it is the one being paused
                if (task != null && id == task.getTaskId()) {
                    M3u8Task m3u8 = task.getM3u8Task();
                    if (m3u8 != null) {
                        m3u8.stop();
                    }
                    DownloadUtils.ActiveDownload current = DownloadUtils.INSTANCE.getCurrent();
                    if (current != null) {
                        DownloadTask downloadTask = current.getTask();
                        if (downloadTask != null) {
                            downloadTask.cancel();
                        }
                    }
                }
                // Message 6 is sent for the paused id whether or not it was the running task. The
                // cast to int drops the high bits of ids above Integer.MAX_VALUE.
                Message message = new Message();
                message.what = 6;
                message.arg1 = (int) id;
                DownloadUtils.INSTANCE.getHandler().sendMessage(message);
                item.setButton(fvDownload.getStr(R.string.继续));
                item.setMsg(fvDownload.getStr(R.string.暂停));
            } else if (Objects.equals(button, companion.getString2(R.string.重试))
                    || Objects.equals(button, companion.getString2(R.string.继续))) {
                // Retry and continue both restart the download by id.
                DownloadUtils.INSTANCE.startTask(item.getId());
            }
            // The row is redrawn whenever an item exists, even if its label matched none of the
            // three strings.
            fvDownload.getListDownloadIng().re(position);
        }
    }

}
