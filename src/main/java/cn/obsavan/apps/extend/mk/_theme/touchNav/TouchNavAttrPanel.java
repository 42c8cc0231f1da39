/*
 * Builds an editor for a touch navigation setup as two views: an attribute card with the entries
 * 样式 and 宽度, and a TouchNavView holding the button data. bindView must run before toEon,
 * onItemClick or the getters, since it creates mAttr and mData and the getters throw while these
 * are unset. Saved data comes in through bindView, which reads 属性 and 数据, and goes back out
 * through toEon under the same two keys.
 */
package cn.obsavan.apps.extend.mk._theme.touchNav;

import android.view.View;
import android.widget.EditText;

import com.blankj.utilcode.util.KeyboardUtils;

import cn.obsavan.apps.App;
import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONArray;
import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONObject;
import cn.obsavan.apps.extend.pages.TabPage;
import cn.obsavan.apps.extend.kr.mk_card.ListCard;
import cn.obsavan.apps.extend.mk.MKR;
import cn.obsavan.apps.extend.utils.ExtendUtils2;
import cn.obsavan.apps.utils.DiaUtils;
import cn.wellalix.frame.vue.videoplayer.ActionForwarder;
import cn.nr19.u.view.list.list_ed.EdAdapterBase;
import cn.nr19.u.view.list.list_ed.EdListItem;
import cn.obsavan.toolutils.listview.ListAdapter;

import kotlin.jvm.internal.Intrinsics;
import cn.obsavan.utils.ViewUtils;
import com.tugoubutu.liulanqi.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import kotlin.collections.CollectionsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 触摸导航栏属性配置面板
 *
 * 提供触摸导航栏的属性编辑界面，支持样式和宽度配置。
 * 继承自MKR基类，实现属性面板的视图绑定和EON数据转换。
 */
public final class TouchNavAttrPanel extends MKR {


    /**
     * Set by bindView and read through getAttrCard, which throws while it is null.
     */
    public ListCard mAttr;
    /**
     * Also set by bindView; read through getDataPanel.
     */
    public TouchNavView mData;

    public TouchNavAttrPanel(@NotNull TabPage tabPage) {
        super(tabPage);
    }

    @Override
    public @NotNull List<View> bindView(@Nullable EONObject obj) {
        final List<View> views = new ArrayList<>();

        mAttr = newCardList(App.Companion.getString(R.string.属性), true);
        getAttrCard().addItem(new EdListItem("样式", App.Companion.getString(R.string.样式), "", 0, 0));
        getAttrCard().addItem(new EdListItem("宽度", App.Companion.getString(R.string.宽度), "-1",1, 3));

        final ListAdapter nAdapter = getAttrCard().getListView().getNAdapter();
        // The click and text-change hooks are attached only when the card's list already has an
        // adapter.
        if(nAdapter != null)
            nAdapter.setOnItemClickListener(new ActionForwarder(this,6));
        final EdAdapterBase edAdapter = getAttrCard().getListView().getNAdapter();
        if(edAdapter != null){
            edAdapter.onTextChange = new TouchNavAttrTextListener(TouchNavAttrPanel.this);
        }

        views.add(getAttrCard());
        mData = new TouchNavView(getContext(), getHost());
        views.add(mData);
        if(obj != null){
            EONObject attr = obj.getEONObj("属性");
            if(attr != null){
                ExtendUtils2 mUtils = ExtendUtils2.INSTANCE;
                List<EdListItem> mList=getAttrCard().getListView().getList();
                mUtils.fillValues(mList, attr);
                // Index 0 is the 样式 entry, added first above, so the restored style reaches the
                // data panel before the card is refreshed.
                getDataPanel().setStyle(getAttrCard().getListView().getList().get(0).getValue());
                getAttrCard().getListView().refresh();
            }
            // Replaces the panel's list with the saved entries. Elements that are not EONObject are
            // dropped without notice.
            EONArray dataArray = obj.getArrayObj("数据");
            if(dataArray != null){
                TouchNavView dataPanel = getDataPanel();
                // Cleared first so a rebind replaces the list; bindSlots then runs once on the
                // complete list.
                dataPanel.getDatas().clear();
                for (Object data : dataArray.getDatas()) {
                    if (data instanceof EONObject) {
                        dataPanel.getDatas().add((EONObject) data);
                    }
                }
                dataPanel.bindSlots();
            }
        }

        return  views;

    }

    @Override
    @NotNull
    public EONObject toEon(){
        final EONObject obj = new EONObject();
        obj.put("属性", ExtendUtils2.toEonObj(ExtendUtils2.INSTANCE, getAttrCard().getListView().getList(), false, 2));
        TouchNavView dataPanel = getDataPanel();
        EONArray array = new EONArray();
        // Saves one data entry per button from getAllBtn, matching by index; getDatas must hold at
        // least that many entries, and any past the button count are left out.
        int size = dataPanel.getAllBtn().size();
        for (int i = 0; i < size; i++) {
            array.getDatas().add(dataPanel.getDatas().get(i));
        }
        obj.put("数据", array);
        return obj;
    }

    @NotNull
    public final List<String> signs = CollectionsKt.listOf(new String[]{"A1", "L2", "R2", "A3", "A5"});

    public static void onItemClick(TouchNavAttrPanel panel, ListAdapter adapter, View v, int position) {
            // position must lie within the card's list; a null item there ends the call.
            EdListItem item = panel.getAttrCard().getListView().getList().get(position);
            if(item == null) return;

        final EdListItem mItem = item;

        if(Objects.equals(mItem.getSign(), "样式")){
            // The menu opens at the touch x recorded by the list and the tapped row's y;
            // TouchNavAttrSelectListener receives the pick along with the item, panel and
            // position.
            DiaUtils.INSTANCE.showListMenu(panel.getAttrCard().getListView().getDownX(), ViewUtils.getY(v), panel.signs,
                    new TouchNavAttrSelectListener(mItem, panel, position));
        }
        else{
            View valueView = null;
            ListAdapter nAdapter = panel.getAttrCard().getListView().getNAdapter();
            if (nAdapter != null) {
                valueView = nAdapter.getViewByPosition(position,R.id.value);
            }

            // Any other entry, such as 宽度, gets focus and the soft keyboard, but only when its
            // value view is an EditText.
            if(valueView instanceof EditText){ valueView.requestFocus(); KeyboardUtils.showSoftInput(valueView); }
        }
    }

    @NotNull
    public final ListCard getAttrCard() {
        final ListCard listCard = mAttr;
        if (listCard != null) {
            return listCard;
        }
        // Throws Kotlin's UninitializedPropertyAccessException when bindView has not yet set
        // mAttr.
        Intrinsics.throwUninitializedPropertyAccessException("mAttr");
        throw null;
    }

    @NotNull
    public final TouchNavView getDataPanel() {
        final TouchNavView touchNavView = mData;
        if (touchNavView != null) {
            return touchNavView;
        }
        // Same guard for mData.
        Intrinsics.throwUninitializedPropertyAccessException("mData");
        throw null;
    }
}
