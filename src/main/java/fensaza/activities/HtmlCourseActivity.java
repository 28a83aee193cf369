package fensaza.activities;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.WindowMetrics;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import fensaza.SharedPreference.PlayerPreference;
import fensaza.activities.data.HtmlCourseActivityIntentData;
import fensaza.custom.CompanyCustomAction;
import fensaza.data.SQLiteManager;
import fensaza.domain.DomainAddress;
import fensaza.drm.models.StudyIndexModel;
import fensaza.drm.models.TakeCourseModel;
import fensaza.library.PlayerMessageUtility;
import fensaza.library.Utilities;
import fensaza.library.hunetplayer.R;
import fensaza.log.LogSendManager;
import fensaza.net.FensazaAPI;
import fensaza.net.model.PlayCourseInfo;
import kr.co.fensaza.hnmobileframework.ui.FloatingViewService;
import fensaza.player.stwplayer.FensazaStwPlayerActivity;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import kr.co.fensaza.mlccustom.hardware.SensorDetector;
import kr.co.fensaza.mlccustom.hardware.SensorType;
import kr.co.fensaza.network.Call;
import kr.co.fensaza.network.Callback;
import kr.co.fensaza.network.JsonResponse;
import kr.co.fensaza.network.Response;

public class HtmlCourseActivity extends BaseActivity {

    /**
     * Request code for ModalActivity, which lets onActivityResult tell modal results apart from
     * the player's. The player is started with request code 0.
     */
    private static final int REQUEST_MODAL = 30000;

    /**
     * Set by the first back press and cleared by a delayed runnable 2000 ms later. A second press
     * while it is true finishes the activity.
     */
    private boolean backKeyPressed;
    private String contentsHost = "";
    private String indexNo = "0";
    private String totalFrame = "0";
    private String currentFrame = "0";
    private String courseCd = "";
    private String takeCourseSeq = "0";
    private String progressNo = "0";
    private String url = "";
    private String frameType;
    private String lastViewSec = "0";
    private String chapterNo = "0";
    /**
     * Toggled by Play to drop every other identical request for the same index and frame. Play
     * shows the sequence.
     */
    private boolean frameRepeated = false;

    private WebView webView;
    private SQLiteManager dbManager;

    private ProgressDialog progressDialog;

    /**
     * Serializable extra "data" from the launching intent. It supplies the load URL, the user ID,
     * the osha_yn flag and an optional WebChromeClient.
     */
    private HtmlCourseActivityIntentData intentData;

    private SensorDetector sensorDetector;
    /**
     * Held so showOshaNotice can return early while a notice is already on screen.
     */
    private AlertDialog oshaDialog;

    /**
     * Chooses whether to fetch course info from PlayerMessageUtility's network code. Codes 0 and 2
     * fetch at once, and codes -1, 1 and 3 only show the matching message. Code 4 fetches at once,
     * or only after the user taps OK when CompanyCustomAction asks for the warning. Any other code
     * does nothing.
     */
    private void checkNetworkAndPlay() {
        int networkSettings = PlayerMessageUtility.getNetworkSettings(this);

        // 네트워크 종류에 따라 안내 and 플레이
        String playMessage = PlayerMessageUtility.getPlayMessage(this, networkSettings);

        switch (networkSettings) {
            case -1:
                new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Material_Light_Dialog_Alert))
                        .setTitle(R.string.message_notice)
                        .setMessage(playMessage)
                        .setPositiveButton(R.string.button_ok, null)
                        .show();
                break;
            case 0:
                requestPlayCourseInfo();
                break;
            case 1:
                new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Material_Light_Dialog_Alert))
                        .setTitle(R.string.message_notice)
                        .setMessage(playMessage)
                        .setPositiveButton(R.string.button_ok, null)
                        .show();

                break;
            case 2:
                requestPlayCourseInfo();
                break;
            case 3:
                new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Material_Light_Dialog_Alert))
                        .setTitle(R.string.message_notice)
                        .setMessage(playMessage)
                        .setPositiveButton(R.string.button_ok, null)
                        .show();

                break;
            case 4:
                // The fetch runs only from the OK button, so dismissing the warning another way
                // leaves playback unstarted.
                if (CompanyCustomAction.isNeedShowMobileDataWarnPopup(this)) {
                    new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Material_Light_Dialog_Alert))
                            .setTitle(R.string.message_notice)
                            .setMessage(playMessage)
                            .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    requestPlayCourseInfo();
                                }
                            }).show();
                } else {
                    requestPlayCourseInfo();
                }
                break;
            default:
                break;
        }
    }

    private void checkStudySec(final boolean backkeyPressed) {
        // The URL is built before the emptiness check but is used only when all three identifiers
        // are present.
        String url = String.format(DomainAddress.getUrlMoc(this) + "/fensaza_player/android.aspx?action=GetStudySecInfo&courseCd=%s&takeCourseSeq=%s&chapterNo=%s", this.courseCd, this.takeCourseSeq, this.chapterNo);

        // The request is sent only when courseCd, takeCourseSeq and chapterNo are all non-empty.
        // Otherwise, and also when the reply is not JSON, leaving goes ahead without the time
        // check. backkeyPressed picks the exit path: true goes through the two-press rule in
        // handleBackPress, false finishes at once.
        if (Utilities.isStringEmpty(this.courseCd) == false && Utilities.isStringEmpty(this.takeCourseSeq) == false && Utilities.isStringEmpty(this.chapterNo) == false) {
            new Call(url)
                    .setMethod("GET")
                    .setRequestType("application/json")
                    .call(new Callback() {
                        @Override
                        public void onResponse(Call originalCall, int responseCode, Response response) {
                            if (response instanceof JsonResponse) {
                                JsonResponse jsonResponse = (JsonResponse) response;
                                long studySec = jsonResponse.getInt("study_sec");
                                int passStudySec = jsonResponse.getInt("pass_study_sec");
                                // Example: study_sec 300 with pass_study_sec 600 opens the dialog
                                // reporting 5 of 10 minutes. At 600 or more, the exit continues.
                                if (studySec < passStudySec)  // 최소 학습시간 미달
                                {
                                    // The dialog's OK button finishes the activity, so a shortfall
                                    // informs the user but does not stop them from leaving.
                                    showMinStudyTimeDialog(studySec, passStudySec);
                                } else {
                                    if (backkeyPressed) {
                                        // A back press with enough study time still needs the
                                        // second press within the window to close.
                                        handleBackPress();
                                    } else {
                                        // 인터넷 가능한 상태니 저장후 죽는다.
                                        syncAndFinish(HtmlCourseActivity.this);
                                    }
                                }
                            } else {// 서버가 죽었어? 상태 모름..
                                if (backkeyPressed) {
                                    handleBackPress();
                                } else {
                                    // 그래도 죽는다.
                                    syncAndFinish(HtmlCourseActivity.this);
                                }
                            }
                        }
                    });
        } else {
            //예외처리 일단 죽는다.
            if (backkeyPressed) {
                handleBackPress();
            } else {
                syncAndFinish(HtmlCourseActivity.this);
            }
        }
    }

    /**
     * Finishes the activity. When the player preference for modules is set, it first runs the
     * page's fn_befreUnload script and logs that call together with the current page URL.
     */
    private void syncAndFinish(Context context) {
        if (new PlayerPreference(context).isNotuseSyncWhenModule()) {
            webView.loadUrl("javascript:fn_befreUnload();");

            Map<String, String> logData = new HashMap<String, String>();
            logData.put("currentUrl", webView.getUrl());
            logData.put("callUrl", "javascript:fn_befreUnload();");
            LogSendManager.sendLog(getApplicationContext(), "_DEBUG_", "모듈화_fn_beforeUpload_호출", "B2B_JAVASCRIPT_CallFnBeforeUnload", logData);
        }
        HtmlCourseActivity.this.finish();
    }

    /**
     * Two-press exit. The first call shows a toast and arms backKeyPressed for 2000 ms, and a
     * second call inside that window finishes through syncAndFinish. Calls arrive from
     * checkStudySec, which may wait for a server reply, so the window counts from when each reply
     * is handled.
     */
    private void handleBackPress() {
        if (backKeyPressed == false) {
            backKeyPressed = true;
            Toast.makeText(this, R.string.message_cloase_backkey_again, Toast.LENGTH_SHORT).show();

            Handler handler = new Handler();
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    backKeyPressed = false;
                }
            };

            handler.postDelayed(runnable, 2000);
        } else {
            syncAndFinish(HtmlCourseActivity.this);
        }
    }

    /**
     * These headers go only with the first page load in setupWebView. Later loadUrl calls in this
     * class pass no headers.
     */
    private HashMap<String, String> getRequestHeaders() {
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Handle-Protocol", "main");
        return headers;
    }

    /**
     * Fetches play info for the current frame straight from the API server while a cancelable
     * progress dialog shows, and playCourseInfoCallback hides the dialog. takeCourseSeq and
     * currentFrame pass through Integer.parseInt, so non-numeric values throw here.
     */
    private void requestPlayCourseInfo() {
        // A current frame of 0 is sent as an empty frame_no. For example, "0" gives frame_no= and
        // "3" gives frame_no=3.
        String url = String.format("%s/api/Sync/PlayCourseInfoV2?course_cd=%s&take_course_seq=%d&chapter_no=%s&frame_no=%s",
                DomainAddress.getUrlApi(getBaseContext()), this.courseCd, Integer.parseInt(this.takeCourseSeq), this.chapterNo, Integer.parseInt(this.currentFrame) == 0 ? "" : String.valueOf(this.currentFrame));

        ShowDialog(HtmlCourseActivity.this, getString(R.string.player_msg_request_info), true);
        new Call(url).call(playCourseInfoCallback); // API SERVER에 직접 요청
    }

    /**
     * Handles the play-info reply. It maps the JSON to PlayCourseInfo, refreshes the downloaded
     * course and index rows in SQLite and, while the study period is open, starts the native
     * player with the parsed values. Each path hides the progress dialog, either through the
     * finally block or in the non-JSON branch.
     */
    Callback playCourseInfoCallback = new Callback() {
        @Override
        public void onResponse(Call originalCall, int responseCode, Response response) {
            Map<String, String> loggerData = new HashMap<String, String>();
            if (response instanceof JsonResponse) {
                try {
                    // json을 parsing한다.
                    PlayCourseInfo info = FensazaAPI.getJsonMapper().readValue(response.toString().getBytes(), PlayCourseInfo.class); // JSON파일을 PlayCourseInfo형태로 파싱

                    // DB정보 업데이트
                    // db에 강좌정보 업데이트
                    TakeCourseModel takeCourseModel = dbManager.GetDownTakeCourseData(Integer.parseInt(takeCourseSeq));

                    // The stored row is read first, so any field not assigned below is written
                    // back exactly as it was read.
                    takeCourseModel.take_course_seq = Integer.parseInt(takeCourseSeq);
                    takeCourseModel.course_cd = courseCd;
                    takeCourseModel.course_nm = info.course_nm;
                    // The server's date-time is cut down to yyyy-MM-dd. That string feeds both
                    // getRemainStudyDate and the player's study_end_date extra.
                    takeCourseModel.study_end_date = Utilities.getFormattedDateString(info.study_end_date,
                            "yyyy-MM-dd'T'HH:mm:ss",
                            "yyyy-MM-dd");
                    takeCourseModel.compulsion_study_type = info.compulsion_study_type;

                    // db에 강좌의 index정보 업데이트
                    StudyIndexModel indexModel = StudyIndexModel.parseData(HtmlCourseActivity.this,
                            info,
                            Integer.parseInt(takeCourseSeq),
                            chapterNo,
                            indexNo,
                            Integer.parseInt(currentFrame),
                            intentData.getUserID());

                    // The index model is rebuilt from server data, so the stored download flag is
                    // copied across. Without this, a downloaded index would be saved as not
                    // downloaded, and localFilePath below would be empty.
                    indexModel.download_complete = dbManager.GetDownStudyIndexData(Integer.parseInt(takeCourseSeq), chapterNo, Integer.parseInt(currentFrame)).download_complete; // 이미 다운받았는지

                    // db업데이트
                    dbManager.SetDownTakeCourseData(takeCourseModel);
                    dbManager.SetDownHtmlModuleIndexData(indexModel);

                    long studyLeftTime = Utilities.getRemainStudyDate(takeCourseModel.study_end_date);

                    // A negative remaining time skips the player and shows the expired message.
                    // Zero still plays.
                    if (studyLeftTime >= 0) { // 학습 기간이 남아 있으면
                        Intent playerIntent = new Intent(HtmlCourseActivity.this, FensazaStwPlayerActivity.class);

                        // REORDER_TO_FRONT brings an existing player activity in this task to the
                        // front instead of stacking a second one.
                        playerIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        playerIntent.putExtra("playerType", "htmlWeb");
                        // 진도율 가이드용 OPTION ENABLE/DISABLE
                        playerIntent.putExtra("progress_restriction_yn", info.progress_restriction_yn);
                        // Courses on the custom list whose progress bar may not move get both
                        // flags. Courses off the list, or allowed to move, get neither.
                        if (CompanyCustomAction.isControlProgressBarCourse(courseCd)) {
                            boolean isProgressBarCourse = CompanyCustomAction.canMoveProgressBar(courseCd);
                            if (!isProgressBarCourse) {
                                playerIntent.putExtra("progress_control_custom_yn", !isProgressBarCourse);
                                playerIntent.putExtra("progress_not_move_message", true);
                            }
                        }

                        playerIntent.putExtra("contentsUrl", "http://" + contentsHost);

                        playerIntent.putExtra("title", info.index_nm);

                        playerIntent.putExtra("course_cd", courseCd);
                        playerIntent.putExtra("take_course_seq", takeCourseSeq);
                        playerIntent.putExtra("chapter_no", chapterNo);
                        playerIntent.putExtra("frame_no", currentFrame);
                        playerIntent.putExtra("user_id", intentData.getUserID());
                        playerIntent.putExtra("progressNo", progressNo);
                        playerIntent.putExtra("course_nm", info.course_nm);
                        playerIntent.putExtra("index_nm", info.index_nm);
                        playerIntent.putExtra("index_no", info.index_no);
                        playerIntent.putExtra("last_view_sec", info.last_view_sec);
                        playerIntent.putExtra("study_sec", info.view_sec);
                        playerIntent.putExtra("pass_yn", info.pass_yn);
                        playerIntent.putExtra("osha_yn", info.osha_yn);
                        playerIntent.putExtra("currentFrame", currentFrame);
                        playerIntent.putExtra("totalFrame", totalFrame);
                        playerIntent.putExtra("study_end_date", Utilities.getFormattedDateString(info.study_end_date, "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd"));
                        // The player gets a local file path only when the index is marked
                        // downloaded (Y in any case). Otherwise it gets an empty string.
                        playerIntent.putExtra("localFilePath", "Y".equalsIgnoreCase(indexModel.download_complete) ? indexModel.full_path : "");
                        playerIntent.putExtra("compulsion_study_type", info.compulsion_study_type);

                        playerIntent.putExtra("vertical_use_yn", info.vertical_use_yn);

                        // The quiz display time is passed only when all four conditions hold:
                        // pass_yn Y, accident_quiz_use_yn Y, display_sec above zero and
                        // attempt_type 0. For example, display_sec 0 leaves the extra out.
                        boolean isCompulsionAttendance = "Y".equals(info.accident_quiz_use_yn);
                        boolean isPass = "Y".equals(info.pass_yn);
                        boolean isSetDisplaySec = info.display_sec > 0;
                        boolean isQuizNotTryed = info.attempt_type == 0;

                        if (isPass && isCompulsionAttendance && isSetDisplaySec && isQuizNotTryed) {
                            playerIntent.putExtra("quiz_display_sec", info.display_sec);
                        }

                        // Request code 0 sends the player's result to the non-modal branch of
                        // onActivityResult.
                        HtmlCourseActivity.this.startActivityForResult(playerIntent, 0);

                        // The toast only tells the user that playback uses the downloaded file.
                        // The path itself already went in localFilePath.
                        if ("Y".equalsIgnoreCase(indexModel.download_complete)) {
                            Toast.makeText(HtmlCourseActivity.this, R.string.message_play_downloaded_movie, Toast.LENGTH_LONG).show();
                        }

                        LogSendManager.sendLog(HtmlCourseActivity.this, "_DEBUG_", "모듈화_영상정보_가져오기", "B2B_API_CallPlayCourseInfo", originalCall, response, loggerData);
                    } else {
                        Toast.makeText(getBaseContext(), R.string.message_cannot_study_expired, Toast.LENGTH_SHORT).show();
                    }

                } catch (IOException e) {
                    e.printStackTrace();

                    // Parse and mapping failures are logged with the identifiers used for the
                    // request, and no player starts.
                    loggerData.put("info", "courseCd : " + courseCd + "\ntakeCourseSeq : " + takeCourseSeq + "\nchapterNo : " + chapterNo + "\ncurrentFrame : " + currentFrame);
                    LogSendManager.sendLog(HtmlCourseActivity.this, "_WARN_", "모듈화_플레이_실패", "B2B_API_WarnPlayCourseInfo", e, loggerData);
                } finally {
                    HideDialog();
                }
            } else {
                HideDialog();
                // Any non-JSON reply is treated as a connection error. The toast shows the
                // response code on a second line.
                Toast.makeText(HtmlCourseActivity.this, getString(R.string.message_conected_error) + "\n" + responseCode, Toast.LENGTH_LONG).show();
                loggerData.put("responseCode", String.valueOf(responseCode));
                LogSendManager.sendLog(HtmlCourseActivity.this, "_DEBUG_", "모듈화_플레이_실패", "B2B_API_CallPlayCourseInfo", originalCall, response, loggerData);
            }
        }
    };

    /**
     * Builds the WebView only once; later calls, such as those from each onResume, skip everything
     * because webView is already set. The first load uses url when onRestoreInstanceState filled
     * it, so a recreated activity reopens the page it was showing; otherwise the URL comes from
     * intentData.
     */
    private void setupWebView() {
        if (webView == null) {
            if (intentData == null) {
                intentData = (HtmlCourseActivityIntentData) getIntent().getSerializableExtra("data");
            }
            webView = (WebView) findViewById(R.id.wvHtml);
            webView.setHorizontalScrollBarEnabled(false);
            webView.setVerticalScrollBarEnabled(false);

            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setUseWideViewPort(true);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setSupportZoom(false);
            webSettings.setBuiltInZoomControls(false);
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
            webSettings.setDomStorageEnabled(true);

            String defaultString = webSettings.getUserAgentString();
            // Pages see the stock user agent with a marker and Utilities' agent string appended.
            webSettings.setUserAgentString(defaultString + " ExampleAndroid " + Utilities.getAgentString());

            if (TextUtils.isEmpty(url)) {
                if (!DomainAddress.isRealServer() && !intentData.getLoadURL().startsWith("test")) {
                    url = String.format("http://test%s", intentData.getLoadURL());
                } else {
                    url = String.format("http://%s", intentData.getLoadURL());
                }

            }

            webView.loadUrl(url, getRequestHeaders());

            // Both variants of onReceivedError and shouldOverrideUrlLoading are overridden, so
            // older and newer platform versions take the same logging and scheme-handling paths.
            webView.setWebViewClient(new WebViewClient() {
                                         @Override
                                         @TargetApi(Build.VERSION_CODES.M)
                                         public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                                             super.onReceivedError(view, request, error);

                                             Map<String, String> logData = new HashMap<String, String>();

                                             logData.put("activity", "HtmlCourseActivity");
                                             logData.put("url", request.getUrl().toString());
                                             logData.put("errorCode", String.valueOf(error.getErrorCode()));
                                             logData.put("description", String.valueOf(error.getDescription()));

                                             LogSendManager.sendLog(HtmlCourseActivity.this.getApplicationContext(),
                                                     "_WARN_",
                                                     "웹뷰로딩실패",
                                                     "B2B_WEBVIEW_LoadingFailed",
                                                     logData);
                                         }

                                         @Override
                                         public boolean shouldOverrideUrlLoading(WebView view, String urlString) {
                                             // Returning true stops the WebView from loading the
                                             // URL itself. handleUrlScheme returns false only for
                                             // URLs it leaves to the WebView.
                                             return handleUrlScheme(urlString);
                                         }

                                         @Override
                                         @TargetApi(Build.VERSION_CODES.N)
                                         public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                                             String urlString = request.getUrl().toString();
                                             return handleUrlScheme(urlString);
                                         }

                                         @Override
                                         public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                                             super.onReceivedError(view, errorCode, description, failingUrl);

                                             Map<String, String> logData = new HashMap<String, String>();

                                             logData.put("activity", "HtmlCourseActivity");
                                             logData.put("url", failingUrl);
                                             logData.put("errorCode", String.valueOf(errorCode));
                                             logData.put("description", description);

                                             LogSendManager.sendLog(HtmlCourseActivity.this.getApplicationContext(),
                                                     "_WARN_",
                                                     "웹뷰로딩실패",
                                                     "B2B_WEBVIEW_LoadingFailed",
                                                     logData);
                                         }


                                     }

            );

            // The chrome client from the intent is bound to this activity and WebView before being
            // installed. Without one, the WebView keeps its default.
            if (intentData.getWebChromeClient() != null) {
                intentData.getWebChromeClient().setContextWebView(this, webView);
                webView.setWebChromeClient(intentData.getWebChromeClient());
            }
        }
    }

    /**
     * Seconds become whole minutes by integer division, so 599 seconds shows as 9 minutes. OK
     * finishes the activity through syncAndFinish.
     */
    private void showMinStudyTimeDialog(long studySec, int passStudySec) {
        new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Material_Light_Dialog_Alert))
                .setMessage(String.format("본 차시는 %d분 이상 학습, 마지막 페이지까지 모두 학습하셔야 합니다.\n(최소학습시간 미충족시 진도율 미반영)\n현재 학습시간은 %d분입니다.", passStudySec / 60, studySec / 60))
                .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        syncAndFinish(HtmlCourseActivity.this);
                    }
                }).show();
    }

    /**
     * Dismisses and clears the progress dialog so ShowDialog can create a new one. If dismiss
     * throws, the error is printed and the reference stays set.
     */
    private void HideDialog() {
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
                progressDialog = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows a non-cancelable notice whose only button dismisses it and finishes the activity. It
     * returns early while a notice is showing, so repeated shakes never open a second one. The
     * size comes from the screen's aspect ratio, taken as long side over short side, or 0 when
     * either side is zero.
     */
    private void showOshaNotice() {
        if (oshaDialog != null && oshaDialog.isShowing()) {
            return;
        }

        View view = getLayoutInflater().inflate(R.layout.dialog_osha_noti, null);
        Button button = view.findViewById(R.id.btn_osha_dialog_ok);
        TextView title = view.findViewById(R.id.tv_osha_dialog_title);
        TextView message = view.findViewById(R.id.tv_osha_dialog_message);
        TextView subMessage = view.findViewById(R.id.tv_osha_dialog_sub_message);

        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Material_Light_Dialog_Alert));
        builder.setView(view).setCancelable(false);

        title.setText(R.string.osha_alert_title);
        message.setText(Html.fromHtml(getResources().getString(R.string.osha_alert_message)));
        subMessage.setText(R.string.osha_alert_sub_message);


        int dialog_width_p;
        int dialog_heigth_p;
        double rate;
        int height;
        int width;
        double baseSize;

        // 화면 비율에 따라 다이얼로그 크기를 정한다.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowMetrics metrics = getWindowManager().getCurrentWindowMetrics();

            WindowInsets windowInsets = metrics.getWindowInsets();
            windowInsets.getInsetsIgnoringVisibility(WindowInsets.Type.systemBars());

            Rect bounds = metrics.getBounds();
            width = bounds.width();
            height = bounds.height();

            float shortSide;
            float longSide;
            if (height > 0 && width > 0) {
                if (height > width) {
                    longSide = height;
                    shortSide = width;
                } else {
                    longSide = width;
                    shortSide = height;
                }
                rate = longSide / shortSide;

            } else {
                rate = 0;
            }
            // By default the height is 80% of the screen height and the width is 100 px more.
            // Example: 1080x2400 has a ratio of about 2.22, which matches no branch, so the dialog
            // is 1920 by 2020.
            baseSize = height;
            dialog_heigth_p = (int) (baseSize * 0.8);
            dialog_width_p = dialog_heigth_p + 100;
            // A ratio of 2.4 or more uses 90% of the height. Ratios under 1.7 use 30% of the
            // width, so 1600x2560 (ratio 1.6) gives 480 by 580 before the minimum below. A zero
            // ratio also falls into the under-1.4 branch.
            if (rate >= 2.4) {
                baseSize = height;
                dialog_heigth_p = (int) (baseSize * 0.9);
                dialog_width_p = dialog_heigth_p + 100;
            } else if (rate >= 1.4 && rate < 1.7) {
                baseSize = width;
                dialog_heigth_p = (int) (baseSize * 0.3);
                dialog_width_p = dialog_heigth_p + 100;
            } else if (rate < 1.4) {
                baseSize = width;
                dialog_heigth_p = (int) (baseSize * 0.3);
                dialog_width_p = dialog_heigth_p + 100;
            }

        } else {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            width = displayMetrics.widthPixels;
            height = displayMetrics.heightPixels;
            float shortSide;
            float longSide;
            if (height > 0 && width > 0) {
                if (height > width) {
                    longSide = height;
                    shortSide = width;
                } else {
                    longSide = width;
                    shortSide = height;
                }
                rate = longSide / shortSide;

            } else {
                rate = 0;
            }
            baseSize = height;
            dialog_heigth_p = (int) (baseSize * 0.8);
            dialog_width_p = dialog_heigth_p + 100;

            // Same rules as the newer-platform branch, except the middle band ends at 1.6. A 1.6
            // ratio therefore keeps the 80% height default here.
            if (rate >= 2.4) {
                baseSize = height;
                dialog_heigth_p = (int) (baseSize * 0.9);
                dialog_width_p = dialog_heigth_p + 100;
            } else if (rate >= 1.4 && rate < 1.6) {
                baseSize = width;
                dialog_heigth_p = (int) (baseSize * 0.3);
                dialog_width_p = dialog_heigth_p + 100;
            } else if (rate < 1.4) {
                baseSize = width;
                dialog_heigth_p = (int) (baseSize * 0.3);
                dialog_width_p = dialog_heigth_p + 100;
            }
        }

        oshaDialog = builder.create();
        oshaDialog.show();
        Window window = oshaDialog.getWindow();

        // A width under 600 px is replaced by a fixed 650 by 550, so the 1600x2560 example ends up
        // at 650 by 550.
        if (dialog_width_p < 600) {
            dialog_width_p = 650;
            dialog_heigth_p = 550;
        }
        window.setLayout(dialog_width_p, dialog_heigth_p);
        // The transparent background leaves only the inflated layout visible.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                oshaDialog.dismiss();
                finish();
            }
        });
    }

    private boolean handleUrlScheme(String url) {
        if (!url.startsWith("http") && !url.startsWith("app://")) {
            Map<String, String> logData = new HashMap<String, String>();

            logData.put("activity", "HtmlCourseActivity");
            logData.put("scheme", url.substring(0, url.indexOf("://") + 3));
            logData.put("url", url);

            LogSendManager.sendLog(HtmlCourseActivity.this.getApplicationContext(),
                    "_DEBUG_",
                    "스킴_기능호출",
                    "B2B_Schemes",
                    logData);
        }

        // Closing from the page goes straight to finishing after the study time check, without the
        // two-press rule.
        if (url.contains("close://")) {
            checkStudySec(false);
        } else if (url.contains("player://")) {
            return getUrlActionPlay(url);
        } else if (url.contains("escape://") || url.contains("escapes://")) {
            url = url.replace("escape://", "http://").replace("escapes://", "https://");
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        } else if (url.startsWith("clipboard://")) {
            url = url.replace("clipboard://", "");

            try {
                url = URLDecoder.decode(url, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("message", url);
            clipboard.setPrimaryClip(clip);
            Toast.makeText(getBaseContext(), "복사 되었습니다", Toast.LENGTH_SHORT).show();
        } else if (url.startsWith("main://")) {
            // The url query parameter goes back to this activity's caller under
            // _intent_key_move_to_url_ with RESULT_OK, and the activity closes. A missing
            // parameter sends null.
            Uri uri = Uri.parse(url);
            String extrUrl = uri.getQueryParameter("url");

            Intent intent = new Intent();
            intent.putExtra("_intent_key_move_to_url_", extrUrl);
            setResult(Activity.RESULT_OK, intent);

            finish();
        } else if (url.startsWith("modal://")) {
            // Opens ModalActivity with the url parameter. Its result returns under REQUEST_MODAL
            // and may close this activity too.
            Uri uri = Uri.parse(url);
            String extrUrl = uri.getQueryParameter("url");

            Intent intent = new Intent(this, ModalActivity.class);

            intent.putExtra("url", extrUrl);

            startActivityForResult(intent, REQUEST_MODAL);
        } else {
            return false;
        }

        return true;
    }

    public void Play(String data) {
        data = data.replace("player://", "");

        String[] params = data.split(";;");

        this.contentsHost = params[0];

        if (params.length < 10) {
            Toast.makeText(this, String.format(Locale.getDefault(), "플레이어 구동을 위한 입력파라미터 길이를 확인하세요. 10:%d", params.length), Toast.LENGTH_SHORT).show();
        } else {
            if (params.length > 1) {
                // Repeat filter for a request with the same index and frame as the last accepted
                // one. The first repeat is dropped and sets frameRepeated; the next identical
                // request plays and clears it, so identical requests alternate between dropped and
                // played. A different frame or index always plays.
                if (indexNo.equals(params[1])) {
                    if (frameRepeated || currentFrame.equals(params[3]) == false) {
                        frameRepeated = false;
                    } else {
                        frameRepeated = true;
                        return;
                    }
                }

                // These assignments replace the shared identifiers that every later request,
                // result handler and saved state reads.
                indexNo = params[1];
                totalFrame = params[2];
                currentFrame = params[3];
                frameType = params[4];
                courseCd = params[5];
                takeCourseSeq = params[6];
                progressNo = params[7];
                lastViewSec = params[8];
                chapterNo = params[9];

                // An index marked downloaded (y in any case) whose file still exists skips the
                // network check and fetches info directly. A missing file or an index that was
                // never downloaded goes through checkNetworkAndPlay.
                StudyIndexModel model = dbManager.GetDownStudyIndexData(Integer.parseInt(takeCourseSeq), chapterNo, Integer.parseInt(currentFrame));
                if ("y".equalsIgnoreCase(model.download_complete)) {
                    File file = new File(model.full_path);

                    if (file.exists()) {
                        requestPlayCourseInfo();
                    } else {
                        checkNetworkAndPlay();
                    }
                } else {
                    checkNetworkAndPlay();
                }
            }
        }
    }

    /**
     * Keeps at most one progress dialog on screen. Nothing happens when one is already held or the
     * activity is finishing, and an empty message becomes "Loading...".
     */
    private void ShowDialog(Context context, String message, boolean cancelable) {
        if (context != null) {
            if (progressDialog == null) {
                if (isFinishing()) return;
                progressDialog = new ProgressDialog(context);
                progressDialog.setMessage("".equals(message) ? "Loading..." : message);
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(cancelable);
                progressDialog.show();
            }
        }
    }

    private static String toJsStringContent(String value) {
        String text = String.valueOf(value);
        StringBuilder builder = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (Character.isLetterOrDigit(c) || c == '_' || c == '-' || c == '.') {
                builder.append(c);
            } else {
                builder.append(String.format(Locale.US, "\\u%04x", (int) c));
            }
        }
        return builder.toString();
    }

    /**
     * Returns true after running Play. If the activity is finishing, it returns false without
     * playing, which hands the URL back to the WebView.
     */
    public boolean getUrlActionPlay(String url)  // 재생 url을 parsing해서 플레이함수 호출
    {
        boolean uriResult = true;
        if (!isFinishing()) {
            Play(url);
        } else {
            uriResult = false;
        }

        return uriResult;
    }

    /**
     * Creates the accelerometer detector. onResume starts it and onPause stops it. Only onShake
     * acts, by opening the osha notice.
     */
    public void initSensor() {
        sensorDetector = new SensorDetector(this, SensorType.ACCELEROMETER);
        sensorDetector.mSensorListener = new SensorDetector.ISensorListener() {
            @Override
            public void onSensorChanged(float x, float y, float z, int accuracy) {

            }

            @Override
            public void onShake(float middleX, float middleY, float middleZ, int accuracy) {
                // show dialog
                showOshaNotice();
            }

            @Override
            public void onStepDetected() {

            }
        };
    }

    /**
     * Routes results by request code. REQUEST_MODAL forwards a move-to-URL request to this
     * activity's caller and finishes; any other code is treated as a player result. A player
     * result carrying completed or 95per runs the page's next-step JavaScript, and osha_detected
     * set to true finishes the activity.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        boolean script = false;

        if (requestCode == REQUEST_MODAL) {
            if (intent != null && intent.hasExtra("_intent_key_move_to_url_")) {
                Intent data = new Intent();
                data.putExtra("_intent_key_move_to_url_", intent.getStringExtra("_intent_key_move_to_url_"));

                setResult(Activity.RESULT_OK, data);

                finish();
            }
        } else {
            if(intent != null && intent.hasExtra("completed") ||
                    intent != null && intent.hasExtra("95per")) {
                // completed is only logged. The choice of script depends on 95per alone.
                boolean completed = intent.getBooleanExtra("completed", false);
                String per95 = intent.getStringExtra("95per");
                String loadUrl;
                // A non-empty 95per only asks the page to run its next check. Otherwise the page
                // is also told to advance, with frameType escaped by toJsStringContent.
                if (!TextUtils.isEmpty(per95))
                    loadUrl = "javascript:if(window.main.fnMobileNextCheck){window.main.fnMobileNextCheck();}";
                else
                    loadUrl = "javascript:if(window.main.fnMobileNextCheck){window.main.fnMobileNextCheck();}" + "window.main.fnMobileNext('" + toJsStringContent(frameType) + "');";
                // script is true only for this fixed list of sixteen course codes, and only inside
                // this branch. It adds the progress-save call further down.
                script = courseCd != null && (courseCd.equals("HLSC08666") || courseCd.equals("HLSC08667") || courseCd.equals("HLSC08668") || courseCd.equals("HLSC08669") ||
                        courseCd.equals("HLSC08670") || courseCd.equals("HLSC08671") || courseCd.equals("HLSC08672") || courseCd.equals("HLSC08673") ||
                        courseCd.equals("HLSC08674") || courseCd.equals("HLSC08675") || courseCd.equals("HLSC08676") || courseCd.equals("HLSC08677") ||
                        courseCd.equals("HLSC08678") || courseCd.equals("HLSC08679") || courseCd.equals("HLSC08680") || courseCd.equals("HLSC08681"));

                Map<String, String> logData = new HashMap<String, String>();

                logData.put("wvHtmlExist", String.valueOf(webView != null));
                logData.put("completed", String.valueOf(completed));
                if (!TextUtils.isEmpty(per95)) {
                    logData.put("95per", per95);
                }
                logData.put("loadUrl", loadUrl);
                logData.put("courseCd", this.courseCd);
                logData.put("progressNo", this.progressNo);
                logData.put("completeFrame", currentFrame);
                logData.put("lastViewSec", lastViewSec);

                // onActivityResult runs before onResume, so after recreation the WebView may not
                // exist yet and is built here.
                if (webView == null) {
                    setupWebView();
                }

                webView.loadUrl(loadUrl);

                LogSendManager.sendLog(HtmlCourseActivity.this.getApplicationContext(), "_DEBUG_", "모듈화_fn_mobileNext_호출", "B2B_JAVASCRIPT_CallModuleNext", logData);
            }
            //osha
            else if (intent != null && intent.hasExtra("osha_detected")) {
                boolean isFallDetected = intent.getBooleanExtra("osha_detected", false);
                // An osha_detected extra set to false leaves the activity open.
                if (isFallDetected) {
                    finish();
                }
            }
        }

        // This runs after the next-step script, so listed courses are told to advance first and to
        // save progress second.
        if (webView != null && script) {
            Map<String, String> logData = new HashMap<String, String>();

            logData.put("location", "onActivityResult");
            logData.put("script", "javascript:if(window.main.fnMobileCeoWatchProgressSave){window.main.fnMobileCeoWatchProgressSave();}");

            webView.loadUrl("javascript:if(window.main.fnMobileCeoWatchProgressSave){window.main.fnMobileCeoWatchProgressSave();}");

            LogSendManager.sendLog(HtmlCourseActivity.this.getApplicationContext(), "_DEBUG_", "아트&상상_학습_종료_후_이전_페이지_호출", "B2B_JAVASCRIPT_CallCeoWatchProgressSave", logData);
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Replaces the default back handling without calling super. Leaving goes through the minimum
     * study time check and then the two-press rule.
     */
    @Override
    public void onBackPressed() {
        checkStudySec(true);
    }

    /**
     * Keeps the screen on while the course is open and sets up the local database and intent data.
     * The WebView is built later, in onResume. The shake detector exists only when osha_yn is Y in
     * any case, which is why later code null-checks sensorDetector.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_html_course);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        dbManager = new SQLiteManager(getApplicationContext()); // 로컬DB
        intentData = (HtmlCourseActivityIntentData) getIntent().getSerializableExtra("data");

        if ("Y".equalsIgnoreCase(intentData.getOsha_yn())) {
            initSensor();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Replaces the course page with a blank one as the activity is destroyed.
        webView.loadUrl("about:blank");
    }

    @Override
    public void onPause() {
        super.onPause();

        // Tells the page to stop saving study seconds while the activity is hidden. onResume turns
        // this back on, so the two calls must stay paired.
        webView.loadUrl("javascript:SetFlagSaveModuleStudySecMobile(false);");

        if (sensorDetector != null) {
            sensorDetector.stop();
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Restores the identifiers saved in onSaveInstanceState. url is read by setupWebView in
        // the following onResume, so the restored page is reloaded.
        indexNo = savedInstanceState.getString("indexNo");
        frameType = savedInstanceState.getString("frameType");
        courseCd = savedInstanceState.getString("courseCd");
        progressNo = savedInstanceState.getString("progressNo");
        currentFrame = savedInstanceState.getString("currentFrame");
        totalFrame = savedInstanceState.getString("totalFrame");
        takeCourseSeq = savedInstanceState.getString("takeCourseSeq");
        lastViewSec = savedInstanceState.getString("lastViewSec");
        chapterNo = savedInstanceState.getString("chapterNo");
        url = savedInstanceState.getString("url");

        // FloatingViewService is stopped whenever the activity comes back from saved state.
        stopService(new Intent(this, FloatingViewService.class));
    }

    @Override
    public void onResume() {
        super.onResume();

        // Builds the WebView on the first resume only. The script call below needs the WebView to
        // exist.
        setupWebView();

        webView.loadUrl("javascript:SetFlagSaveModuleStudySecMobile(true);");

        if (sensorDetector != null) {
            sensorDetector.start();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("indexNo", indexNo);
        outState.putString("frameType", frameType);
        outState.putString("courseCd", courseCd);
        outState.putString("progressNo", progressNo);
        outState.putString("currentFrame", currentFrame);
        outState.putString("totalFrame", totalFrame);
        outState.putString("takeCourseSeq", takeCourseSeq);
        outState.putString("lastViewSec", lastViewSec);
        outState.putString("chapterNo", chapterNo);

        // Uses the WebView's current URL rather than the first one loaded, so recreation returns
        // to the page the user was on.
        url = webView.getUrl();

        outState.putString("url", url);

        super.onSaveInstanceState(outState);
    }
}
