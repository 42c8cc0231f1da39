/*
 * Pairs a script scope of values with its EON config and an optional listener for index and text
 * changes, and reads display strings from that scope.
 */
package cn.obsavan.apps.extend.mk;

import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONObject;
import cn.obsavan.apps.extend.script.app.LocalScope;

import kotlin.jvm.internal.Intrinsics;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class MKDataHolder {

    @NotNull
    public EONObject config;

    @Nullable
    public Callback listener;

    @NotNull
    public LocalScope data;

    public interface Callback {
        void onIndexChanged(int index);

        void onTextChanged(@NotNull String text);
    }

    public MKDataHolder(@NotNull EONObject config, @NotNull LocalScope data, @Nullable Callback callback) {
        // Only data is checked; config and callback are stored as given.
        Intrinsics.checkNotNullParameter(data, "data");
        this.config = config;
        this.data = data;
        this.listener = callback;
    }

    /** Falls back from "url"/"name" to the Chinese field names when no string value is set. */
    @Nullable
    public final String getDisplayValue(@NotNull String field) {
        Object value = this.data.getValue(field);
        if (value instanceof String) {
            return (String) value;
        }
        // For example, with no String under "url" the lookup repeats once with "地址". A missing
        // value there gives null, since the fallback names match neither branch.
        if (Objects.equals(field, "url")) {
            return getDisplayValue("地址");
        }
        if (Objects.equals(field, "name")) {
            return getDisplayValue("标题");
        }
        return null;
    }
}
