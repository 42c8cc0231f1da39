/*
 * Builds the backup settings page on TitleFrame with an editable list. The constructor creates the
 * list, attaches row-click and text-change handlers to its adapter, sets the title and content,
 * and then hands list filling to BackupListLoader on a worker thread. onItemClick chooses by row
 * name: create or import a local backup, focus the editor of an account row, show a notice for the
 * protocol row, or pass a cloud action to validateWebDav. validateWebDav runs that action only
 * when WebDAVUtils has a URL starting with "http" and a non-empty user name and password.
 */
package cn.obsavan.page.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

import cn.obsavan.toolutils.listview.ListAdapter;
import cn.obsavan.apps.App;
import cn.obsavan.apps.utils.BackupsFactory;
import cn.obsavan.apps.utils.DiaUtils;
import cn.obsavan.utils.ViewPosition;
import cn.obsavan.utils.WebDAVUtils;
import cn.nr19.u.view.list.list_ed.EdAdapterBase;
import cn.nr19.u.view.list.list_ed.EdListItem;
import cn.nr19.u.view.list.list_ed.EdListView;

import cn.obsavan.page.fv.PickFileTypeHandler;
import com.blankj.utilcode.util.KeyboardUtils;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import com.tugoubutu.liulanqi.R;

import kotlin.jvm.functions.Function0;

import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public final class BackupView extends TitleFrame {
    public EdListView listView;
    public int curFangshi;
    /**
     * The list starts with the single entry "WebDAV", and setFangShis replaces the whole list.
     */
    @NotNull public List<String> fangShis = CollectionsKt.mutableListOf("WebDAV");

    public BackupView(Context ctx, AttributeSet attrs,int defStyle) {
        // attrs and defStyle are not passed on; the superclass receives null attributes.
        super(ctx,null);

        // listView has to be set here, because getListView, called just below, throws while it is
        // unset.
        setListView(new EdListView(ctx));

        ListAdapter itemAdapter = getListView().getNAdapter();
        if (itemAdapter != null) {
            itemAdapter.setOnItemClickListener((clicked, itemView, position) -> onItemClick(this, clicked, itemView, position));
        }

        // The same adapter also receives the edits of the account rows.
        EdAdapterBase adapter = this.getListView().getNAdapter();
        if (adapter != null) {
            adapter.onTextChange = new BackupValueChange(this);
        }

        App.Companion companion = App.companion;

        setName(companion.getString2(R.string.数据备份));
        // setView clears the title frame's content and makes the list fill it.
        setView(getListView());

        // List content is filled off the main thread by BackupListLoader.
        companion.runOnWorkThread(new BackupListLoader(this));
    }

    public static void onItemClick(BackupView backupView, ListAdapter adapter, View view, int i) {
        backupView.getListView().getDownX();
        ViewPosition.getY(view);

        // The row is read from the list by adapter position; a null entry ends the click with
        // nothing done.
        EdListItem item = backupView.getListView().getList().get(i);
        if (item != null) {
            String title = backupView.getListView().getList().get(i).getName();

            App.Companion companion = App.companion;

            if (Objects.equals(title, companion.getString2(R.string.创建备份))) {
                new BackupsFactory().showCreateBackupDialog();
            } else if (Objects.equals(title, companion.getString2(R.string.导入备份数据))) {
                DiaUtils.INSTANCE.showConfirmDialog(companion.getString2(R.string.备份恢复提示), PickFileTypeHandler.INSTANCE);
            } else {
                // The server, user name and password rows share one path, which focuses their
                // value field so the user can type into it.
                boolean isServer = Objects.equals(title, companion.getString2(R.string.服务器));
                boolean isAccountField = false;

                if (isServer) {
                    isAccountField = true;
                } else {
                    if (Objects.equals(title, companion.getString2(R.string.用户名))) {
                        isAccountField = true;
                    } else {
                        if (Objects.equals(title, companion.getString2(R.string.密码))) {
                            isAccountField = true;
                        }
                    }
                }

                if (isAccountField) {

                    ListAdapter valueAdapter = backupView.getListView().getNAdapter();
                    View v;
                    // The value view is looked up inside row i; if there is no adapter, or the
                    // view is not an EditText, nothing gets focus.
                    if (valueAdapter != null) {
                        v = valueAdapter.getViewByPosition(i, R.id.value);
                    } else {
                        v = null;
                    }
                    if(v instanceof EditText){
                        v.requestFocus();
                        KeyboardUtils.showSoftInput(v);
                    }

                } else {
                    if (Objects.equals(title, companion.getString2(R.string.协议))) {
                        companion.echoResId(R.string.暂仅支持WebDAV哦);
                    } else {
                        Function0<Unit> listener ;
                        if (Objects.equals(title, companion.getString2(R.string.备份到云端))) {
                            listener = CloudBackupAction.INSTANCE;
                        } else {
                            // A title that matches none of the known rows returns here with no
                            // action.
                            if (!Objects.equals(title, companion.getString2(R.string.从云端恢复))) {
                                return;
                            }

                            listener = CloudRestoreAction.INSTANCE;
                        }

                        // Only the chosen action object is passed on; validateWebDav decides
                        // whether it runs.
                        backupView.validateWebDav(listener);
                    }
                }
            }
        }
    }

    public final void validateWebDav(@NotNull Function0<Unit> listener) {
        Intrinsics.checkNotNullParameter(listener, "listener");
        WebDAVUtils webDav = WebDAVUtils.INSTANCE;
        String url = WebDAVUtils.URL;
        Intrinsics.checkNotNullExpressionValue(url, "WebDAVUtils.URL");
        boolean isDataInvalidate = false;
        String value;
        if (url.startsWith("http")) {
            value = WebDAVUtils.userName;
            if (value.length() == 0) {
                isDataInvalidate = true;
            }

            if (!isDataInvalidate) {
                value = WebDAVUtils.userPass;
                if (value.length() == 0) {
                    isDataInvalidate = true;
                }

                if (!isDataInvalidate) {
                    listener.invoke();
                    return;
                }
            }
        }

        DiaUtils.showMessage("请先输入同步服务器信息");
    }

    @NotNull
    public final EdListView getListView() {
        // Throws UninitializedPropertyAccessException until setListView has been called.
        EdListView listView = this.listView;
        if (listView != null) {
            return listView;
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("listView");
            throw null;
        }
    }

    public final void setListView(@NotNull EdListView listView) {
        Intrinsics.checkNotNullParameter(listView, "<set-?>");
        this.listView = listView;
    }

    public final int getCurFangshi() {
        return this.curFangshi;
    }

    public final void setCurFangshi(int curFangshi) {
        this.curFangshi = curFangshi;
    }

    @NotNull
    public final List<String> getFangShis() {
        return this.fangShis;
    }

    public final void setFangShis(@NotNull List<String> fangShis) {
        Intrinsics.checkNotNullParameter(fangShis, "<set-?>");
        this.fangShis = fangShis;
    }
}
