/*
 * Builds an off-screen WebView set up to fetch a page's HTML and report it through resultCallback
 * as (0, html, null), while FetchWebViewClient reports load failures as (errorCode, "", null). The
 * constructor enables JavaScript, which the injected bridge script needs. It also blocks network
 * images, disables caching and file access, and wires both clients. Loading a URL is done through
 * the public webView field.
 */
package cn.obsavan.apps.luyou.net;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import kotlin.jvm.functions.Function3;

import java.util.Map;

import kotlin.Unit;

import org.jetbrains.annotations.NotNull;

public final class SourceFetcher {

    @NotNull
    public final Function3<Integer, String, Map<String, String>, Unit> resultCallback;
    @NotNull
    public WebView webView;

    public SourceFetcher(@NotNull Context context, @NotNull Function3<? super Integer, ? super String, ? super Map<String, String>, Unit> callback) {
        this.resultCallback = (Function3<Integer, String, Map<String, String>, Unit>) (Function3) callback;
        this.webView = new WebView(context);
        WebSettings webSettings = this.webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setBlockNetworkImage(true);
        // The name local_obj must match the script run in FetchWebViewClient.onPageFinished, or
        // the HTML is never delivered.
        this.webView.addJavascriptInterface(new SourceBridge(), "local_obj");
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setAllowFileAccess(false);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        this.webView.setWebChromeClient(new ChromeClient());
        this.webView.setWebViewClient(new FetchWebViewClient(this));
    }

    public final class ChromeClient extends WebChromeClient {
        @Override
        public void onReceivedTitle(@NotNull WebView view, @NotNull String title) {
        }

        @Override
        public void onProgressChanged(@NotNull WebView view, int newProgress) {
        }
    }

    public final class SourceBridge {
        @JavascriptInterface
        public final void showSource(@NotNull String html) {
            resultCallback.invoke(0, html, null);
        }
    }
}
