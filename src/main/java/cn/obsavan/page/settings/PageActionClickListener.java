/*
 * Handles two page buttons, chosen by mode. Mode 0 closes a search page: it hides the keyboard,
 * clears the text, tells the optional search listener to close and hides the page. Any other mode
 * builds a menu list for an FvExtend page and hands it, with the clicked view and its Y, to
 * ExtendPageMenu run on the activity. The target is stored as Object and cast per mode.
 */
package cn.obsavan.page.settings;

import cn.obsavan.page.fv.ExtendPageMenu;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import cn.obsavan.apps.App;
import cn.obsavan.utils.DimenUtils;
import cn.obsavan.utils.ViewUtils;
import cn.nr19.u.view.list.list_ed.EdListItem;
import cn.nr19.u.view.list.list_ed.EdListMenu;
import cn.nr19.u.view.list.list_ed.EdListView;

import com.tugoubutu.liulanqi.R;

public final class PageActionClickListener implements View.OnClickListener {
    public final int mode;
    public final Context context;
    public final Object target;

    /**
     * Only a ViewGroup target is accepted; the cast in onClick decides which subclass each mode
     * needs.
     */
    public PageActionClickListener(Context context, ViewGroup viewGroup, int mode) {
        this.mode = mode;
        this.context = context;
        this.target = viewGroup;
    }

    @Override
    public final void onClick(View v) {
        switch (this.mode) {
            case 0:
                Context pageContext = this.context;
                FvChildPageSearch searchPage = (FvChildPageSearch) this.target;
                DimenUtils.hideInput(pageContext, searchPage.getTd(), true);
                searchPage.getTd().setText("");
                FvChildPageSearch.SearchListener searchListener = searchPage.getListener();
                // A page without a listener is still cleared and hidden.
                if (searchListener != null) {
                    searchListener.close();
                }
                // GONE, so the search page also stops taking layout space.
                searchPage.setVisibility(View.GONE);
                return;
            default:
                final Context context = this.context;
                final FvExtend extend = (FvExtend) this.target;
                final EdListView edListView = new EdListView(context);
                edListView.setBackgroundResource(R.drawable.bg_r6);
                edListView.addItem(EdListMenu.INSTANCE.createItem("img:qm", App.companion.getString2(R.string.创建扩展), 16));
                edListView.addItem(EdListMenu.INSTANCE.createItem("", App.companion.getString2(R.string.安装扩展), 16));
                // The menu lists entries in addItem order; the type-15 items with empty text sit
                // after the second, third and sixth entries.
                edListView.addItem(new EdListItem(15, ""));
                // This entry's text is a literal, not a string resource like the others.
                edListView.addItem(EdListMenu.INSTANCE.createItem("img:shuaxin", "检测更新", 16));
                edListView.addItem(new EdListItem(15, ""));
                edListView.addItem(EdListMenu.INSTANCE.createItem("img:bianji", App.companion.getString2(R.string.批量操作), 16));
                edListView.addItem(EdListMenu.INSTANCE.createItem("img:shezhi", App.companion.getString2(R.string.扩展设置), 16));
                edListView.addItem(EdListMenu.INSTANCE.createItem("", App.companion.getString2(R.string.分组管理), 16));
                edListView.addItem(new EdListItem(15, ""));
                edListView.addItem(EdListMenu.INSTANCE.createItem("img:xiazai", App.companion.getString2(R.string.扩展市场), 16));
                edListView.addItem(EdListMenu.INSTANCE.createItem("img:bangzhu", App.companion.getString2(R.string.享用说明), 16));
                // getY returns a Float, which is passed unchanged to ExtendPageMenu.
                Float f = ViewUtils.getY(v);
                App.companion.runOnActivity(new cn.obsavan.page.fv.ExtendPageMenu(edListView, v, extend, f));
                return;
        }
    }
}
