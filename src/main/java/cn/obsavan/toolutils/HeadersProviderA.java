package cn.obsavan.toolutils;

import java.util.HashMap;
import java.util.Map;

import q3.h_2;

/**
 * a() returns the same map object passed in, so later changes to that map show up in a().
 */
public final class HeadersProviderA implements h_2 {
    public final HashMap $nHeaders;

    public HeadersProviderA(HashMap headers) {
        this.$nHeaders = headers;
    }

    @Override
    public final Map a() {
        HashMap headers = this.$nHeaders;
        return headers;
    }
}
