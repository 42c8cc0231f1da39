package cn.obsavan.apps.extend.mk._shuju.LieBiao;


import java.util.Map;

import com.bumptech.glide.load.model.Headers;

public final class ListMapProvider implements Headers {
    public final MkListAdapter adapter;

    /**
     * Returns the adapter's own headers map, so callers see later changes to that field.
     */
    @Override
    public final Map getHeaders() {
        MkListAdapter mkListAdapter = this.adapter;
        return mkListAdapter.getHeaders();
    }

    public ListMapProvider(MkListAdapter mkListAdapter) {
        this.adapter = mkListAdapter;
    }
}
