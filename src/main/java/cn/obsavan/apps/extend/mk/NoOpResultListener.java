/*
 * Ignores every parse result: it only rejects a null result, and it drops the headers and net
 * item.
 */
package cn.obsavan.apps.extend.mk;

import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONObject;
import cn.obsavan.extend.item.NetItem;

import kotlin.jvm.internal.Intrinsics;

import okhttp3.Headers;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class NoOpResultListener implements MKV.ParseCallback {
    @Override
    public void onResult(@NotNull EONObject result, @Nullable Headers response, @Nullable NetItem netItem) {
        Intrinsics.checkNotNullParameter(result, "result");
    }
}
