/*
 * Serves as click, long-click and pull-to-refresh listener for several owner types, chosen by mode
 * for the list callbacks. When mode is 2, item clicks toggle image selection; otherwise they open
 * an edit/delete menu for an FvSetADFile item. When mode is 0, long clicks open a three-entry
 * group menu; otherwise they open a three-entry code menu. A refresh always reloads an
 * FvExtendShop's current page. The owner is cast per callback, so it must match both the mode and
 * the callback that fires: an FvImages owner with mode 2 fits item clicks, but a long click would
 * cast it to FvWebCode.
 */
package cn.obsavan.page.settings;

import cn.obsavan.page.fv.GroupMenuClick;
import android.view.View;

import cn.obsavan.toolutils.listview.ListAdapter;

import cn.wellalix.widget.CodeFormat.CodeFormatListView;
import cn.wellalix.widget.listview.ListItem;
import cn.obsavan.apps.App;
import cn.obsavan.apps.utils.DiaUtils;
import cn.obsavan.page.local.LocalVueFrame;
import cn.obsavan.utils.ViewUtils;

import com.tugoubutu.liulanqi.R;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public final class FvMultiListener implements SwipeRefreshLayout.OnRefreshListener, ListAdapter.ItemClickListener, ListAdapter.ItemLongClickListener {
    public final int mode;
    public final Object owner;

    public FvMultiListener(LocalVueFrame localVueFrame, int i) {
        this.mode = i;
        this.owner = localVueFrame;
    }

    @Override
    public void onItemClick(ListAdapter listAdapter, View view, int i) {
        switch (this.mode) {
            case 2: {
                FvImages images = (FvImages) this.owner;
                images.getList().get(i).setSelected(!images.getList().get(i).isSelected());
                // The toggle above runs first, so the count follows the new state: with selectSize
                // 3, selecting a row makes it 4, and clicking the row again makes it 3.
                images.setSelectSize(images.getList().get(i).isSelected() ? images.getSelectSize() + 1 : images.getSelectSize() - 1);
                if (listAdapter != null) {
                    // Only the toggled row is redrawn; a null adapter skips the redraw, but the
                    // state change stays.
                    listAdapter.notifyItemChanged(i);
                }
                return;
            }
            default: {
                FvSetADFile adFile = (FvSetADFile) this.owner;
                ListItem item = adFile.getListView().getItem(i);
                // A position without an item opens no menu.
                if (item != null) {
                    DiaUtils diaUtils = DiaUtils.INSTANCE;
                    float downX = adFile.getListView().getDownX();
                    float y = ViewUtils.getY(view);
                    // RuleItemMenu is given the item, the owner and the position, so the chosen
                    // entry has the row it came from.
                    RuleItemMenu callback = new RuleItemMenu(item, adFile, i);
                    String[] names = new String[2];
                    App.Companion companion = App.companion;
                    names[0] = companion.getString2(R.string.编辑);
                    names[1] = companion.getString2(R.string.删除);
                    diaUtils.showListMenu(downX, y, callback, names);
                }
                return;
            }
        }
    }

    @Override
    public boolean onItemLongClick(ListAdapter listAdapter, View view, int i) {
        switch (this.mode) {
            case 0: {
                FvExtend extend = (FvExtend) this.owner;
                CheckableRecyclerView homeList = extend.getGroupList();
                // get(i) is not range-checked.
                PageItem homeItem = homeList.getList().get(i);
                DiaUtils diaUtils = DiaUtils.INSTANCE;
                CheckableRecyclerView homeList2 = extend.getGroupList();
                float downX = homeList2.getDownX();
                Number number = ViewUtils.getY(view);
                float floatValue = number.floatValue();
                cn.obsavan.page.fv.GroupMenuClick callback = new cn.obsavan.page.fv.GroupMenuClick(extend, view, homeItem);
                String[] names = new String[3];
                App.Companion companion = App.companion;
                names[0] = companion.getString2(R.string.创建扩展);
                names[1] = companion.getString2(R.string.分组管理);
                names[2] = companion.getString2(R.string.批量操作);
                diaUtils.showListMenu(downX, floatValue, callback, names);
                // This branch returns true, while the FvWebCode branch returns false.
                return true;
            }
            default: {
                FvWebCode webCode = (FvWebCode) this.owner;
                DiaUtils diaUtils = DiaUtils.INSTANCE;
                float downPositionX = webCode.codeView.downPositionX;
                Number number = ViewUtils.getY(view);
                float floatValue = number.floatValue();
                // itemMenu builds the menu callback for position i.
                kotlin.jvm.functions.Function1<Integer, kotlin.Unit> callback = webCode.itemMenu(i);
                String[] names = new String[3];
                App.Companion companion = App.companion;
                names[0] = companion.getString2(R.string.自由复制);
                names[1] = companion.getString2(R.string.复制源码);
                names[2] = companion.getString2(R.string.E2调试);
                diaUtils.showListMenu(downPositionX, floatValue, callback, names);
                return false;
            }
        }
    }

    @Override
    public void onRefresh() {
        // Ignores mode and reloads the page number held in curPage.
        FvExtendShop shop = (FvExtendShop) this.owner;
        shop.load(shop.curPage);
    }
}
