/*
 * Builds the editing cards for a video-player function and converts them to and from an EON
 * object. bindView creates four cards: a data-variable card, an input card for getting the real
 * play address, a list card of sniffing settings and a view-operation card. It fills them from the
 * object's "数据", "接口", "嗅探" and "界面操作" keys and returns them in display order. toEon writes those
 * same keys back, so bindView must run first: each getter throws while its card is still unset.
 */
package cn.obsavan.apps.extend.mk._function._bofangqi;

import android.content.Context;
import android.view.View;

import cn.obsavan.toolutils.listview.ListAdapter;

import cn.wellalix.frame.vue.videoplayer.ActionForwarder;
import cn.obsavan.apps.App;
import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONArray;
import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONObject;
import cn.obsavan.apps.extend.pages.TabPage;
import cn.obsavan.apps.extend.kr.mk_card.KrCardData;
import cn.obsavan.apps.extend.kr.mk_card.ListCard;
import cn.obsavan.apps.extend.kr.mk_card.MkVarListItem;
import cn.obsavan.apps.extend.mk.MKR;
import cn.obsavan.apps.extend.utils.ExtendUtils2;
import cn.nr19.u.view.list.list_ed.EdAdapterBase;
import cn.nr19.u.view.list.list_ed.EdListItem;

import kotlin.jvm.internal.Intrinsics;
import com.tugoubutu.liulanqi.R;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class VideoPlayerFunction extends MKR {
    /**
     * All four cards are set only by bindView. A later call to bindView replaces them with new
     * cards.
     */
    public ListCard listCard;
    public KrCardData inputCard;
    public KrCardData dataCard;
    public KrCardData viewCard;

    public VideoPlayerFunction(@NotNull TabPage tabpage) {
        super(tabpage);
    }

    @Override
    @Nullable
    public KrCardData findDataCard() {
        // Returns the data card built in bindView, so it throws before bindView has run.
        return getDataCard();
    }

    @Override
    @NotNull
    public List<View> bindView(@Nullable final EONObject data) {
        ArrayList arrayList = new ArrayList();
        MkVarListItem entryItem = new MkVarListItem(2, "表项", 5);
        entryItem.addChild(new MkVarListItem(1, "标题", 5));
        entryItem.addChild(new MkVarListItem(1, "地址", 5));
        // The "源项" group holds a title and a nested "表项" group with its own title and address. It
        // sits between the plain "源" and "简介" items on the data card.
        final MkVarListItem sourceItem = new MkVarListItem(2, "源项", 5);
        sourceItem.addChild(new MkVarListItem(1, "标题", 5));
        sourceItem.addChild(entryItem);
        Context ctx = getContext();
        Intrinsics.checkNotNullExpressionValue(ctx, "ctx");
        KrCardData krCardData = new KrCardData(ctx, getMkListener());
        this.dataCard = krCardData;
        getDataCard().addDataItem(new MkVarListItem(1, "源", 5));
        getDataCard().addDataItem(sourceItem);
        getDataCard().addDataItem(new MkVarListItem(1, "简介", 5));
        getDataCard().flattenAll();
        arrayList.add(getDataCard());
        Context ctx2 = getContext();
        Intrinsics.checkNotNullExpressionValue(ctx2, "ctx");
        this.inputCard = new KrCardData(ctx2, getMkListener());
        getInputCard().setName(App.Companion.getString2(R.string.取真实播放地址));
        getInputCard().setElementToolsVisible(true);
        getInputCard().addDataItem(new MkVarListItem(1, "地址", 5));
        getInputCard().flattenAll();
        arrayList.add(getInputCard());
        final App.Companion companion = App.Companion;
        this.listCard = newCardList(companion.getString2(R.string.从页面获取视频), true);
        // The sniff flag starts as "false" and the other three rows start empty. These four rows
        // are what the "嗅探" object is read into and written from.
        getListCard().addItem(new EdListItem("嗅探", companion.getString2(R.string.从页面获取视频), "false", 2, 0));
        getListCard().addItem(new EdListItem("匹配规则", companion.getString2(R.string.匹配文件正则), "", 12, 0));
        getListCard().addItem(new EdListItem("协议头", companion.getString2(R.string.协议头), "", 12, 0));
        getListCard().addItem(new EdListItem("注入脚本", companion.getString2(R.string.注入脚本), "", 12, 0));
        // Each listener is attached only if the list view already has an adapter. Without one,
        // clicks, text edits and check changes stay unwired.
        ListAdapter nAdapter = getListCard().getListView().getNAdapter();
        if (nAdapter != null) {
            nAdapter.setOnItemClickListener(new ActionForwarder(this, 3));
        }
        EdAdapterBase nAdapter2 = getListCard().getListView().getNAdapter();
        if (nAdapter2 != null) {
            nAdapter2.onTextChange = new ListCardTextSet(this);
        }
        EdAdapterBase nAdapter3 = getListCard().getListView().getNAdapter();
        if (nAdapter3 != null) {
            nAdapter3.checkListener = new ListCardCheckSet(this);
        }
        arrayList.add(getListCard());
        Context ctx3 = getContext();
        Intrinsics.checkNotNullExpressionValue(ctx3, "ctx");
        this.viewCard = new KrCardData(ctx3, getMkListener());
        getViewCard().setName(companion.getString2(R.string.界面操作));
        getViewCard().setElementToolsVisible(true);
        arrayList.add(getViewCard());
        // With null data every card keeps its defaults. Each key is loaded only when present, and
        // the list view is refreshed after its values are filled.
        if (data != null) {
            final EONObject sniffObj = data.getEONObj("嗅探");
            if (sniffObj != null) {
                ExtendUtils2.INSTANCE.fillValues(getListCard().getListView().getList(), sniffObj);
                getListCard().getListView().refresh();
            }
            final EONArray apiArray = data.getArrayObj("接口");
            if (apiArray != null) {
                getInputCard().loadUserData(apiArray);
            }
            final EONArray viewArray = data.getArrayObj("界面操作");
            if (viewArray != null) {
                getViewCard().loadUserData(viewArray);
            }
            final EONArray dataArray = data.getArrayObj("数据");
            if (dataArray != null) {
                getDataCard().loadUserData(dataArray);
            }
        }
        return arrayList;
    }

    @Override
    @NotNull
    public EONObject toEon() {
        EONObject eon = new EONObject();
        // Uses the same four keys that bindView reads. Calling this before bindView throws from
        // the first getter.
        eon.put("嗅探", ExtendUtils2.toEonObj(ExtendUtils2.INSTANCE, getListCard().getListView().getList(), false, 2));
        eon.put("接口", getInputCard().toEonArray());
        eon.put("数据", getDataCard().toEonArray());
        eon.put("界面操作", getViewCard().toEonArray());
        return eon;
    }

    @NotNull
    public final ListCard getListCard() {
        ListCard listCard = this.listCard;
        if (listCard != null) {
            return listCard;
        }
        // The label passed here names this card in the error. The throw null after it is never
        // reached, because the call above always throws.
        Intrinsics.throwUninitializedPropertyAccessException("mFn1");
        throw null;
    }

    @NotNull
    public final KrCardData getInputCard() {
        KrCardData krCardData = this.inputCard;
        if (krCardData != null) {
            return krCardData;
        }
        Intrinsics.throwUninitializedPropertyAccessException("mFn2");
        throw null;
    }

    @NotNull
    public final KrCardData getDataCard() {
        KrCardData krCardData = this.dataCard;
        if (krCardData != null) {
            return krCardData;
        }
        Intrinsics.throwUninitializedPropertyAccessException("mVar");
        throw null;
    }

    @NotNull
    public final KrCardData getViewCard() {
        KrCardData krCardData = this.viewCard;
        if (krCardData != null) {
            return krCardData;
        }
        Intrinsics.throwUninitializedPropertyAccessException("mViewVar");
        throw null;
    }
}
