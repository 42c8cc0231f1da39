/*
 * Stand-in for sardine-android's Sardine (com.thegrizzlylabs.sardineandroid), a WebDAV client,
 * which Maven Central does not serve. Only the members the app calls; OkHttpSardine implements them
 * over OkHttp.
 */
package com.thegrizzlylabs.sardineandroid;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public interface Sardine {
    void setCredentials(String username, String password);

    /** True when PROPFIND (depth 0) on url succeeds, false on 404. */
    boolean exists(String url) throws IOException;

    InputStream get(String url) throws IOException;

    void put(String url, File localFile, String contentType) throws IOException;

    void createDirectory(String url) throws IOException;
}
