package cn.obsavan.apps.extend.kr.editor;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import cn.obsavan.apps.App;
import cn.obsavan.apps.extend.kr.editor.jian.jianview.JianView;
import cn.obsavan.apps.extend.kr.editor.jian.selectdialog.JianObjSelectView;
import cn.obsavan.apps.extend.mk._manban.sousuo.QrSouSuoMianBan;
import cn.obsavan.apps.extend.mk._theme.menu.QrMenuData;
import cn.obsavan.apps.extend.mk._theme.menu.QvListView;
import cn.obsavan.apps.extend.mk.tools.VarEditCard;
import cn.obsavan.apps.utils.DiaUtils;
import cn.obsavan.ativitity.ScanActivity;
import cn.obsavan.dkplayer.DkController;
import cn.obsavan.page.settings.FvE2Debug;
import cn.obsavan.page.settings.FvExtendBatchManager;
import cn.obsavan.page.settings.FvScriptEdit;
import cn.obsavan.page.settings.FvSetADFile;
import cn.obsavan.page.settings.FvUserDataView;
import cn.obsavan.theme.def.BottomChuangKou;
import cn.obsavan.theme.def.so2.FpSoB;
import cn.obsavan.utils.DimenUtils;
import cn.obsavan.utils.ViewUtils;

import com.tugoubutu.liulanqi.R;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.ui.MatisseActivity;

import java.lang.ref.WeakReference;
import java.util.Set;

/**
 * Third dispatcher of the same kind: view must match the cast in the case chosen by kind.
 */
public final class EditorMenuClick implements View.OnClickListener {
    public EditorMenuClick(Object view, int kind){
        this.kind = kind;
        this.view = view;
    }
    public final int kind;
    public final Object view;
    @Override
    public final void onClick(View ev) {
        switch (kind){
            case 0:
                ECodeEditView v= (ECodeEditView) view;
                // Switches to write mode only once and fills the text editor from the tree's
                // toStr(0). Text already in the editor is overwritten.
                if(!v.e3EditMode2Write) {
                    v.setE3EditMode2Write(true);
                    v.getCodeEdit().setText( v.getJianView().getRootNode().toStr(0));
                }
                break;
            case 1:
                JianView jianView= (JianView) view;
                // Inserts before the last child. An empty JianView gives -1.
                jianView.showInsertMenu(ev,jianView.getChildCount()-1);
                break;
            case 2:
                JianObjSelectView j= (JianObjSelectView)view;
                DimenUtils.hideKeyboard(j.getContext(),j,true);
                ua.a_2<Boolean> confirm= j.onConfirmClick;
                // A confirm hook that returns true takes over completely. Validation and
                // completion run only when the hook is missing or returns false.
                if(confirm==null || !confirm.invoke()) {
                    if(!j.isSelectionValid()){
                        DiaUtils.showMessage(App.Companion.getString(R.string.选中内容无效));
                        // Returns without calling the listener, so the selector stays open on an
                        // invalid selection.
                        return;
                    }
                    if(j.listener!=null)
                        j.listener.complete();
                }
                break;
            case 3:
                QrSouSuoMianBan.showInputAddDialog((QrSouSuoMianBan)view,ev);
                break;
            case 4:
                QrMenuData menuData= (QrMenuData)view;
                QvListView listView = menuData.listView;
                int index = menuData.selectedIndex;
                // The bounds check covers the -1 "no selection" value and any stale index after
                // the list shrank.
                if (index >= 0 && index < listView.items.size()) {
                    listView.items.remove(index);
                    listView.re();
                }
                // The selection is reset and the panel hidden even when nothing was removed.
                menuData.selectedIndex = -1;
                FrameLayout actionPanel = menuData.actionPanel;
                actionPanel.setVisibility(View.GONE);
                break;
            case 5:
                VarEditCard card= (VarEditCard)view;
                ViewUtils.toggleExpand(ev, card.contentFrame);
                break;
            case 6:
                // Pick a single image from the gallery (request code 1)
                ScanActivity scanActivity= (ScanActivity) view;
                WeakReference<Activity> activityRef = new WeakReference<>(scanActivity);
                WeakReference<Fragment> fragmentRef = new WeakReference<>(null);
                Set<MimeType> mimeTypes = MimeType.ofImage();
                h9.d_2 spec = h9.d_2.b_2.a;
                spec.a = null;
                spec.b = true;
                spec.c = R.style.Matisse_Zhihu;
                spec.d = 0;
                spec.e = false;
                spec.f = 1;
                spec.g = 3;
                spec.h = 0;
                spec.i = 0.5F;
                spec.j = new kotlin.reflect.full.a_2();
                spec.k = true;
                spec.l = Integer.MAX_VALUE;
                spec.m = true;
                // These writes override the defaults set above. The final values are d = -1, f =
                // 1, h = 300, i = 0.85 and m = false.
                spec.a = mimeTypes;
                spec.b = true;
                spec.d = -1;
                spec.e = false;
                spec.f = 1;
                spec.h = 300;
                spec.d = -1;
                spec.i = 0.85F;
                spec.j = new kotlin.reflect.full.a_2();
                spec.m = false;
                // fragmentRef always holds null here, so the picker is always started from the
                // activity, with request code 1. If the activity is gone, nothing is launched.
                Activity activity = activityRef.get();
                if (activity != null) {
                    Intent intent = new Intent(activity, MatisseActivity.class);
                    Fragment fragment = fragmentRef.get();
                    if (fragment != null) {
                        fragment.startActivityForResult(intent, 1);
                    } else {
                        activity.startActivityForResult(intent, 1);
                    }
                }
                break;
            case 7:
                DkController ctr=(DkController)view;
                // Controls and panels are hidden before the play list is shown, so they do not
                // overlap it.
                ctr.hideControls();
                ctr.hidePanels();
                ctr.getListPlayList().setVisibility(View.VISIBLE);
                break;
            case 8:
                FvE2Debug.onRuleClick((FvE2Debug)view,ev);
                break;
            case 9:
                ((FvExtendBatchManager)view).setTop();
                break;
            case 10:
                FvScriptEdit.saveScript((FvScriptEdit)view,ev);
                break;
            case 11:
                FvSetADFile.showMenu((FvSetADFile)view,ev);
                break;
            case 12:
                FvUserDataView.onMoreClick((FvUserDataView)view,ev);
                break;
            case 13:
                BottomChuangKou.onAddClick((BottomChuangKou) view,ev);
                break;
            default:
                FpSoB soB= (FpSoB)view;
                // Flips between pages 0 and 1. On any other page a click does nothing.
                int currentItem = soB.getPager().getCurrentItem();
                if (currentItem != 0) {
                    if (currentItem == 1) {
                        soB.getPager().setCurrentItem(0);
                    }
                } else {
                    soB.getPager().setCurrentItem(1);
                }
                break;
        }
    }
}
