package cn.wellalix.frame.vue.videoplayer;

import android.view.View;
import android.widget.EditText;

import cn.obsavan.toolutils.listview.ListAdapter;
import analytics.PlaybackAnalyticsListener;
import formatting.FormatNode;
import kotlin.jvm.functions.Function3;
import keyboard.ShortcutAdapter;
import playback.PlaybackSnapshot;
import shortcut.Shortcut;
import subtitle.SubtitleCues;

import cn.wellalix.widget.CodeFormat.CodeFormatListView;
import cn.wellalix.widget.listview.ListItem;
import cn.obsavan.apps.extend.kr.editor.ETextCodeEditView;
import cn.obsavan.apps.extend.mk._function._bofangqi.BoFangQiFunction;
import cn.obsavan.apps.extend.mk._manban.XianXingMianBan.QrXianXingMianBan;
import cn.obsavan.apps.extend.mk._manban.sousuo.QrSouSuoMianBan;
import cn.obsavan.apps.extend.mk._theme.touchNav.TouchNavPanel;
import cn.obsavan.page.settings.FvDownload;
import cn.obsavan.page.settings.FvExtend;
import cn.obsavan.page.settings.FvPageInfo;
import cn.obsavan.page.ivue.listview.treelist.TreeList;
import cn.obsavan.page.ivue.listview.treelist.TreeListItem;
import cn.obsavan.theme.def.so1.FpSoA;
import cn.obsavan.utils.StringUtils;
import cn.obsavan.utils.KeyboardUtils;
import cn.obsavan.utils.ViewUtils;
import cn.nr19.u.view.list.list_ed.EdListItem;

import com.bumptech.glide.load.engine.n_2;
import com.github.ahmadaghazadeh.editor.widget.CodeEditor;
import com.google.android.exoplayer2.drm.c_2;
import com.google.android.exoplayer2.util.Consumer;
import com.google.android.exoplayer2.util.ListenerSet;
import com.google.android.exoplayer2.w;
import com.tugoubutu.liulanqi.R;

/**
 * Same kind-and-target dispatch pattern as CallbackAdapter, but its kind numbers are its own. The
 * same number selects a different target type here.
 */
public final class ActionForwarder implements ListAdapter.ItemClickListener, ListAdapter.ItemChildClickListener, ListAdapter.ItemLongClickListener, ShortcutAdapter.OnShortcutClickListener, ListenerSet.Event, Consumer {
    public final int kind;

    public final Object target;

    public ActionForwarder(Object obj, int kind) {
        this.kind = kind;
        this.target = obj;
    }

    @Override
    public void onShortcutClick(View view, Shortcut shortcut) {
        CodeEditor codeEditor = (CodeEditor) this.target;
        // "End" shortcuts move the cursor to the end of the current line
        if (shortcut.label.endsWith("End")) {
            String obj = codeEditor.l.getText().toString();
            int indexOf = obj.indexOf("\n", codeEditor.l.getSelectionStart());
            if (indexOf == -1) {
                indexOf = obj.length();
            }
            codeEditor.l.setSelection(indexOf);
        } else {
            // Text is inserted at the selection start; any selected text is kept, not replaced.
            codeEditor.l.getText().insert(codeEditor.l.getSelectionStart(), shortcut.text);
        }
    }

    @Override
    public boolean onItemLongClick(ListAdapter adapter, View view, int position) {
        // Always reports false after delegating to FvDownload.
        FvDownload.onItemLongClick((FvDownload) this.target, adapter, view, position);
        return false;
    }

    @Override
    public void invoke(Object obj) {
        // Kinds 13 and 14 expect obj to be a w.d_2 player listener. Any other kind treats obj as
        // PlaybackAnalyticsListener and target as EventInfo.
        switch (this.kind) {
            case 13:
                PlaybackSnapshot snapshot = (PlaybackSnapshot) this.target;
                w.d_2 listener = (w.d_2) obj;
                listener.onPlayerStateChanged(snapshot.playWhenReady, snapshot.playbackState);
                return;
            case 14:
                SubtitleCues cues = (SubtitleCues) this.target;
                ((w.d_2) obj).onCues(cues);
                return;
            default:
                PlaybackAnalyticsListener.EventInfo eventInfo = (PlaybackAnalyticsListener.EventInfo) this.target;
                ((PlaybackAnalyticsListener) obj).onDrmKeysRemoved(eventInfo);
                return;
        }
    }

    @Override
    public void accept(Object obj) {
        ((c_2.a_2) obj).e((Exception) this.target);
    }

    @Override
    public void onItemClick(ListAdapter adapter, View view, int position) {
        // Unlisted kinds, such as 1, 7 or 11 and above, fall through to FpSoA.
        switch (this.kind) {
            case 0:
                VideoPlayerView.handleItemClick((VideoPlayerView) this.target, adapter, view, position);
                return;
            case 2:
                ETextCodeEditView.onItemClick((ETextCodeEditView) this.target, adapter, view, position);
                return;
            case 3:
                BoFangQiFunction function = (BoFangQiFunction) this.target;
                EdListItem item = function.getEditView().getListView().list.get(position);
                if (item != null) {
                    item.getName();
                    ListAdapter nAdapter = function.getEditView().getListView().getNAdapter();
                    // With no adapter, or no EditText at R.id.value, the click does nothing.
                    View valueView = nAdapter != null ? nAdapter.getViewByPosition(position, R.id.value) : null;
                    if (valueView instanceof EditText) {
                        EditText editText = (EditText) valueView;
                        editText.requestFocus();
                        editText.setFocusable(true);
                        // The cursor goes to the end of the existing value before the keyboard is
                        // toggled.
                        editText.setSelection(editText.getText().length());
                        KeyboardUtils.toggleKeyboard(editText.getContext(), valueView, false);
                        return;
                    }
                    return;
                }
                return;
            case 4:
                QrXianXingMianBan.onItemClick((QrXianXingMianBan) this.target, adapter, view, position);
                return;
            case 5:
                QrSouSuoMianBan.onItemClick((QrSouSuoMianBan) this.target, adapter, view, position);
                return;
            case 6:
                TouchNavPanel.onItemClick((TouchNavPanel) this.target, adapter, view, position);
                return;
            case 8:
                FvExtend fvExtend = (FvExtend) this.target;
                KeyboardUtils.toggleKeyboard(view.getContext(), view, true);
                float downX = fvExtend.btnSearch.getDownX();
                Number y = ViewUtils.getY(view);
                fvExtend.showItemMenu(downX, y.floatValue(), fvExtend.btnSearch, position);
                return;
            case 9:
                FvPageInfo.onItemClick((FvPageInfo) this.target, adapter, view, position);
                return;
            case 10:
                TreeList treeList = (TreeList) this.target;
                Number downY = ViewUtils.getY(view);
                treeList.downY = downY.floatValue();
                Object obj = treeList.list.get(position);
                TreeListItem treeListItem = (TreeListItem) obj;
                Function3 clickListener = treeList.clickListener;
                // the default handling runs only when no listener consumed the click
                if (!(clickListener != null && ((Boolean) clickListener.invoke(Boolean.FALSE, treeListItem, Integer.valueOf(position))).booleanValue())) {
                    // Type 0 rows are folders and toggle open or closed on every click. Afterwards
                    // a row is selected only if its kind is selectable: folders through
                    // folderSelectable, other rows through itemSelectable.
                    if (treeListItem.getType() == 0) {
                        if (treeListItem.isOpen()) {
                            treeList.collapse(position);
                        } else {
                            treeList.expand(position);
                        }
                        if (!treeList.folderSelectable) {
                            return;
                        }
                    } else if (!treeList.itemSelectable) {
                        return;
                    }
                    treeList.setSel(position);
                    return;
                }
                return;
            default:
                FpSoA fpSoA = (FpSoA) this.target;
                // The selection start is read before setText replaces the content, so the cursor
                // can be placed relative to it afterwards.
                int selectionStart = fpSoA.getEditText().getSelectionStart();
                EditText input = fpSoA.getEditText();
                String text = fpSoA.getEditText().getText().toString();
                ListItem item2 = fpSoA.getListView().getItem(position);
                String str;
                // A missing row or a null name is treated as an empty string.
                if (item2 == null || (str = item2.getName()) == null) {
                    str = "";
                }
                input.setText(StringUtils.replaceRange(text, str, fpSoA.getEditText().getSelectionStart(), fpSoA.getEditText().getSelectionEnd()));
                EditText input2 = fpSoA.getEditText();
                ListItem item3 = fpSoA.getListView().getItem(position);
                String str2;
                if (item3 != null) {
                    str2 = item3.getName();
                    if (str2 != null) {
                        // The cursor lands just after the inserted name. For example, selection
                        // start 1 with name "xy" puts the cursor at 3.
                        input2.setSelection(str2.length() + selectionStart);
                        return;
                    }
                }
                str2 = "";
                input2.setSelection(str2.length() + selectionStart);
                return;
        }
    }

    @Override
    public void onItemChildClick(ListAdapter adapter, View view, int position) {
        CodeFormatListView codeFormatListView = (CodeFormatListView) this.target;
        FormatNode node = codeFormatListView.items.get(position);
        n_2.f(node);
        // Child clicks only toggle the node; they never select it.
        if (node.expanded) {
            codeFormatListView.collapse(position);
        } else {
            codeFormatListView.expand(position);
        }
    }

}
