/*
 * Supplies a fixed, ordered list of eleven widget type labels, built again on every call.
 */
package cn.obsavan.apps.extend.widgets;

import java.util.List;

import kotlin.collections.CollectionsKt;

import org.jetbrains.annotations.NotNull;

public final class WidgetTypes {
    @NotNull
    public final List<String> getWidgetTypes() {
        return CollectionsKt.listOf("线性面板", "滚动面板", "卡片面板", "编辑框", "文本框", "开关", "多选框", "图片框", "列表框", "按钮", "代码编辑框");
    }
}
