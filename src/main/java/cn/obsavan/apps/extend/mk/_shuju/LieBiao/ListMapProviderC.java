package cn.obsavan.apps.extend.mk._shuju.LieBiao;


import java.util.Map;

import com.bumptech.glide.load.model.Headers;

public final class ListMapProviderC implements Headers {
    public final MkListAdapter adapter;
    private final Map headers;

    /**
     * Returns the adapter's headers map as it was when this was made: the map of this row's image.
     */
    @Override
    public final Map getHeaders() {
        return this.headers;
    }

    public ListMapProviderC(MkListAdapter mkListAdapter) {
        this.adapter = mkListAdapter;
        this.headers = mkListAdapter.getHeaders();
    }
}
