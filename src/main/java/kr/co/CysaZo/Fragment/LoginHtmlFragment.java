/*
 * Hosts the HTML login page in a WebView it builds itself. It sets up the company's UrlAction with
 * the LoginActivity and this WebView, so the page's navigations go to UrlAction.CheckUrl. The
 * ILoginFragment requests from LoginActivity reach the page as javascript: URLs that call page
 * functions of the same names. The WebView is held in a static field that onDestroyView clears,
 * and callScript and refreshScreen do nothing once it is null.
 */
package kr.co.CysaZo.Fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import org.json.JSONObject;

import kr.co.CysaZo.Common.UrlAction;
import kr.co.CysaZo.LoginActivity;

/**
 * HTML 로그인 화면. Company.getHtmlLoginPath 의 login.htm 을 띄우고, 페이지가 여는 URL
 * (app://{"type":"scriptbridge","command":"dologin",...} 등)은 LoginActivity 로 초기화한 UrlAction 이 처리한다.
 */
public class LoginHtmlFragment extends Fragment implements ILoginFragment {

    /** 네트워크가 다시 연결되면 TabWebviewActivity 가 이 웹뷰에 로그인 페이지를 다시 띄운다. */
    public static WebView webView;

    public UrlAction urlAction;

    @SuppressLint("SetJavaScriptEnabled")
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The cast assumes the fragment is attached to a LoginActivity; any other host throws
        // ClassCastException.
        LoginActivity loginActivity = (LoginActivity) getActivity();

        webView = new WebView(loginActivity);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);

        // UrlAction is set up with the activity and the new WebView before the client is
        // installed, because the client passes each navigation to it.
        urlAction = loginActivity.getCompany().getUrlAction();
        urlAction.Init(loginActivity, webView);
        urlAction.setLoginAction(loginActivity.getCratedJsClass());

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from loading a URL that UrlAction handled;
                // false lets the WebView load it as usual.
                return urlAction.CheckUrl(url);
            }
        });
        webView.loadUrl(loginActivity.getCompany().getHtmlLoginPath(loginActivity));
        return webView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The UrlAction is cleared and the static reference dropped together with the view, so
        // outside callers see null instead of a destroyed WebView.
        urlAction.Clear();
        webView = null;
    }

    public void callScript(String script) {
        if (webView != null) webView.loadUrl("javascript:" + script);
    }

    @Override
    public void setPasswordText(String text) {
        // JSONObject.quote wraps the text in double quotes and escapes quotes and backslashes, so
        // the text cannot end the script's string literal early.
        callScript("setPasswordText(" + JSONObject.quote(text) + ");");
    }

    @Override
    public void setPasswordText() {
        setPasswordText("");
    }

    @Override
    public void refreshScreen() {
        if (webView != null) webView.reload();
    }

    @Override
    public void focusUserIdField() {
        callScript("focusUserIdField();");
    }

    @Override
    public void focusUserPasswordField() {
        callScript("focusUserPasswordField();");
    }
}
