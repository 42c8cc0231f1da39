/*
 * WebViewClient installed by SourceFetcher that turns page loads into results on the owner's
 * resultCallback. When a page finishes, it injects script that hands the page markup to the
 * local_obj bridge, which SourceFetcher forwards as code 0. A load error reports the error code
 * with an empty string and a null map. URL overrides keep only http and https links in the view,
 * and requests for css or ico resources return null without consulting the superclass.
 */
package cn.obsavan.apps.luyou.net;

import android.graphics.Bitmap;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.obsavan.toolutils.StringUtilsKt;
import cn.obsavan.utils.UrlUtils;

import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FetchWebViewClient extends WebViewClient {
    public final SourceFetcher owner;

    public FetchWebViewClient(SourceFetcher owner) {
        this.owner = owner;
    }

    @Override
    public void onPageStarted(@NotNull WebView view,@Nullable String url,@Nullable Bitmap favicon) {
    }

    @Override
    public void onPageFinished(@NotNull WebView view,@Nullable String url) {
        // innerHTML of the html element is the markup inside <html> without the tag itself; the
        // name local_obj must match the interface registered in SourceFetcher's constructor.
        view.loadUrl("javascript:window.local_obj.showSource(document.getElementsByTagName('html')[0].innerHTML);");
        super.onPageFinished(view,url);
    }

    @Override
    @Nullable
    public WebResourceResponse shouldInterceptRequest(@NotNull WebView view,@NotNull WebResourceRequest request) {
        String url = request.getUrl().toString();
        String extension = UrlUtils.getExtension(url);
        if(!java.util.Objects.equals(extension,"css") && !java.util.Objects.equals(extension,"ico")) {
            return super.shouldInterceptRequest(view,request);
        } else {
            return null;
        }
    }

    @Override
    @Nullable
    public WebResourceResponse shouldInterceptRequest(@NotNull WebView view,@Nullable String url) {
        return super.shouldInterceptRequest(view,url);
    }

    @Override
    public void onReceivedError(@NotNull WebView view,int errorCode,@NotNull String description,@NotNull String failingUrl) {
        // WebViewClient error codes are the negative ERROR_ constants, so they never collide with
        // the 0 sent on success.
        this.owner.resultCallback.invoke(errorCode,"",null);
    }

    // Only http(s) links are loaded in place; any other scheme is swallowed.
    @Override
    public boolean shouldOverrideUrlLoading(@NotNull WebView view,@Nullable String url) {
        String scheme;
        boolean isHttp = false;
        if(StringUtilsKt.isEmpty(url)) {
            scheme = "";
        } else {
            scheme = StringUtilsKt.substringBefore(url,":");
            // A part before ':' holding any of these is not a scheme.
            if(scheme == null || scheme.contains("/") || scheme.contains("?") || scheme.contains("=") || scheme.contains(".")) {
                scheme = "";
            }
        }
        if(java.util.Objects.equals(scheme,"https?")) {
            isHttp = true;
        } else {
            try {
                if(!StringUtilsKt.isEmpty(scheme) && !StringUtilsKt.isEmpty("https?")) {
                    Pattern pattern = Pattern.compile(
                            "https?", Pattern.CASE_INSENSITIVE);
                    // find() accepts the pattern anywhere in the scheme and ignores case: "https"
                    // and "HTTP" both match, "ftp" does not.
                    isHttp = pattern.matcher(
                            scheme).find();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return !isHttp;
    }
}
