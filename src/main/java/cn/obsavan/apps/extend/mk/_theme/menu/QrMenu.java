/*
 * Builds the editing card for a menu theme. bindView takes the saved "属性" object, builds the
 * attribute panel and its controls from it, creates the QrMenuData view, then restores that view's
 * config and "数据" rows. toEon writes both parts back under the same two keys, so saved output can
 * be fed to bindView again. getAttr and getData throw if called before bindView.
 */
package cn.obsavan.apps.extend.mk._theme.menu;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONArray;
import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONObject;
import cn.obsavan.apps.extend.pages.TabPage;
import cn.obsavan.apps.extend.kr.mk_card.KrCardAttr;
import cn.obsavan.apps.extend.mk.MKR;
import cn.obsavan.apps.extend.mk.tools.MkSetupFactory;

import kotlin.jvm.internal.Intrinsics;
import com.tugoubutu.liulanqi.R;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class QrMenu extends MKR {
    public KrCardAttr mAttr;

    public QrMenuData mData;

    public QrMenu(@NotNull TabPage tabPage) {
        super(tabPage);
    }

    @Override
    @NotNull
    public List<View> bindView(@Nullable EONObject bindData) {
        ArrayList<View> arrayList = new ArrayList<>();
        EONObject eONObj;
        // A missing bindData or a missing "属性" entry falls back to an empty object, so the
        // controls below start from their defaults.
        if (bindData == null || (eONObj = bindData.getEONObj("属性")) == null) {
            eONObj = new EONObject();
        }
        this.mAttr = newAttr("属性");
        getAttr().init(getHost(), eONObj, new AddEonAction(this, eONObj));
        MkSetupFactory factory = getAttr().getFactory();
        List list = CollectionsKt.listOf(new String[]{"上图下文", "左图右文"});
        factory.addClickView("项目样式", (String) list.get(0), new StyleChooserAction(list, eONObj, "项目样式", this));
        // Height and width share one slider layout. Their label text comes from the raw stored
        // value, taken before it is mapped to a slider position.
        for (String str : (List<String>) CollectionsKt.listOf(new String[]{"高度", "宽度"})) {
            Integer stored = eONObj.getInt(str, false);
            int size = stored != null ? stored : -1;
            String sizeToText = factory.sizeToText(size);
            // Seek position: non-positive sizes shift by 2, others scale by 1/20
            if (size <= 0) {
                size += 2;
            } else {
                size /= 20;
            }
            View view = factory.addSeekItem(str, sizeToText, size, 12, new SeekValueAction(-2, factory, eONObj, str));
            ((TextView) view.findViewById(R.id.seekValue)).setOnClickListener(new MenuClickListener(str, eONObj, view, factory));
        }
        factory.addSeekbar("圆角", "圆角", 0, 100, 0, "dp");
        factory.addSeekbar("行数", "单页显示行数", 1, 20, 3, "");
        factory.addSeekbar("列数", 1, 10, 5, "");
        factory.addSeekbar("图标大小", 10, 50, 20, "");
        factory.addSeekbar("字体大小", 0, 28, 14, "");
        factory.addSwitchView("底部滑起", "底部滑起(调用 M.菜单() 时有效)", false);
        factory.addSwitchView("主菜单", "显示插件中\"加入到主菜单\"的项目", false);
        arrayList.add(getAttr());
        Context ctx = getContext();
        Intrinsics.checkNotNullExpressionValue(ctx, "ctx");
        TabPage host = getHost();
        this.mData = new QrMenuData(ctx, host);
        arrayList.add(getData());
        // The config gets the same "属性" object the attribute panel was built from. The rows are
        // set after the config.
        if (bindData != null) {
            EONObject attrObj = bindData.getEONObj("属性");
            if (attrObj != null) {
                getData().applyConfig(attrObj);
            }
            EONArray arrayObj = bindData.getArrayObj("数据");
            if (arrayObj != null) {
                getData().getListView().set(arrayObj);
            }
        }
        return arrayList;
    }

    @NotNull
    public final KrCardAttr getAttr() {
        // This field is set only in bindView, so reading it earlier raises an
        // uninitialized-property error instead of returning null.
        KrCardAttr krCardAttr = this.mAttr;
        if (krCardAttr == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mAttr");
            throw null;
        }
        return krCardAttr;
    }

    @NotNull
    public final QrMenuData getData() {
        QrMenuData qrMenuData = this.mData;
        if (qrMenuData == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mData");
            throw null;
        }
        return qrMenuData;
    }

    @Override
    @NotNull
    public EONObject toEon() {
        // The keys match the ones bindView reads, so this output restores the same card.
        EONObject eONObj = new EONObject();
        eONObj.put("属性", getAttr().getEon());
        eONObj.put("数据", getData().toEonArray());
        return eONObj;
    }
}
