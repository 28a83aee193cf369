package kr.co.CysaZo;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * WebView.postUrl, which Robolectric's WebView drops: the page is loaded as loadUrl would load it
 * (getUrl, getLastLoadedUrl) and its POST body kept.
 */
@Implements(WebView.class)
public class ShadowPostingWebView extends ShadowWebView {
    public byte[] postData;

    @Implementation
    protected void postUrl(String url, byte[] postData) {
        this.postData = postData;
        loadUrl(url);
    }
}
