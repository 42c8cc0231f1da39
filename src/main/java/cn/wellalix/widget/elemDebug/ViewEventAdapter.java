package cn.wellalix.widget.elemDebug;

import android.view.View;
import android.widget.TextView;

import cn.wellalix.widget.CodeFormat.CodeFormatListView;
import cn.wellalix.widget.listview.ListItem;
import cn.obsavan.apps.App;
import cn.obsavan.apps.extend.kr.editor.jian.selectdialog.JianObjSelectView;
import cn.obsavan.apps.extend.mk._manban.sousuo.QvSouSuoMianBan;
import cn.obsavan.apps.utils.DiaUtils;
import cn.obsavan.ativitity.BookmarkEditorActivity;
import cn.obsavan.dkplayer.view.PlayList;
import cn.obsavan.page.HomePage;
import cn.obsavan.theme.def.so1.FpSoEngineListView;
import cn.obsavan.toolutils.listview.ListView;
import cn.obsavan.utils.ViewUtils;

import com.bumptech.glide.load.engine.n_2;
import com.google.android.cameraview.c_2;
import com.google.android.cameraview.l_2;
import com.google.android.exoplayer2.i_2;
import com.google.android.exoplayer2.util.ListenerSet;
import com.google.android.exoplayer2.w;
import com.tugoubutu.liulanqi.R;

import cn.obsavan.toolutils.listview.ListAdapter;

import java.util.ArrayList;

import cn.obsavan.apps.extend.mk.ClassAttr;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.functions.Function1;

/**
 * Shared callback holder; {@code type} selects which owner's handler body runs.
 */
public final class ViewEventAdapter implements ListAdapter.ItemLongClickListener, ListAdapter.ItemClickListener, l_2.a_2, ListenerSet.Event {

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
    public final void onItemClick(final ListAdapter adapter, final View view, final int pos) {
        int next;
        switch (this.type) {
            case 1:
                JianObjSelectView selectView = (JianObjSelectView) this.target;
                int selectMode = JianObjSelectView.DEFAULT_MODE;
                n_2.i(selectView, "this$0");
                // Clicking a deeper level trims the path back to it. Example: with four levels and
                // pos 1, index 2 is removed twice, which leaves two levels.
                if (pos != 0) {
                    // drop every level after the clicked one
                    while (true) {
                        next = pos + 1;
                        // The removal is always at pos + 1 because the list shifts down after each
                        // removal.
                        if (next >= selectView.pathList.getList().size()) {
                            break;
                        }
                        selectView.pathList.remove(next);
                    }
                    selectView.selectLevel(pos);
                    return;
                }
                // The first entry goes back to the root attribute with the current selection kept.
                ClassAttr classAttr = selectView.rootAttr;
                n_2.f(classAttr);
                selectView.showAttr(classAttr, selectView.selectedObject);
                return;
            case 2:
                QvSouSuoMianBan.onListItemClick((QvSouSuoMianBan) this.target, adapter, view, pos);
                return;
            case 3:
                BookmarkEditorActivity activity = (BookmarkEditorActivity) this.target;
                int rootFolderId = BookmarkEditorActivity.ROOT_FOLDER_ID;
                n_2.i(activity, "this$0");
                ListItem folderItem = activity.getListFolder().getItem(pos);
                n_2.f(folderItem);
                activity.showFolder(folderItem.getId());
                return;
            case 4:
                PlayList playList = (PlayList) this.target;
                int defaultIndex = PlayList.DEFAULT_INDEX;
                n_2.i(playList, "this$0");
                // With no callback set, the click is ignored.
                Function1 oneArgFunction = playList.onItemSelected;
                if (oneArgFunction != null) {
                    oneArgFunction.invoke(Integer.valueOf(pos));
                    return;
                }
                return;
            default:
                // Every type other than 1 to 4 lands here and expects an FpSoEngineListView
                // target. With no handler set, nothing happens.
                FpSoEngineListView engineListView = (FpSoEngineListView) this.target;
                int initialIndex = FpSoEngineListView.INITIAL_INDEX;
                n_2.i(engineListView, "this$0");
                Function3 clickHandler = engineListView.itemClickHandler;
                if (clickHandler != null) {
                    Integer position = Integer.valueOf(pos);
                    ListItem engineItem = engineListView.listView.getItem(pos);
                    n_2.f(engineItem);
                    clickHandler.invoke(view, position, engineItem);
                    return;
                }
                return;
        }
    }

    @Override
    public final boolean onItemLongClick(final ListAdapter adapter, final View view, final int pos) {
        switch (this.type) {
            case 0:
                ElemDebugView debugView = (ElemDebugView) this.target;
                int debugMode = ElemDebugView.DEFAULT_MODE;
                n_2.i(debugView, "this$0");
                ((CodeFormatListView) debugView.findCachedView(R.id.listElem)).selectItem(pos);
                ArrayList arrayList = new ArrayList();
                App.Companion companion = App.companion;
                arrayList.add(new ListItem(companion.getString(R.string.自由复制)));
                arrayList.add(new ListItem(companion.getString(R.string.复制标签)));
                // The HTML edit and ad-marking entries are offered only while the type button
                // reads "H". The popup callback gets this same list and position, so entry order
                // matters.
                if (n_2.b(((TextView) debugView.findCachedView(R.id.buttonType)).getText().toString(), "H")) {
                    arrayList.add(new ListItem(companion.getString(R.string.编辑) + "HTML"));
                    arrayList.add(new ListItem(companion.getString(R.string.标记为广告)));
                    arrayList.add(new ListItem(companion.getString(R.string.标记为广告) + '+'));
                }
                DiaUtils.INSTANCE.showSingleChoice(((CodeFormatListView) debugView.findCachedView(R.id.listElem)).downPositionX, ViewUtils.getY(view), arrayList, new ElemDebugView$1$1(debugView, pos, arrayList));
                // Clears any touch listener on the long-pressed row.
                view.setOnTouchListener(null);
                return false;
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
                int noMode = ListView.NO_MODE;
                n_2.i(listener, "$listener");
                n_2.h(adapter, "adapter");
                n_2.h(view, "view");
                return ((Boolean) listener.invoke(adapter, view, Integer.valueOf(pos))).booleanValue();
        }
    }

    @Override
    public void e() {
        // The target must be a c_2. z() runs only while its field e is set.
        c_2 camera = (c_2) this.target;
        if (camera.e != null) {
            camera.z();
        }
    }

    @Override
    public final void invoke(Object obj) {
        // ExoPlayer's ListenerSet calls this once per listener, passing that listener as obj. Each
        // listener receives the target as the new device info.
        i_2 deviceInfo = (i_2) this.target;
        ((w.d_2) obj).onDeviceInfoChanged(deviceInfo);
    }
}
