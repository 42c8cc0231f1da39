package cn.obsavan.toolutils;

import java.util.HashMap;
import java.util.Map;

import com.bumptech.glide.load.model.Headers;

/**
 * getHeaders() returns the same map object passed in, so later changes to that map show up in it.
 */
public final class HeadersProviderB implements Headers {
    public final HashMap $nHeaders;

    public HeadersProviderB(HashMap headers) {
        this.$nHeaders = headers;
    }

    @Override
    public final Map getHeaders() {
        HashMap headers = this.$nHeaders;
        return headers;
    }
}
