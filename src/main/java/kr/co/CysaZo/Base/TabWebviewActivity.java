/*
 * Abstract base activity that hosts a tabbed WebView page and bridges it to native features.
 * onCreate inflates the layout, configures the WebView in InitWebView, initializes the UrlAction
 * supplied by getCompany(), builds the tab control and reads intent extras for a queued URL, a
 * modal URL or a quick-study start. The WebViewClient lets webViewEventListener and then
 * m_UrlAction decide each navigation, and on page finish it applies per-URL window flags, opens a
 * pending modal and loads the queued m_NextUrl. onActivityResult feeds chooser, modal and
 * gallery-upload results back into the page, mostly by loading javascript: URLs. onResume and
 * onPause pair receiver registration, sensor start and stop, and the page-load timing map.
 */
package kr.co.CysaZo.Base;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;

import fensaza.SharedPreference.ConfigPreference;
import fensaza.SharedPreference.PlayerPreference;
import fensaza.activities.data.FensazaWebChromeClient;
import fensaza.data.SQLiteManager;
import fensaza.data.enumdata.ServerDomainType;
import fensaza.data.enumdata.StudyType;
import fensaza.domain.DomainAddress;
import fensaza.drm.download.DownloadCourseActivity;
import fensaza.drm.models.StudyIndexModel;
import fensaza.library.PlayerMessageUtility;
import fensaza.library.Utilities;
import fensaza.log.FensazaLog;
import fensaza.log.LogSendManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.CysaZo.Common.FloatingButtonTouchListener;
import kr.co.CysaZo.Common.SyncedReceiver;
import kr.co.CysaZo.Common.UrlAction;
import kr.co.CysaZo.Company.Company;
import kr.co.CysaZo.Fragment.LoginHtmlFragment;
import kr.co.CysaZo.HomeActivity;
import kr.co.CysaZo.Interface.ITabControlEventListener;
import kr.co.CysaZo.Interface.IWebViewEventListener;
import kr.co.CysaZo.LectureActivity;
import kr.co.CysaZo.Lib.FileUtil;
import kr.co.CysaZo.LoginActivity;
import kr.co.CysaZo.OfflineActivity;
import kr.co.CysaZo.R;
import kr.co.fensaza.hnmobileframework.network.HNApiCallMgr;
import kr.co.fensaza.hnmobileframework.network.HNCallback;
import kr.co.fensaza.hnmobileframework.network.HNProgressListener;
import kr.co.fensaza.mlccustom.hardware.SensorDetector;
import kr.co.fensaza.mlccustom.hardware.SensorType;
import kr.co.fensaza.mlccustom.pref.LoginPreference;
import kr.co.fensaza.network.Call;
import kr.co.fensaza.network.Callback;
import kr.co.fensaza.network.JsonResponse;
import kr.co.fensaza.network.Response;

/**
 * The Company object from getCompany() drives URLs, request codes, tab layout and the UrlAction.
 * Subclasses may override getAdditionalAgentString and isShowPageLoading. Upload progress from
 * HNApiCallMgr arrives through onProgress.
 */
public abstract class TabWebviewActivity extends TabActivity implements ITabControlEventListener, HNProgressListener {
    /**
     * Set in onCreate and nulled in onDestroy. Navigation decisions, tab-id tracking and unmatched
     * activity results are all delegated to it.
     */
    public UrlAction m_UrlAction;
    public WebView m_WebView;
    /**
     * URL queued to load after the current page finishes; an empty string means nothing is queued.
     * onPageFinished loads it once and then resets it to empty.
     */
    public String m_NextUrl = "";
    /**
     * Modal page URL read from the MODAL_URL extra; onPageFinished opens it once through
     * startModalActivity and then empties it.
     */
    public String modalUrl = "";

    /**
     * Pending file-chooser callback from the page. It is answered with either the picked URIs or
     * null, then cleared, so at most one is outstanding.
     */
    public ValueCallback<Uri[]> fileUploadCallback;
    public IWebViewEventListener webViewEventListener = null;
    /**
     * Maps each page URL to the millis when its load started. It is non-null only while
     * ConfigPreference reported a profiling need at the last onResume, and onPause drops it.
     */
    public Map<String, Long> pageLoadTimes;

    /**
     * Created and started by initSensor; afterwards onResume starts it and onPause stops it
     * whenever it is non-null.
     */
    public SensorDetector sensorDetector;
    /**
     * Receivers built lazily by registerReceivers and kept across pause and resume, so the same
     * instances are unregistered and registered again.
     */
    public List<ReceiverData> receivers;

    /**
     * Appended to the user agent directly after the library agent string, with no separator
     * between them.
     */
    public String getAdditionalAgentString() {
        return "MotionDetecting";
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void InitWebView(WebView webView) {
        // 웹뷰 기본세팅
        WebSettings webSettings = webView.getSettings();
        // The user agent is the WebView default, a space, a fixed app token, a space, then the
        // library agent string immediately followed by the additional suffix.
        webSettings.setUserAgentString(webSettings.getUserAgentString() + " " + "FensazaAndroid" + " " + Utilities.getAgentString() + getAdditionalAgentString());
        // Enable Javascript
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        // Exposes this activity's @JavascriptInterface methods to page scripts as the window
        // object ScriptBridge.
        webView.addJavascriptInterface(TabWebviewActivity.this, "ScriptBridge");
        // Pages are always fetched from the network, never from the HTTP cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setAllowFileAccess(true);
        // An HTTPS page may not load HTTP subresources.
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        // Fixes text scaling at 100% so the system font-size setting does not resize page text.
        webSettings.setTextZoom(100);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setAcceptThirdPartyCookies(webView, true);

        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);

        // The listener is attached only for these two long-press types, but LongPressListener
        // itself only reacts to image URLs.
        if (getCompany().getLongPressType() == Company.eLONGPRESS_DOWNLOAD_IMAGE || getCompany().getLongPressType() == Company.eLONGPRESS_DOWNLOAD_VIDEO) {
            webView.setLongClickable(true);
            webView.setOnLongClickListener(new LongPressListener(TabWebviewActivity.this));
        }

        FensazaWebChromeClient chromeClient = new FensazaWebChromeClient() {
            @Override
            @TargetApi(21)
            public boolean onShowFileChooser(WebView v, ValueCallback<Uri[]> uriCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                // A chooser callback that is still pending is answered with null before it is
                // replaced, so the earlier request does not stay open.
                if (fileUploadCallback != null) {
                    fileUploadCallback.onReceiveValue(null);
                    fileUploadCallback = null;
                }
                fileUploadCallback = uriCallback;
                String type = "";
                String[] acceptTypes = fileChooserParams.getAcceptTypes();
                for (String accept : acceptTypes) {
                    accept = accept.toLowerCase();
                    if ("video/*".equals(accept) || "image/*".equals(accept)) {
                        type = accept;
                    }
                }

                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType(type);

                // Request code 21 is matched in onActivityResult, which delivers the picked URIs.
                // Returning true tells the WebView that the app is handling the chooser.
                TabWebviewActivity.this.startActivityForResult(Intent.createChooser(i, "file open"), 21);
                return true;
            }
        };
        chromeClient.setContextWebView(this, webView);
        webView.setWebChromeClient(chromeClient);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            // 경로판정 Override
            @Override
            @RequiresApi(24)
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Returning true stops the WebView from loading the URL itself. The event listener
                // decides first, and m_UrlAction is asked only if the listener declines. Without a
                // UrlAction the WebView loads the URL normally.
                String url = request.getUrl().toString();

                // activity에서 접근하게 하기 위함.
                if (webViewEventListener != null) {
                    if (webViewEventListener.OnShouldOverrideUrlLoading(view, url)) return true;
                }

                if (m_UrlAction != null) {
                    return m_UrlAction.CheckUrl(url);
                } else {
                    return false;
                }
            }


            // The same decision chain for the String overload, which WebView calls on platforms
            // that lack the request-based version.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // activity에서 접근하게 하기 위함.
                if (webViewEventListener != null) {
                    if (webViewEventListener.OnShouldOverrideUrlLoading(view, url)) return true;
                }

                if (m_UrlAction != null) {
                    return m_UrlAction.CheckUrl(url);  // 지정된 url이면 return에서 true 리턴
                } else {
                    return false;
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // isShowPageLoading returns true in this class, so a loading dialog appears for
                // every page unless a subclass overrides it.
                if (isShowPageLoading()) {
                    TabWebviewActivity.this.ShowDialog(TabWebviewActivity.this, "", true);
                }
                if(pageLoadTimes != null) {
                    // A reload of the same URL overwrites its earlier start time.
                    pageLoadTimes.put(url, System.currentTimeMillis());
                }
                // activity에서 접근하게 하기 위함.
                if (webViewEventListener != null) {
                    webViewEventListener.OnPageStarted(view, url, favicon);
                }

                if (!DomainAddress.isRealServer()) {
                    Map<String, String> params = new HashMap<>();
                    params.put("url", url);
                    params.put("location", getClass().getSimpleName());
                }
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Hides the dialog shown in onPageStarted under the same condition, keeping show
                // and hide paired.
                if (isShowPageLoading()) {
                    HideDialog();
                }
                // activity에서 접근하게 하기 위함.
                if (webViewEventListener != null) {
                    webViewEventListener.OnPageFinished(view, url);
                }
                super.onPageFinished(view, url);

                // Lowercased once so the substring checks below ignore case.
                String lowerUrl = url.toLowerCase();
                // keep screen on when exam page
                if (lowerUrl.contains("/exam/exammain.aspx")) {
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                } else {
                    // Cleared on every other page, so the screen-on flag does not outlive the exam
                    // page.
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }

                // A URL containing /lvb/duckstream switches to immersive fullscreen; every other
                // page restores the stable layout flag alone.
                if (lowerUrl.contains("/lvb/duckstream")) {
                    hideSystemUi();
                } else {
                    restoreSystemUi();
                }

                if (!DomainAddress.isRealServer()) {
                    Map<String, String> params = new HashMap<>();
                    params.put("url", url);
                    params.put("location", getClass().getSimpleName());
                }

                // When the UrlAction reports that it ran a post-load action, this page finish
                // neither opens the modal nor touches m_NextUrl or visibility; both stay pending
                // for a later finish.
                if (m_UrlAction != null && m_UrlAction.callAfterAction()) {
                    return;
                }
                // Emptied right after opening, so one MODAL_URL extra opens the modal only once.
                if (TextUtils.isEmpty(modalUrl) == false) {
                    startModalActivity(modalUrl, "N", "");
                    modalUrl = "";
                }
                // With nothing queued, the WebView is shown again, because CheckNextUrl hid it
                // while a URL was pending. Otherwise history is cleared, the queued URL is loaded
                // and the field is emptied so it loads only once.
                if ("".equals(m_NextUrl)) {
                    m_WebView.setVisibility(View.VISIBLE);
                } else {
                    m_WebView.clearHistory();
                    m_WebView.loadUrl(m_NextUrl);
                    m_NextUrl = "";
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                HideDialog();
                Log.e("TEST", "onReceivedError : " + failingUrl);
                Log.e("TEST", "onReceivedError(" + errorCode + ") : " + description);

                if (errorCode == WebViewClient.ERROR_CONNECT) {
                    String html = readAssetText("popup/networkerror.htm");
                    html = html.replace("$url$", failingUrl);
                    view.loadDataWithBaseURL("file:///android_asset/popup/", html, "text/html", "utf-8", null);
                } else {
                    // activity에서 접근하게 하기 위함.
                    if (webViewEventListener != null) {
                        // Other errors go to the event listener, and are logged remotely only when
                        // the company sequence is one of the three listed values.
                        webViewEventListener.OnReceivedError(view, errorCode, description, failingUrl);
                    }

                    if (getCompany().getSeq() == 7997
                            || getCompany().getSeq() == 8229
                            || getCompany().getSeq() == 2162) {
                        Map<String, String> params = new HashMap<>();
                        params.put("activity", "TabWebviewActivity");
                        params.put("url", failingUrl);
                        params.put("error", errorCodeToMessage(errorCode));
                        params.put("errorMsg", errorCodeToMessage(errorCode));
                        params.put("errorCode", String.valueOf(errorCode));
                        params.put("description", description);
                        LogSendManager.sendLog(getApplicationContext(), "_WARN_", "웹뷰로딩실패", "B2B_WEBVIEW_LoadingFailed", params);
                    }

                }
            }

            @Override
            public void onReceivedSslError(final WebView view, final SslErrorHandler handler, SslError error) {
                // The message combines a text for the primary SSL error with a prompt, and the
                // user decides. Proceed calls handler.proceed. Back cancels and returns to the
                // previous WebView page.
                StringBuilder builder = new StringBuilder();

                switch (error.getPrimaryError()) {
                    case SslError.SSL_DATE_INVALID:
                        builder.append(getString(R.string.error_ssl_certification_date_invalid));
                        break;
                    case SslError.SSL_EXPIRED:
                        builder.append(getString(R.string.error_ssl_certification_expired));
                        break;
                    case SslError.SSL_IDMISMATCH:
                        builder.append(getString(R.string.error_ssl_certification_invalid_id));
                        break;
                    case SslError.SSL_INVALID:
                        builder.append(getString(R.string.error_ssl_certification_invalid));
                        break;
                    case SslError.SSL_NOTYETVALID:
                        builder.append(getString(R.string.error_ssl_certification_notyetvalid));
                        break;
                    case SslError.SSL_UNTRUSTED:
                        builder.append(getString(R.string.error_ssl_certification_untrusted));
                        break;
                    default:
                        builder.append(getString(R.string.error_ssl_certification_error));
                        break;
                }

                builder.append("\n").append(getString(R.string.error_ssl_dialog_proceed));

                AlertDialog.Builder dialog = new AlertDialog.Builder(TabWebviewActivity.this);
                dialog.setMessage(builder.toString());
                dialog.setPositiveButton(R.string.error_ssl_proceed, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.proceed();
                    }
                });
                dialog.setNegativeButton(R.string.error_ssl_back, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.cancel();

                        // Goes back after cancelling, so the view does not stay on the page whose
                        // certificate was refused.
                        m_WebView.goBack();
                    }
                });
                dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                            // leaving the dialog with back does not accept the certificate
                            handler.cancel();
                            dialog.dismiss();
                            return true;
                        }
                        return false;
                    }
                });
                dialog.create().show();
            }

            // Maps the ERROR_* constants inherited from WebViewClient to labelled text for the
            // remote log; any other code maps to "".
            public final String errorCodeToMessage(int errorCode) {
                String result = "";
                switch (errorCode) {
                    case ERROR_AUTHENTICATION:
                        result = "ERROR_AUTHENTICATION(User authentication failed on server)";
                        break;
                    case ERROR_TIMEOUT:
                        result = "ERROR_TIMEOUT(Connection timed out)";
                        break;
                    case ERROR_TOO_MANY_REQUESTS:
                        result = "ERROR_TOO_MANY_REQUESTS(Too many requests during this load)";
                        break;
                    case ERROR_UNKNOWN:
                        result = "ERROR_UNKNOWN(Generic error)";
                        break;
                    case ERROR_BAD_URL:
                        result = "ERROR_BAD_URL(Malformed URL)";
                        break;
                    case ERROR_CONNECT:
                        result = "ERROR_CONNECT(Failed to connect to the server)";
                        break;
                    case ERROR_FAILED_SSL_HANDSHAKE:
                        result = "ERROR_FAILED_SSL_HANDSHAKE(Failed to perform SSL handshake)";
                        break;
                    case ERROR_FILE:
                        result = "ERROR_FILE(Generic file error)";
                        break;
                    case ERROR_FILE_NOT_FOUND:
                        result = "ERROR_FILE_NOT_FOUND(File not found)";
                        break;
                    case ERROR_HOST_LOOKUP:
                        result = "ERROR_HOST_LOOKUP(Server or proxy hostname lookup failed)";
                        break;
                    case ERROR_IO:
                        result = "ERROR_IO(Failed to read or write to the server)";
                        break;
                    case ERROR_PROXY_AUTHENTICATION:
                        result = "ERROR_PROXY_AUTHENTICATION(User authentication failed on proxy)";
                        break;
                    case ERROR_REDIRECT_LOOP:
                        result = "ERROR_REDIRECT_LOOP(Too many redirects)";
                        break;
                    case ERROR_UNSUPPORTED_AUTH_SCHEME:
                        result = "ERROR_UNSUPPORTED_AUTH_SCHEME(Unsupported authentication scheme (not basic or digest))";
                        break;
                    case ERROR_UNSUPPORTED_SCHEME:
                        result = "ERROR_UNSUPPORTED_SCHEME(Unsupported URI scheme)";
                        break;
                }
                return result;
            }
        });
    }

    @Override
    @RequiresApi(api = 21)
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Intent intent;
        switch (requestCode) {
            // Matches the code used by onShowFileChooser. On OK the picked URIs are parsed and
            // delivered; on any other result null is delivered. The callback is cleared in both
            // cases so the next chooser starts fresh.
            case 21:
                if (resultCode == RESULT_OK) {
                    if (fileUploadCallback == null) {
                        return;
                    }
                    fileUploadCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
                    fileUploadCallback = null;
                } else {
                    if (fileUploadCallback != null) {
                        fileUploadCallback.onReceiveValue(null);
                        fileUploadCallback = null;
                    }
                }
                return;
            // Reloads the current page only when the child activity reports success.
            case Company.eREQUEST_CODE_FOR_PAGE_REFRESH:
                if (resultCode == RESULT_OK) {
                    m_WebView.reload();
                }
                break;
            // Loads the URL a modal returns under the reload key, whatever the result code.
            case Company.eREQUEST_CODE_MODAL:
                if (data != null) {
                    if (data.hasExtra("_intent_key_reload_url_")) {
                        String reloadUrl = data.getStringExtra("_intent_key_reload_url_");
                        m_WebView.loadUrl(reloadUrl);
                    }
                }
                break;
            case Company.eREQUEST_CODE_FOR_TOUR_REFRESH:
                String onReload = "javascript:if(onReload()){onReload();}";
                m_WebView.loadUrl(onReload);
                Log.d("TabWebviewActivity", onReload);
                break;
            // Routes a URL from a modal back to a main tab. If a lecture or home tab exists, that
            // activity is relaunched with CLEAR_TOP and the URL as NEXT_URL; lecture wins when
            // both exist. Otherwise the URL is loaded in place.
            case Company.eREQUEST_CODE_FOR_GOTO_MAIN_FROM_MODAL:
                if (data != null) {
                    if (data.hasExtra("_intent_key_move_to_url_")) {
                        String moveUrl = data.getStringExtra("_intent_key_move_to_url_");

                        if (super.containsTabId(Company.eTAB_LECTURE) || super.containsTabId(Company.eTAB_HOME)) {
                            if (super.containsTabId(Company.eTAB_LECTURE)) {
                                intent = new Intent(TabWebviewActivity.this, LectureActivity.class);
                            } else if (super.containsTabId(Company.eTAB_HOME)) {
                                intent = new Intent(TabWebviewActivity.this, HomeActivity.class);
                            } else {
                                intent = new Intent(TabWebviewActivity.this, LectureActivity.class);
                            }
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("NEXT_URL", moveUrl);
                            TabWebviewActivity.this.startActivity(intent);
                        } else {
                            try {
                                // In the relaunch branch the raw value travels as NEXT_URL, the
                                // extra CheckNextUrl reads and URL-decodes. Here it is decoded
                                // before loading directly; on failure it stays encoded.
                                moveUrl = URLDecoder.decode(moveUrl, "utf-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }

                            m_UrlAction.resetAction();

                            m_WebView.loadUrl(moveUrl);
                        }
                    }
                }
                break;
            // A "function" extra is called with no arguments as name(); otherwise a "callback"
            // extra is run as a full expression with ";" added. E.g. function=refresh gives
            // javascript:refresh(); and callback=done('ok') gives javascript:done('ok');.
            // "function" wins when both are present.
            case Company.eREQUEST_CODE_FOR_CLOSE_MODAL_WITH_CALL_SCRIPT:
                if (resultCode == RESULT_OK) {
                    if (data == null || data.getExtras() == null) break;
                    if (data.getExtras().keySet().contains("function")) {
                        String function = String.format("javascript:%s();", data.getStringExtra("function"));
                        m_WebView.loadUrl(function);
                    }else if(data.getExtras().keySet().contains("callback")){
                        String function = String.format("javascript:%s;", data.getStringExtra("callback"));
                        m_WebView.loadUrl(function);
                    }
                }
                break;
            // checkData is a comma-separated list of local image paths. Each image is downsampled,
            // orientation-corrected, capped at 960 and compressed with FileUtil. It is written to
            // the cache directory and uploaded to "path" on the company's default host with the
            // login cookie.
            case Company.eACTIVITY_RESULT_GALLERY_IMG:
                if (resultCode == RESULT_OK) {
                    showProgress();

                    String path = data.getStringExtra("path");
                    String checkData = data.getStringExtra("checkData");
                    final String[] uploadDatas = checkData.split(",");
                    String cookies = new LoginPreference(this).getCookie();

                    Log.d("Upload", "check data : " + checkData);
                    Log.d("Upload", "path : " + path);

                    HNApiCallMgr hnApiCallMgr = HNApiCallMgr.getInstance(getApplicationContext());
                    hnApiCallMgr.setHostUrl(getCompany().getDefaultHostUrl(getBaseContext()));
                    hnApiCallMgr.setCookie(cookies);
                    hnApiCallMgr.setProgressListener(this);
                    if (!DomainAddress.isRealServer()) {
                        Toast.makeText(this, "upload data : " + checkData, Toast.LENGTH_SHORT).show();
                    }

                    final List<String> successList = new ArrayList<>();
                    final List<String> failList = new ArrayList<>();
                    // A one-element array because the anonymous callbacks below can only capture
                    // effectively final locals, and they must see the count as it grows.
                    final int[] failCount = {0};
                    for (int i = 0; i < uploadDatas.length; i++) {

                        Bitmap bitmap = FileUtil.decodeSampledBitmapFromResource(uploadDatas[i], 960);

                        try {
                            bitmap = FileUtil.modifyOrientation(bitmap, uploadDatas[i]);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        bitmap = FileUtil.getMaxFixSize960Bitmap(bitmap);

                        File cacheDir = getApplicationContext().getCacheDir();
                        // Names repeat per index across uploads, so a leftover file with the same
                        // name is deleted first.
                        File file = new File(cacheDir, "temp" + i + ".jpg");
 
                        if (file.exists()) {
                            file.delete();
                        }

                        try {
                            file.createNewFile();
                            FileOutputStream fos = new FileOutputStream(file);
                            byte[] outArr = FileUtil.getResizeBitmapQuality(bitmap, 400);
                            fos.write(outArr);
                            fos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                            hideProgress();
                            failCount[0]++;
                            // A write failure counts as failed and skips the upload, so only
                            // images that reach the server produce a response.
                            continue;
                        }

                        // The 400000-byte limit is checked on the compressed file; an oversized
                        // image is counted as failed and never uploaded.
                        if (file.length() > 400000) {
                            hideProgress();
                            Toast.makeText(getApplicationContext(), R.string.tour_error_big_document_file, Toast.LENGTH_SHORT).show();
                            failCount[0]++;
                        } else {

                            final String filePath = file.getAbsolutePath();

                            hnApiCallMgr.reqFileUploadGallery(path, filePath, new HashMap<String, Object>(),
                                    new HNCallback() {
                                        @Override
                                        public void executeSuccess(HashMap<String, Object> map) {
                                            hideProgress();
                                            Log.d("Upload", "success result : " + map.get("result").toString());
                                            successList.add(map.get("result").toString());
                                            // Fires once responses equal the uploads actually
                                            // started. E.g. 3 images with one oversized gives
                                            // failCount 1, so the callback runs after the second
                                            // response, success or failure.
                                            if(successList.size() + failList.size() == uploadDatas.length - failCount[0]) {
                                                sendUploadCallback(successList);
                                            }
                                        }

                                        @Override
                                        public void executeFail(HashMap<String, Object> map) {
                                            hideProgress();
                                            if (!DomainAddress.isRealServer()) {
                                                Toast.makeText(getBaseContext(), "RESULT : " + map.get("error").toString() + " (" + map.get("responseCode") + ")", Toast.LENGTH_SHORT).show();
                                            }
                                            Log.d("Upload", "fail result : " + map.get("error").toString());
                                            failList.add(map.get("error").toString());
                                            if(successList.size() + failList.size() == uploadDatas.length - failCount[0]) {
                                                sendUploadCallback(successList);
                                            }
                                        }
                                    }
                            );
                        }

                    }


                }
                break;
            case Company.eACTIVITY_RESULT_FILE:
                if (resultCode == RESULT_OK) {
                    // The selected document URI is handed to the UrlAction.
                    m_UrlAction.uploadFIleSelect(data.getData());
                }
                break;
            default:
                // Request codes not handled here go to the UrlAction.
                m_UrlAction.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Joins results with a "|" before each item, e.g. ["a.jpg","b.jpg"] gives "|a.jpg|b.jpg". The
     * joined string is passed as a quoted argument to the page's ReadingPhoto. An empty list gives
     * "", so nothing is called or logged.
     */
    public final void sendUploadCallback(List<String> successList) {
        String joinedResults = "";
        for (String result : successList) {
            joinedResults = joinedResults + "|" + result;
        }
        if (!TextUtils.isEmpty(joinedResults)) {
            String function = String.format("javascript:ReadingPhoto('%s');", joinedResults);
            Log.d("UploadJS", function);
            m_WebView.loadUrl(function);

            Map<String, String> params = new HashMap<>();
            params.put("callUrl", function);
            LogSendManager.sendLog(getApplicationContext(), "_DEBUG_", "갤러리업로드_콜백호출", "B2B_JAVASCRIPT_CallUploadCallback", params);
        }
    }

    /**
     * Queues webview_url as m_NextUrl, then starts the study. The MICRO type goes straight to the
     * UrlAction. Other types are first checked against the refund info for the course.
     */
    public final void startQuickStudy(HashMap<String, String> quickStudyData) {
        m_NextUrl = quickStudyData.get("webview_url");
        int studyTypeInt = Integer.valueOf(quickStudyData.get("study_type"));
        StudyType studyType = StudyType.valueOf(studyTypeInt);

        final String scheme = quickStudyData.get("scheme");

        if(studyType == StudyType.MICRO) {
            m_UrlAction.CheckUrlWithQuickStudy(scheme);
        } else {
            String[] split = scheme.replace(":/", "").split("/");
            final String courseCd = split[1].toUpperCase();
            final String takeCourseSeq = split[2];

            String callUrl = getCompany().getUrl(TabWebviewActivity.this, Company.eURL_REFUND_INFO);
            callUrl = callUrl.replace("{courseCd}", courseCd);
            callUrl = callUrl.replace("{takeCourseSeq}", takeCourseSeq);

            Call call = new Call(callUrl);
            call.setCookies(new LoginPreference(getBaseContext()).getCookie());
            call.call(new Callback() {
                @Override
                public void onResponse(Call call, int responseCode, Response response) {
                    if (response instanceof JsonResponse) {
                        JsonResponse json = (JsonResponse) response;
                        // The study starts when IsSuccess is "yes" in any case and either
                        // CourseRefundYn is not "Y" or RefundConfirmYn is "Y". An unconfirmed
                        // refund shows a notice, and any other response shows a failure toast.
                        if ("yes".equals(json.getString("IsSuccess").toLowerCase())) {
                            String courseRefundYn = json.getString("CourseRefundYn");
                            if ("Y".equals(courseRefundYn)) {
                                String refundConfirmYn = json.getString("RefundConfirmYn");
                                if ("Y".equals(refundConfirmYn)) {
                                    m_UrlAction.CheckUrlWithQuickStudy(scheme);
                                } else {
                                    Toast.makeText(getBaseContext(), R.string.toast_quickplay_need_refund_confirm, Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                m_UrlAction.CheckUrlWithQuickStudy(scheme);
                            }
                        } else {
                            Toast.makeText(getBaseContext(), R.string.player_msg_movie_response_fail, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getBaseContext(), R.string.player_msg_movie_response_fail, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    @Override
    public void onChangeNetworkOffline() {
        // No-op when OfflineActivity is already current. REORDER_TO_FRONT brings an existing
        // instance forward instead of stacking a new one.
        if (BaseActivity.currentActivity.getClass() == OfflineActivity.class) return;
        Intent intent = new Intent(BaseActivity.currentActivity, OfflineActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    @Override
    public void onChangeNetworkOnline() {
        // Reloads the login HTML page in the shared login-fragment WebView, if one exists, before
        // the parent handles the change.
        WebView webView = LoginHtmlFragment.webView;
        if (webView != null) {
            String url = getCompany().getHtmlLoginPath(this);
            webView.loadUrl(url);
        }
        super.onChangeNetworkOnline();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // 부모 onCreate 실행
        super.onCreate(savedInstanceState);
        // 레이아웃 설정

        try {
            // An inflation failure is logged locally and remotely instead of being rethrown.
            setContentView(R.layout.webview_layout);
        }catch(Exception e) {
            FensazaLog.get(this).printStackTrace(e);
            LogSendManager.sendLog(getApplicationContext(), "_DEBUG_", "InflateException", "B2B_EXCEPTION_InflateException", e);
        }
        m_WebView = (WebView) findViewById(R.id.main_webView);

        // The WebView is configured and the UrlAction initialized before CheckNextUrl and
        // startQuickStudy, which load URLs and call into the UrlAction.
        InitWebView(m_WebView);

        m_UrlAction = getCompany().getUrlAction();
        m_UrlAction.Init(TabWebviewActivity.this, m_WebView);

        LinearLayout tabMenu = (LinearLayout) findViewById(R.id.main_tabMenu);
        CreateTabControl(tabMenu, findViewById(R.id.main_tab_topbar));

        CheckNextUrl(getIntent());

        // These extras are set by the quick-play button in onResume when it launches the classroom
        // activity from another tab.
        if(getIntent().hasExtra("_intentkey_pressed_quickstudy_") && "Y".equals(getIntent().getStringExtra("_intentkey_pressed_quickstudy_"))) {
            @SuppressWarnings("unchecked")
            HashMap<String, String> quickStudyData = (HashMap<String, String>) getIntent().getSerializableExtra("_intentkey_quickstudy_data_info_");
            startQuickStudy(quickStudyData);
        }

        super.setWebView(m_WebView);
    }

    /**
     * Missing keys read as "". NEXT_URL is URL-decoded, or kept raw if decoding fails. A
     * navigateurl extra loads at once, and m_NextUrl stays set in that branch too, so the queued
     * URL still loads when that page finishes.
     */
    public void CheckNextUrl(Intent intent) {
        Bundle extra = intent.getExtras();

        try {
            m_NextUrl = URLDecoder.decode(getBundleValue(extra, "NEXT_URL", ""), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            m_NextUrl = getBundleValue(extra, "NEXT_URL", "");
        }

        modalUrl = getBundleValue(extra, "MODAL_URL", "");

        String navigateUrl = getBundleValue(extra, "navigateurl", "");
        if (TextUtils.isEmpty(navigateUrl) == false) {
            m_WebView.loadUrl(navigateUrl);
        } else if ("".equals(m_NextUrl)) {
            return;
        } else {
            // 접근 가능한 페이지 로딩되면 페이지로딩 실행 해둠
            super.setFirstResume(true);
            // 접근 가능한 페이지 이동 전까지 기존 페이지 노출되지 않도록 투명처리
            m_WebView.setVisibility(View.INVISIBLE);
        }
    }

    @TargetApi(11)
    public final void downloadFile(String url, String extension) {
        // The file goes to the public Downloads directory through the system DownloadManager,
        // which shows a notification during the download and after it completes.
        Uri uri = Uri.parse(url);
        // E.g. .../img/a.png keeps the name a.png, while .../getimagejpg has no dot and is saved
        // as <millis>.jpg.
        String lastPathSegment = uri.getLastPathSegment();
        DownloadManager.Request request = new DownloadManager.Request(uri);
        // Lets the media scanner index the saved image so gallery apps can list it.
        request.allowScanningByMediaScanner();
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // a path without an extension is saved under the current time
        String fileName = !lastPathSegment.contains(".") ? System.currentTimeMillis() + extension : lastPathSegment;
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        ((DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A reused instance applies the new intent's URL extras the same way onCreate does.
        CheckNextUrl(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // onDestroy can run without a UrlAction, so the null guard precedes Clear.
        if (m_UrlAction == null) return;
        m_UrlAction.Clear();
        m_UrlAction = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Receivers are registered only while resumed; the timing map and the sensor are released
        // too.
        unregisterReceivers();
        if (pageLoadTimes != null) {
            pageLoadTimes.clear();
            pageLoadTimes = null;
        }
        if (null != sensorDetector) sensorDetector.stop();
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onResume() {
        // onResume 실행
        ConfigPreference cp = new ConfigPreference(this);
        // Server domain settings are merged and applied before super.onResume, so the parent's
        // resume work sees the current server type.
        cp.mergeServerDomainInfo();

        DomainAddress.setServerDomainType(cp.getServerDomainType());

        super.onResume();

        // Outside the real server, a banner shows the server type name and host prefix.
        if (!DomainAddress.isRealServer()) {
            TextView textServerHost = (TextView) findViewById(R.id.text_server_host);
            textServerHost.setVisibility(View.VISIBLE);
            ServerDomainType serverDomainType = new ConfigPreference(this).getServerDomainType();
            textServerHost.setText(serverDomainType.name() + "  " + serverDomainType.getPreHost());
        } else {
            findViewById(R.id.text_server_host).setVisibility(View.GONE);
        }

        // UrlAction이 null일 경우 pass
        if (null != m_UrlAction) m_UrlAction.CheckAction();

        // Pairs with unregisterReceivers in onPause.
        registerReceivers();
        // Profiling is re-read on every resume: the map is created or emptied when it is needed,
        // and dropped otherwise.
        if (cp.isNeedProfile()) {
            if(pageLoadTimes != null) {
                pageLoadTimes.clear();
            }else{
                pageLoadTimes = new HashMap<>();
            }
        } else {
            pageLoadTimes = null;
        }

        PlayerPreference preference = new PlayerPreference(this);
        if(preference.isUseQuickStudy()) {
            SQLiteManager sqliteManager = new SQLiteManager(this);
            sqliteManager.deleteHistories();

            findViewById(R.id.button_quick_play).setOnTouchListener(new FloatingButtonTouchListener(findViewById(R.id.button_quick_play), findViewById(R.id.view_exit), m_WebView));
            findViewById(R.id.button_quick_play).setVisibility(View.VISIBLE);

            findViewById(R.id.button_quick_play).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SQLiteManager sqliteManager = new SQLiteManager(TabWebviewActivity.this);
                    HashMap<String, String> quickStudyData = sqliteManager.getLastStudyInfo();
                    if(quickStudyData == null || quickStudyData.isEmpty()) {
                        Toast.makeText(getBaseContext(), R.string.toast_quickplay_no_histroy, Toast.LENGTH_SHORT).show();
                    } else {
                        String fileSchema = quickStudyData.get("scheme");
                        if(fileSchema.startsWith("downloadcenter://")) {
                            Toast.makeText(getBaseContext(), R.string.toast_quickplay_last_study_is_download, Toast.LENGTH_SHORT).show();
                        } else {
                            int currentTabId = m_UrlAction.getTabId();
                            if (currentTabId != Company.eTAB_CLASSROOM) {
                                Intent intent = new Intent(TabWebviewActivity.this, getCompany().getNextActivity(Company.eACTIVITY_CLASSROOM));
                                intent.putExtra("_intentkey_pressed_quickstudy_", "Y");
                                intent.putExtra("_intentkey_quickstudy_data_info_", quickStudyData);
                                startActivity(intent);
                            } else {
                                startQuickStudy(quickStudyData);
                            }
                        }
                    }
                }
            });
        } else {
            findViewById(R.id.button_quick_play).setVisibility(View.GONE);
        }

        // Restarts a sensor created earlier by initSensor and stopped in onPause.
        if (null != sensorDetector) sensorDetector.start();

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Null-safe: with no WebView or no URL, the page checks below see "".
        String currentUrl = m_WebView != null && m_WebView.getUrl() != null ? m_WebView.getUrl().toLowerCase() : "";
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // On these pages back shows a toast and returns false without calling super or going
            // back, so the WebView stays on the page.
            if (currentUrl.contains("/exam/exammain.aspx")) {
                String msg = "상단의 '강의실 홈'을 선택해 주세요.";
                Toast.makeText(getBaseContext(), msg, Toast.LENGTH_SHORT).show();
                return false;
            } else if (currentUrl.contains("mycourse_type1.aspx") || currentUrl.contains("coursehome.aspx")) {
                String msg = "상단의 '뒤로가기 버튼'을 선택해 주세요.";
                Toast.makeText(getBaseContext(), msg, Toast.LENGTH_SHORT).show();
                return false;
            } else if (m_WebView != null && m_WebView.canGoBack()) {
                m_WebView.goBack();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void setSelectTab(int tabIndex) {

        super.setSelectTab(tabIndex);

        // Keeps the UrlAction's tab id in step with the selected tab.
        if (null != m_UrlAction) m_UrlAction.setTabId(tabIndex);
    }


    @Override
    public boolean moveUrl(String sMoveURL) {
        try {
            sMoveURL = URLEncoder.encode(sMoveURL, "utf-8");
        }catch(UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        m_UrlAction.CheckUrl("modal://?url=" + sMoveURL);
        return true;
    }

    /**
     * Hook for subclasses: returning false suppresses the loading dialog in onPageStarted and
     * onPageFinished.
     */
    public boolean isShowPageLoading() {
        return true;
    }

    @Override
    public void onFirstResume() {
        // Loads the URL configured for the selected tab; an empty URL loads nothing.
        String url = getCompany().getUrl(TabWebviewActivity.this, getCompany().getTabUrlType(m_TabControl.getSelectTab()));
        if ("".equals(url)) {
            return;
        }
        setLoadUrl(url);
    }

    public void setLoadUrl(String url) {
        // 로그인 페이지는 비밀번호를 주소가 아닌 POST 본문으로 받는다.
        byte[] loginPostData = getCompany().getLoginPostData(this, url);
        // getLoginPostData returns null for ordinary URLs, which then use a plain GET load.
        if (loginPostData == null) {
            m_WebView.loadUrl(url);
        } else {
            m_WebView.postUrl(url, loginPostData);
        }
    }

    public void setWebViewEventListener(IWebViewEventListener eventListener) {
        // The listener gets the first chance to handle page events, and null removes it.
        this.webViewEventListener = eventListener;
    }

    @JavascriptInterface
    public boolean isOnline() {
        int networkType = PlayerMessageUtility.getNetworkSettings(this);
        // -1 means no network; any other value counts as online.
        return networkType != -1;
    }

    @JavascriptInterface
    public boolean isStaging() {
        // True whenever the app points at a non-real server.
        return !DomainAddress.isRealServer();
    }


    @JavascriptInterface
    public boolean existsInstalledApp(String packageName) {
        PackageManager pm = this.getPackageManager();
        Intent mIntent = pm.getLaunchIntentForPackage(packageName);
        boolean isExist = false;
        // Presence of a launch intent is the test, so an installed app without a launcher activity
        // reports false.
        if (mIntent != null) isExist = true;
        return isExist;
    }

    @JavascriptInterface
    public String getAppVersion() {
        return getPackageVersion();
    }


    @JavascriptInterface
    public boolean ExistsDownloadFileOfCourse(int take_course_seq, String chapter_no) {
        Log.d("TabWebviewActivity", "[ExistsDownloadFileOfCourse] take_course_seq :: " + take_course_seq + ", chapter_no :: " + chapter_no);

        // In HDRM mode the result is true only when at least one index row exists and every row
        // with a non-empty full_path has download_complete "y" in any case; rows without a path
        // are ignored. E.g. [(path,Y),("",N)] gives true, [(path,N)] gives false and [] gives
        // false.
        if (IsHDRM()) {
            List<StudyIndexModel> downStudyIndexDataList = getPlayerSQLiteManager().GetDownStudyIndexDataList(take_course_seq, chapter_no);
            boolean validFile = downStudyIndexDataList.size() > 0;

            for(StudyIndexModel model : downStudyIndexDataList) {
                if(!TextUtils.isEmpty(model.full_path) && !"y".equals(model.download_complete.toLowerCase())) {
                    validFile = false;
                }
            }
            return validFile;
        } else {
            StudyIndexModel sIndex = getPlayerSQLiteManager().GetDownStudyIndexData(take_course_seq, chapter_no);
            boolean result = false;

            // A take_course_seq of 0 or less means no row was found. An empty stored path falls
            // back to the computed download path, and the result is whether that file exists.
            if (sIndex.take_course_seq > 0) {
                String fullPath = sIndex.full_path;
                if (TextUtils.isEmpty(fullPath)) {
                    fullPath = Utilities.getDownloadPullPath(TabWebviewActivity.this, String.valueOf(sIndex.take_course_seq), sIndex.chapter_no);
                }

                Log.d("TabWebviewActivity", "[ExistsDownloadFileOfCourse] path :: " + fullPath);

                if (new File(fullPath).exists()) {
                    result = true;
                }
            }

            return result;
        }
    }


    @JavascriptInterface
    public boolean IsHDRM() {
        // Both the HDRM player and the download module must be present.
        return Utilities.isHdrmPlayer() && Utilities.isModuleDownload(this);
    }

    @JavascriptInterface
    public boolean hasDownloadContents() {
        return Utilities.isDownloadFile(getApplicationContext());
    }

    @JavascriptInterface
    public void goToDownloadCenter() {
        Intent intent = new Intent(this, DownloadCourseActivity.class);
        startActivity(intent);
    }

    @JavascriptInterface
    public void goToLogin(String reason) {
        // Auto-login and the logged-in flag are cleared before the login activity starts. finish
        // removes this activity so back cannot return to it.
        new LoginPreference(this).setAutoLogin(false);
        getCompany().setLoginBoolean(false);

        Intent intent = new Intent(this, getCompany().getNextActivity(Company.eACTIVITY_LOGIN));
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

        finish();
    }

    /**
     * Broadcast actions routed to the SyncedReceiver that createReceiverList builds.
     */
    private static final String ACTION_PROGRESS_SYNC_IMAGINE_COMPLETED = "ProgressSyncImagineCompleted";
    private static final String ACTION_PROGRESS_SYNC_COURSE_COMPLETED = "ProgressSyncCourseCompleted";

    /**
     * An inner class so it can reach this activity's WebView and tab control. It is registered
     * only while the activity is resumed and is not exported. It shows a dialog with the pushed
     * title and message, and the execute button navigates.
     */
    public class PushedReceiver extends BroadcastReceiver {
        public static final String ACTION_PUSH_RECEIVED = "PushReceivedInActivity";

        public final void moveToPushedUrl(int tabIndex, String pushedUrl) {
            // The pushed tab index is mapped to a child tab id. The same tab loads the URL in
            // place; another tab is switched to by the company, carrying the URL.
            int tabToGo = TabWebviewActivity.this.m_TabControl.GetChildTabId(tabIndex);

            if (tabToGo == TabWebviewActivity.this.m_TabControl.getSelectTab()) {
                TabWebviewActivity.this.m_WebView.loadUrl(pushedUrl);
            } else {
                getCompany().onChangeTab(TabWebviewActivity.this, tabToGo, m_TabControl.getSelectTab(), pushedUrl, "");
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            final String pushedUrl = intent.getStringExtra("pushedUrl");
            // A missing tabIndex defaults to 0.
            final int tabIndex = intent.getIntExtra("tabIndex", 0);

            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(TabWebviewActivity.this, android.R.style.Theme_Material_Light_Dialog_Alert));
            builder.setTitle(intent.getStringExtra("title"));
            builder.setMessage(intent.getStringExtra("message"));
            builder.setPositiveButton(R.string.button_exe, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    moveToPushedUrl(tabIndex, pushedUrl);
                }
            });
            builder.setNegativeButton(R.string.button_close, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.show();
        }

    }

    /**
     * Packs the URL and header options under the keys the company's modal activity start reads.
     */
    public final void startModalActivity(String modalUrl, String showHeader, String headerTitle) {
        HashMap<String, String> data = new HashMap<>();
        data.put("LOAD_URL", modalUrl);
        data.put("SHOW_HEADER", showHeader);
        data.put("HEADER_TITLE", headerTitle);
        getCompany().setStartActivity(this, Company.eACTIVITY_MODAL, data, false, 0);
    }

    @Override
    public void onProgress(long numRead, int progress) {
        // Forwards upload progress from HNApiCallMgr to the progress display.
        inProgress(progress);
    }

    /**
     * Uses the accelerometer and starts at once; later resumes and pauses start and stop it. A
     * shake matters only on the exam main page, where it calls the page's check function.
     */
    public void initSensor() {
        sensorDetector = new SensorDetector(this, SensorType.ACCELEROMETER);
        sensorDetector.mSensorListener = new SensorDetector.ISensorListener() {
            @Override
            public void onSensorChanged(float x, float y, float z, int type) {

            }

            @Override
            public void onShake(float x, float y, float z, int type) {
                if (m_WebView.getUrl() != null && m_WebView.getUrl().toLowerCase().contains("/exam/exammain.aspx")) {
                    m_WebView.loadUrl("javascript:fnCheckOshaExam();");
                }
            }

            @Override
            public void onStepDetected() {
            }
        };

        sensorDetector.start();
    }

    public void stopSensor() {
        if (sensorDetector != null) {
            sensorDetector.stop();
        }
    }

    public final void unregisterReceivers() {
        if (null != receivers) {
            for (ReceiverData data : receivers) {
                try {
                    // IllegalArgumentException is caught for a receiver that is not currently
                    // registered, so one such failure does not stop the others from unregistering.
                    unregisterReceiver(data.getReceiver());
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public final void registerReceivers() {
        // The list is built on first use, or again if empty. SyncedReceiver captures the WebView
        // and UrlAction values current at that moment.
        if (null == receivers || receivers.isEmpty()) {
            receivers = createReceiverList();
        }

        for (ReceiverData data : receivers) {
            ContextCompat.registerReceiver(this, data.getReceiver(), data.getIntentFilter(), ContextCompat.RECEIVER_NOT_EXPORTED);
        }
    }

    public final String readAssetText(String fileName) {
        String result = "";
        InputStream input;
        byte[] srcBuffer;
        try {
            // The whole asset is read into a buffer sized by available() with a single read, then
            // decoded with the platform default charset. Any IOException yields "".
            input = getAssets().open(fileName);
            int size = input.available();
            srcBuffer = new byte[size];
            input.read(srcBuffer);
            input.close();
            result = new String(srcBuffer);
        } catch (IOException ignored) {
        }

        return result;
    }

    public final List<ReceiverData> createReceiverList() {

        final List<ReceiverData> list = new ArrayList<>();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_PROGRESS_SYNC_IMAGINE_COMPLETED);
        intentFilter.addAction(ACTION_PROGRESS_SYNC_COURSE_COMPLETED);
        list.add(new ReceiverData(intentFilter, new SyncedReceiver(m_WebView, m_UrlAction)));
        // Two receivers: sync-completion actions go to SyncedReceiver, and push notices go to
        // PushedReceiver.
        list.add(new ReceiverData(new IntentFilter(PushedReceiver.ACTION_PUSH_RECEIVED), new PushedReceiver()));
        return list;
    }

    public final void hideSystemUi() {
        // Sticky immersive mode hides the status and navigation bars; a swipe shows them briefly,
        // and they hide again on their own.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | // hide nav bar
                View.SYSTEM_UI_FLAG_FULLSCREEN);      // hide status bar
    }

    public final void restoreSystemUi() {
        // Leaves only LAYOUT_STABLE, clearing the hide and fullscreen flags set by hideSystemUi.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }
}//end - TabWebviewActivity
