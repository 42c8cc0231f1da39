package cn.obsavan.toolutils;

import java.util.HashMap;
import java.util.Map;

import com.bumptech.glide.load.model.Headers;

/**
 * getHeaders() returns the same map object passed in, so later changes to that map show up in it.
 */
public final class HeadersProviderA implements Headers {
    public final HashMap headers;

    public HeadersProviderA(HashMap headers) {
        this.headers = headers;
    }

    @Override
    public final Map getHeaders() {
        return this.headers;
    }
}
