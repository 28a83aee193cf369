/*
 * Full-screen WebView host for an HTML course page that keeps the screen on and stops the floating
 * view service while open. loadCourseFromIntent reads the url and orientation extras, sets
 * orientation and viewport mode, and loads the page over https; it runs on create and again for
 * each new intent. The WebViewClient intercepts custom schemes: mp3player and htmlplayer links go
 * through ConfirmPlayer, which checks the network state and then plays, warns or asks first. Play
 * opens an external audio viewer or starts the in-app player for a result. When the player
 * returns, onActivityResult calls a page JavaScript function, and other links are offered to the
 * company UrlAction before normal loading.
 */
package kr.co.CysaZo;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.RequiresApi;

import fensaza.activities.data.FensazaWebChromeClient;
import fensaza.custom.CompanyCustomAction;
import fensaza.library.PlayerMessageUtility;
import fensaza.library.Utilities;
import fensaza.log.LogSendManager;
import kr.co.fensaza.hnmobileframework.ui.FloatingViewService;
import fensaza.player.stwplayer.FensazaStwPlayerActivity;

import java.util.HashMap;
import java.util.Map;

import kr.co.CysaZo.Base.BaseActivity;
import kr.co.CysaZo.Common.UrlAction;
import kr.co.fensaza.mlccustom.pref.LoginPreference;

public class HtmlLanguageCourseActivity extends BaseActivity {

    public WebView webView;
    public UrlAction m_UrlAction;
    public String courseUrl;

    @Override
    public void onFirstResume() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.html_language_course);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        webView = findViewById(R.id.wvHtml);
        InitWebView(webView);
        // The course load starts before m_UrlAction is assigned, and the URL handlers test it for
        // null before using it.
        loadCourseFromIntent(getIntent());

        m_UrlAction = getCompany().getUrlAction();
        m_UrlAction.Init(this, webView);

        stopService(new Intent(this, FloatingViewService.class));
    }

    public void Play(String url, int type) {

        if (type == 1) {
            url = url.replace("mp3player://", "");
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse("http://" + url), "audio/*");
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, FensazaStwPlayerActivity.class);
            // REORDER_TO_FRONT brings an existing player instance in this task forward instead of
            // stacking a new one.
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtra("url", "http://" + url.replace("htmlplayer://", ""));
            intent.putExtra("contentsUrl", "http://" + url.replace("htmlplayer://", ""));
            intent.putExtra("playerType", "htmlWeb");
            intent.putExtra("htmlLanguageType", true);
            startActivityForResult(intent, 0);
        }
    }

    /**
     * Sets up the course WebView: the app marker and agent string are appended to the default user
     * agent, JavaScript and DOM storage are on, scrollbars are hidden, and the web chrome client
     * is bound to this activity.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void InitWebView(WebView webView) {

        WebSettings webSettings = webView.getSettings();

        String userAgent = webSettings.getUserAgentString();
        userAgent = userAgent + " FensazaAndroid " + Utilities.getAgentString();
        webSettings.setUserAgentString(userAgent);
        webSettings.setJavaScriptEnabled(true);

        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);

        webView.clearCache(true);

        // With the cache cleared above and LOAD_NO_CACHE set, each page is fetched from the
        // network rather than from cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Fixed at 100 percent so the system font size setting does not rescale the course text.
        webSettings.setTextZoom(100);
        webSettings.setAllowFileAccess(true);

        // Lets course audio and video start without a tap.
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        webSettings.setDomStorageEnabled(true);

        FensazaWebChromeClient webChromeClient = new FensazaWebChromeClient();
        webChromeClient.setContextWebView(this, webView);
        webView.setWebChromeClient(webChromeClient);

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Each page start shows the progress dialog, and the matching onPageFinished hides
                // it.
                ShowDialog(HtmlLanguageCourseActivity.this, "", true);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                HideDialog();
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);

                // Logs the failing URL, error code and description as a warning for pages that
                // fail to load.
                Map<String, String> params = new HashMap<>();
                params.put("activity", "HtmlLanguageCourseActivity");
                params.put("url", failingUrl);
                params.put("errorCode", String.valueOf(errorCode));
                params.put("description", description);
                LogSendManager.sendLog(getApplicationContext(), "_WARN_", "웹뷰로딩실패", "B2B_WEBVIEW_LoadingFailed", params);
            }

            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);

                // On API 23 and later this variant fires for any failed resource, subresources
                // included, so one page can send several log entries.
                Map<String, String> params = new HashMap<>();
                params.put("activity", "HtmlLanguageCourseActivity");
                params.put("url", request.getUrl().toString());
                params.put("errorCode", String.valueOf(error.getErrorCode()));
                params.put("description", String.valueOf(error.getDescription()));
                LogSendManager.sendLog(getApplicationContext(), "_WARN_", "웹뷰로딩실패", "B2B_WEBVIEW_LoadingFailed", params);
            }


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                String lowerCaseUrl = url.toLowerCase();
                if(!url.startsWith("http") && !url.startsWith("app://")) {
                    Map<String, String> params = new HashMap<>();
                    params.put("activity", "HtmlLanguageCourseActivity");
                    params.put("scheme", url.substring(0, url.indexOf("://") + 3));
                    params.put("url", url);
                    LogSendManager.sendLog(getApplicationContext(), "_DEBUG_", "스킴_기능호출", "B2B_Schemes", params);
                }

                // Matching uses contains on the lowercased URL, so a scheme may appear anywhere in
                // it and the first matching branch wins. mp3player is tested before htmlplayer,
                // then close, closemap, and finally UrlAction.
                if (lowerCaseUrl.contains("mp3player://")) {
                    ConfirmPlayer(url,1);
                    return true;
                } else if (lowerCaseUrl.contains("htmlplayer://")) {
                    ConfirmPlayer(url,2);
                    return true;
                } else if (lowerCaseUrl.contains("close://")) {
                    finish();
                    return true;
                } else if (lowerCaseUrl.contains("closemap://") && view != null && view.canGoBack()) {
                    view.goBack();
                    return true;
                } else if (m_UrlAction != null && m_UrlAction.CheckUrl(url)) {
                    return true;
                }

                // Returning false lets the WebView load the URL itself.
                return false;
            }

            @RequiresApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Used on API 24 and later with the same rules as the string variant above, so
                // changes must be made in both.
                String url = request.getUrl().toString();
                String lowerCaseUrl = url.toLowerCase();

                // log
                if(!url.startsWith("http") && !url.startsWith("app://")) {
                    Map<String, String> params = new HashMap<>();
                    params.put("activity", "HtmlLanguageCourseActivity");
                    params.put("scheme", url.substring(0, url.indexOf("://") + 3));
                    params.put("url", url);
                    LogSendManager.sendLog(getApplicationContext(), "_DEBUG_", "스킴_기능호출", "B2B_Schemes", params);
                }

                if (lowerCaseUrl.contains("mp3player://")) {
                    ConfirmPlayer(url,1);
                    return true;
                } else if (lowerCaseUrl.contains("htmlplayer://")) {
                    ConfirmPlayer(url,2);
                    return true;
                } else if (lowerCaseUrl.contains("close://")) {
                    finish();
                    return true;
                } else if (lowerCaseUrl.contains("closemap://") && view != null && view.canGoBack()) {
                    view.goBack();
                    return true;
                } else if (m_UrlAction != null && m_UrlAction.CheckUrl(url)) {
                    return true;
                }

                return false;
            }
        });
    }

    /**
     * The network code from PlayerMessageUtility chooses the action. 0 and 2 play at once. 4 plays
     * directly, or only after the user confirms a warning when CompanyCustomAction asks for one.
     * 1, 3 and -1 only show the message and never play, and any other value does nothing.
     */
    public void ConfirmPlayer(final String _url, final int type) {

        int networkConnected = PlayerMessageUtility.getNetworkSettings(HtmlLanguageCourseActivity.this);
        final String msg = PlayerMessageUtility.getPlayMessage(HtmlLanguageCourseActivity.this, networkConnected);

        switch (networkConnected) {
            case 0:
                Play(_url, type);
                break;

            case 1:
                new AlertDialog.Builder(HtmlLanguageCourseActivity.this).setTitle("알림")
                        .setMessage(msg).setPositiveButton("확인", null).show();
                break;

            case 2:
                Play(_url, type);
                break;

            case 3:
                new AlertDialog.Builder(HtmlLanguageCourseActivity.this).setTitle("알림")
                        .setMessage(msg).setPositiveButton("확인", null).show();
                break;

            case 4:
                if (CompanyCustomAction.isNeedShowMobileDataWarnPopup(this)) {
                    new AlertDialog.Builder(HtmlLanguageCourseActivity.this).setTitle("알림")
                        .setMessage(msg).setPositiveButton("확인", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Play runs only from the confirm button; the dialog offers no other
                            // way to start playback.
                            Play(_url, type);
                        }
                    }).show();
                } else {
                    Play(_url, type);
                }
                break;

            case -1:
                new AlertDialog.Builder(HtmlLanguageCourseActivity.this).setTitle("알림")
                        .setMessage(msg).setPositiveButton("확인", null).show();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Runs on every return from a started activity, whatever the request or result code, and
        // calls window.main.fnMobileNext in the page.
        webView.loadUrl("javascript:window.main.fnMobileNext();");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes one step in WebView history when it can and consumes the key. With no history
        // the activity finishes and false is returned.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (webView != null) {
                    if (webView.canGoBack()) {
                        webView.goBack();
                        return true;
                    }
                }
                finish();
                break;
        }
        return false;
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent reuses this activity and reloads the course with that intent's extras.
        loadCourseFromIntent(intent);
    }

    public final void loadCourseFromIntent(Intent intent) {
        String orientation = this.getBundleValue(intent.getExtras(), "orientation", "");
        LoginPreference loginPreference = new LoginPreference(this);
        int companySeq = loginPreference.getCompanySeq();

        // The current courseUrl is passed as the fallback argument.
        courseUrl = this.getBundleValue(intent.getExtras(), "url", courseUrl);

        // "L" (any case) requests landscape; the two listed course codes then get overview mode
        // and wide viewport off, and all others get both on. "P" requests portrait with both on.
        // Any other value, including empty, leaves orientation and viewport untouched.
        if (orientation != null) {
            if ("L".equalsIgnoreCase(orientation)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                if (courseUrl.contains("HLSC28334") || courseUrl.contains("HLSC43105")) {
                    webView.getSettings().setLoadWithOverviewMode(false);
                    webView.getSettings().setUseWideViewPort(false);
                } else {
                    webView.getSettings().setLoadWithOverviewMode(true);
                    webView.getSettings().setUseWideViewPort(true);
                }
            } else if ("P".equalsIgnoreCase(orientation)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                webView.getSettings().setLoadWithOverviewMode(true);
                webView.getSettings().setUseWideViewPort(true);
            }
        }
        webView.loadUrl("https://" + courseUrl);

    }
}
