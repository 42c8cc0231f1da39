/*
 * A vertical LinearLayout with 5dp of top padding that keeps a list of ListView children and
 * remembers the last touch listener set on it.
 */
package cn.obsavan.apps.extend.mk._shuju.LieBiao;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import cn.obsavan.page.ivue.listview.ListView;
import cn.obsavan.utils.DimenUtils;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TouchableListContainer extends LinearLayout {
    @Nullable
    public View.OnTouchListener touchListener;
    @NotNull
    public List<ListView> listViews;

    public TouchableListContainer(@NotNull Context context) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
        setPadding(0, DimenUtils.dp2px(5), 0, 0);
        // The list starts empty and is never filled here.
        this.listViews = new ArrayList<>();
    }

    @Override
    @SuppressLint({"ClickableViewAccessibility"})
    public void setOnTouchListener(@NotNull View.OnTouchListener l) {
        Intrinsics.checkNotNullParameter(l, "l");
        // The listener is stored in a public field so other code can reach it later, and it is
        // still passed to super so the view's normal touch dispatch uses it.
        this.touchListener = l;
        super.setOnTouchListener(l);
    }
}
