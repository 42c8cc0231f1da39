/*
 * Hands a header map to whatever reads this HeadersSource: getHeaders returns the same HashMap
 * reference the constructor got, so later edits to that map are seen.
 */
package cn.obsavan.apps.utils;

import com.bumptech.glide.load.engine.n_2;

import java.util.HashMap;
import java.util.Map;

import q3.HeadersSource;

public final class HeadersProvider implements HeadersSource {
    public final HashMap headers;

    public HeadersProvider(HashMap hashMap) {
        this.headers = hashMap;
    }

    @Override // q3.HeadersSource
    public final Map getHeaders() {
        HashMap hashMap = this.headers;
        n_2.i(hashMap, "$nHeaders");
        return hashMap;
    }
}
