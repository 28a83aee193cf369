package kr.co.CysaZo.Interface;

import android.graphics.Bitmap;
import android.webkit.WebView;

/**
 * TabWebviewActivity 의 WebViewClient 이벤트를 화면에 전달한다.
 */
public interface IWebViewEventListener {
    void OnPageStarted(WebView view, String url, Bitmap favicon);

    void OnPageFinished(WebView view, String url);

    /** true 를 반환하면 url 을 처리한 것으로 본다. */
    boolean OnShouldOverrideUrlLoading(WebView view, String url);

    void OnReceivedError(WebView view, int errorCode, String description, String failingUrl);
}
