/*
 * Stand-in for sardine-android's OkHttpSardine, the Sardine WebDAV client over OkHttp, which Maven
 * Central does not serve. Only the members the app calls. The client field and put(url, body,
 * headers) are private in the library; the app's build reads them directly, so they are public here.
 */
package com.thegrizzlylabs.sardineandroid.impl;

import com.thegrizzlylabs.sardineandroid.Sardine;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Credentials;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class OkHttpSardine implements Sardine {
    public OkHttpClient client;

    public OkHttpSardine() {
        this(new OkHttpClient());
    }

    public OkHttpSardine(OkHttpClient client) {
        this.client = client;
    }

    /**
     * Every request here carries the Basic header from the start, while the library's two-argument
     * setCredentials sends credentials only in answer to a server's authentication challenge.
     */
    @Override
    public void setCredentials(String username, String password) {
        String credential = Credentials.basic(username, password);
        client = client.newBuilder()
                .addInterceptor(chain -> chain.proceed(chain.request().newBuilder().header("Authorization", credential).build()))
                .build();
    }

    @Override
    public boolean exists(String url) throws IOException {
        Request request = new Request.Builder().url(url).header("Depth", "0").method("PROPFIND", null).build();
        try (Response response = client.newCall(request).execute()) {
            if (response.code() == 404) return false;
            check(response);
            return true;
        }
    }

    @Override
    public InputStream get(String url) throws IOException {
        Response response = client.newCall(new Request.Builder().url(url).get().build()).execute();
        if (!response.isSuccessful()) response.close();
        check(response);
        return response.body().byteStream();
    }

    @Override
    public void put(String url, File localFile, String contentType) throws IOException {
        put(url, RequestBody.create(localFile, contentType == null ? null : MediaType.parse(contentType)), new Headers.Builder().build());
    }

    public void put(String url, RequestBody body, Headers headers) throws IOException {
        try (Response response = client.newCall(new Request.Builder().url(url).put(body).headers(headers).build()).execute()) {
            check(response);
        }
    }

    @Override
    public void createDirectory(String url) throws IOException {
        try (Response response = client.newCall(new Request.Builder().url(url).method("MKCOL", null).build()).execute()) {
            check(response);
        }
    }

    private static void check(Response response) throws IOException {
        if (!response.isSuccessful()) throw new IOException("Unexpected response (" + response.code() + " " + response.message() + ")");
    }
}
