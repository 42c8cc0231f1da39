package cn.obsavan.apps.extend.mk;

import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONObject;
import cn.obsavan.extend.item.NetItem;

import com.bumptech.glide.load.engine.n_2;

import okhttp3.u_2;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Parse callback that discards every result; response and netItem may be null and are never read.
 */
public final class NoOpResultListener implements MKV.ParseCallback {
    @Override
    public void onResult(@NotNull EONObject result, @Nullable u_2 response, @Nullable NetItem netItem) {
        n_2.i(result, "result");
    }
}
