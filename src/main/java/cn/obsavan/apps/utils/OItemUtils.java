/*
 * Returns the value of the first OItem whose key equals findKey, or null for a null list, an empty
 * key or no match; elements that are not OItem throw ClassCastException.
 */
package cn.obsavan.apps.utils;

import cn.nr19.jian.utils.OItem;
import cn.obsavan.toolutils.StringUtilsKt;


import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class OItemUtils {
    @Nullable
    public static final String findValue(@Nullable List list, @NotNull String findKey) {
        if(list != null && !StringUtilsKt.isEmpty(findKey)) {
            for (OItem item : (List<OItem>) list) {
                if (Objects.equals(item.getA(),findKey)) {
                    return item.getV();
                }
            }
        }
        return null;
    }
}
