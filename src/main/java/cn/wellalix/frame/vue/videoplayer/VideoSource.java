/*
 * Holds one playable source: a display name, a URL and optional request headers. The no-argument
 * constructor leaves name and url empty and headers null.
 */
package cn.wellalix.frame.vue.videoplayer;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class VideoSource {
    @NotNull
    public String url = "";

    @NotNull
    public String name = "";

    @Nullable
    public Map<String, String> headers;

    public VideoSource() {
    }

    public VideoSource(@NotNull String name, @NotNull String url, @Nullable Map<String, String> headers) {
        this.url = url;
        this.name = name;
        this.headers = headers;
    }
}
