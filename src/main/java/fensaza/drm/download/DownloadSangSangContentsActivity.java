/*
 * Lists the downloaded lessons of one course kept in the local SQLite database, shows how long the
 * study period has left, and lets the user play, sync or delete each lesson. onCreate reads
 * goodsId, an optional contentsSeq and a quick_study flag from the intent, loads the course row
 * and, with quick_study, starts playback at once; onResume rebuilds the list through Refresh and
 * watches the network. Playback goes through playContent. When online it requests play info and
 * calls startPlayer from PlayInfoCallback; when offline it copies the stored row into studyModel
 * and calls startPlayer directly. startPlayer launches either the floating player service or the
 * full-screen player activity, and studyModel, studyPeriodValid and progressDialog carry state
 * between these steps.
 */
package fensaza.drm.download;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import fensaza.SharedPreference.PlayerPreference;
import fensaza.activities.BaseActivity;
import fensaza.custom.CompanyCustomAction;
import fensaza.data.SQLiteManager;
import fensaza.drm.models.StudySangSangModel;
import fensaza.drm.models.TakeSangSangModel;
import fensaza.library.BundleUtility;
import fensaza.library.NetworkUtility;
import fensaza.library.SyncUtility;
import fensaza.library.Utilities;
import fensaza.library.hunetplayer.R;
import fensaza.log.LogSendManager;
import fensaza.net.Network;
import fensaza.player.floating.FloatingUtility;
import fensaza.player.model.jsons.ResultImagineListMap;
import fensaza.player.stwplayer.FensazaStwPlayerActivity;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kr.co.fensaza.hnmobileframework.ui.FloatingViewService;
import kr.co.fensaza.mlccustom.pref.LoginPreference;
import kr.co.fensaza.network.Call;
import kr.co.fensaza.network.Callback;
import kr.co.fensaza.network.JsonResponse;
import kr.co.fensaza.network.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives back-button clicks through View.OnClickListener and per-row play, sync and remove
 * events from each CourseIndexLayout through ICourseIndexEventListener.
 */
public class DownloadSangSangContentsActivity extends BaseActivity implements View.OnClickListener, ICourseIndexEventListener {
    public ImageButton preButton;

    public LinearLayout courseIndexList;
    public TextView titleText;
    public TextView descriptionText;

    /**
     * Null means no progress dialog is showing; ShowDialog returns early while this is non-null,
     * so only one dialog exists at a time.
     */
    public ProgressDialog progressDialog = null;
    public String goodsId;
    /**
     * Zero lists every downloaded lesson of the course; any other value restricts the list to the
     * lesson with that contents_seq.
     */
    public int contentsSeq = 0;
    /**
     * Loaded once in onCreate; Refresh takes the header title and end date from it on every
     * resume, so later changes to the stored course row do not reach the header.
     */
    public TakeSangSangModel takeModel;

    public Activity activity;
    public NetworkUtility networkUtil;

    /**
     * The lesson handed to the player; replaced by PlayInfoCallback, field-copied on the offline
     * path, or set by Refresh to the lesson that matches contentsSeq.
     */
    public StudySangSangModel studyModel;
    public SQLiteManager dbManager;

    /**
     * Set by startPlayer and cleared on the next onResume.
     */
    public boolean playerLaunched = false;
    /**
     * Refresh only ever sets this to false, and playContent refuses to play while it is false.
     */
    public boolean studyPeriodValid = true;
    /**
     * End date of the course row re-read in Refresh, or empty when no row exists; playContent adds
     * it to its diagnostic info.
     */
    public String studyEndDate = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.library_download_course_index_activity);
        LoginPreference loginPref = new LoginPreference(this);

        // For these package names the title bar takes its color from the login preference, which
        // Color.parseColor must be able to parse; other packages use the default coloring.
        if(getPackageName().contains("Mstandard") || getPackageName().contains("Bestedu") || getPackageName().contains("Hrdflex")){
            Utilities.changeTitlebarColor(this, R.id.download_course_index_fl, R.id.header_text_color, Color.parseColor(loginPref.getBgColor()));
        }else{
            Utilities.changeTitlebarColor(this, R.id.download_course_index_fl, R.id.header_text_color);
        }

        preButton = (ImageButton) findViewById(R.id.btnPre);
        courseIndexList = (LinearLayout) findViewById(R.id.llCourseIndexList);
        titleText = (TextView) findViewById(R.id.tvCourseTitle);
        descriptionText = (TextView) findViewById(R.id.tvCourseDescription);

        dbManager = new SQLiteManager(this);
        studyModel = new StudySangSangModel();

        preButton.setOnClickListener(this);

        // Course Id
        Bundle bundle = getIntent().getExtras();
        // When true, onCreate skips the list and plays the selected lesson straight away.
        boolean quick_study = false;
        if (bundle != null) {
            goodsId = BundleUtility.getValue(bundle, "goodsId", "");
            quick_study = BundleUtility.getValue(bundle, "quick_study", false);

            // contentsSeq is read only when the key is present, so it stays 0 otherwise and every
            // lesson is shown.
            if (bundle.containsKey("contentsSeq")) {
                contentsSeq = BundleUtility.getValue(bundle, "contentsSeq", 0);
            }
        }

        takeModel = this.dbManager.GetDownTakeSangSangData(goodsId);
        activity = this;
        //Data
        networkUtil = new NetworkUtility(this);

        // Plays the lesson found by goodsId and contentsSeq. It runs before the first Refresh, so
        // studyPeriodValid still has its initial value here.
        if (quick_study)
            playContent(dbManager.GetDownTakeSangSangData(goodsId), dbManager.GetDownStudySangSangData(goodsId, contentsSeq));

    }

    @Override
    public void onResume() {
        super.onResume();
        // 네트워크 감지 이벤트 핸들링 설정.
        networkUtil.setNetworkChangeEventListener(new NetworkUtility.NetworkChangeEventListener() {
            @Override
            public void onChangeNetworkStatus(Network.STATUS beforeStatus, Network.STATUS curStatus) {
                // Sync runs only on the transition out of OFFLINE (reconnecting), not on reports
                // while connected.
                if (curStatus != Network.STATUS.OFFLINE && beforeStatus == Network.STATUS.OFFLINE) {
                    SyncUtility util = SyncUtility.get(activity);
                    util.setMessage("오프라인에서 학습한 내역이 반영 되었습니다.", "동기화가 실패 하였습니다.\n잠시 후 다시 시도해 주세요.");
                    util.syncImagine(true, false);
                }
            }
        });
        // Paired with stopMonitoring in onPause, so the reconnect sync only fires while this
        // screen is in the foreground.
        networkUtil.startMonitoring();

        // Runs on every resume, so returning from the player or from settings redraws the list
        // with the current download rows.
        Refresh();

        if (playerLaunched) {
            playerLaunched = false;
        }
    }

    @Override
    public void onPause() {
        networkUtil.stopMonitoring();
        super.onPause();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnPre) {
            exitScreen();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // exitScreen already finishes the activity, and the key event is still passed on
                // to super afterwards.
                exitScreen();
                break;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Redraws the header and the lesson rows from the database and updates studyPeriodValid. It
     * finishes the screen when no lesson rows remain.
     */
    public final void Refresh() {
        titleText.setText(takeModel.goods_nm);

        long days = getRemainingDays(takeModel.study_end_date);
        // A negative day count shows the red period-ended marker; otherwise the remaining days are
        // shown. An end date of tomorrow shows 1 day left, and today shows 0 days left rather than
        // ended.
        String remains_study = String.format("&middot; 학습기간 : %s까지&nbsp;%s", takeModel.study_end_date, days < 0 ? "<font color=#ee0000>(학습 기간 종료)</font>" : "<font color=#b37e4d>(" + days + "일 남음)</font>");
        descriptionText.setText(Html.fromHtml(remains_study));

        // Removes rows from the last to the first and detaches each listener first, so a removed
        // row can no longer call back into this activity.
        int childIndex = courseIndexList.getChildCount() - 1;
        while (childIndex >= 0) {
            ((CourseIndexLayout) courseIndexList.getChildAt(childIndex)).SetEventListener(null);
            courseIndexList.removeViewAt(childIndex);
            childIndex--;
        }

        TakeSangSangModel current = dbManager.GetDownTakeSangSangData(goodsId);
        String now = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        studyEndDate = (current == null) ? "" : current.study_end_date;
        // yyyy-MM-dd strings sort as text in date order, so the period counts as over only when
        // today sorts after the end date. The end date itself is still valid, and an empty end
        // date always invalidates the period.
        if ("".equals(studyEndDate) || now.compareTo(current.study_end_date) > 0) studyPeriodValid = false;

        ArrayList<StudySangSangModel> list = dbManager.GetDownloadCompletedStudySangSangDataList(goodsId);
        int size = list.size();

        // When external memory is unavailable, rows whose external_memory is "2" are dropped. The
        // i-- step re-checks the index that the next element has shifted into after a removal.
        if (!Utilities.getExternalMemoryCheck(getApplicationContext())) {
            if(list.size() > 0){
                int tempCount = list.size();
                for (int i = 0; i <= tempCount - 1; i++) {
                    if (TextUtils.equals(list.get(i).external_memory, "2")) {
                        list.remove(i);
                        tempCount = tempCount - 1;
                        i--;
                    }
                }
                size = list.size();
            }
        }

        for (int i = 0; i < size; i++) {
            CourseIndexLayout item = new CourseIndexLayout(this);
            StudySangSangModel model = list.get(i);

            // Only rows with download_complete equal to "Y" become visible rows, and when
            // contentsSeq is set only the matching row is added and also becomes studyModel.
            if (TextUtils.equals(model.download_complete, "Y")) {    // 다운로드 완료된것만 추가.
                item.index.setVisibility(View.GONE);
                item.SetDownSangSangInfo(model);
                item.SetEventListener(this);
                if (this.contentsSeq == 0) {
                    courseIndexList.addView(item);
                } else if (this.contentsSeq == model.contents_seq) {
                    courseIndexList.addView(item);

                    studyModel = model;
                }
            }
        }

        // size counts the rows left after the external-memory filter but before the download and
        // contentsSeq checks, so the screen closes only when no rows remain at all, not when none
        // were shown.
        if (size == 0) {
            Toast.makeText(this, "차시 목록이 존재하지 않습니다.", Toast.LENGTH_LONG).show();
            exitScreen();
        }
    }

    @Override
    public void OnClickPlay(final CourseIndexLayout layout) {
        // The course row is reloaded from the database here rather than taken from takeModel.
        TakeSangSangModel course = dbManager.GetDownTakeSangSangData( goodsId );
        playContent(course, layout.GetDownStudySangSangModel());
    }

    @Override
    public void OnClickSync(CourseIndexLayout layout) {
        // The selected lesson is used only for the dialog text; the sync call after confirmation
        // receives no lesson argument.
        final StudySangSangModel selected = layout.GetDownStudySangSangModel();

        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Material_Light_Dialog_Alert));
        builder.setTitle(R.string.message_sync);
        builder.setMessage(String.format("%s\n" + getString(R.string.message_ask_sync_start), selected.contents_nm));
        builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SyncUtility util = SyncUtility.get(activity);
                util.setMessage(getString(R.string.message_sync_success), getString(R.string.message_sync_fail));
                // Uses syncImagine(true, true), while the reconnect sync in onResume uses (true,
                // false).
                util.syncImagine(true, true);
            }
        });
        builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    @Override
    public void OnClickRemove(CourseIndexLayout layout) {
        final StudySangSangModel selected = layout.GetDownStudySangSangModel();

        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Material_Light_Dialog_Alert));
        builder.setTitle("삭제 확인");
        builder.setMessage(String.format("%s\n동영상을 삭제 하시겠습니까?", selected.contents_nm));
        builder.setPositiveButton("삭제", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Exception fileEx = null;
                try {
                    // A failure while deleting the file is only recorded; the database row is
                    // still removed below and a warning log is sent.
                    File file = new File(selected.full_path);
                    if (file.exists()) file.delete();
                } catch (Exception e) {
                    fileEx = e;
                    e.printStackTrace();
                }

                dbManager.DeleteDownStudySangSangData(selected.goods_id, selected.contents_seq, selected.external_memory);

                // Remaining lessons are counted by se_goods_id, while the row deletion above keyed
                // on goods_id, contents_seq and external_memory.
                int studyCount = dbManager.GetDownStudySangSangDataCount(selected.se_goods_id);

                Toast.makeText(DownloadSangSangContentsActivity.this, "삭제가 완료 되었습니다.", Toast.LENGTH_LONG).show();

                Map<String, String> mData = new HashMap<>();
                mData.put("fileInfo", selected.toString());
                mData.put("remainFCount", String.valueOf(studyCount));

                if (fileEx != null) {
                    LogSendManager.sendLog(DownloadSangSangContentsActivity.this, "_WARN_", "다운로드_비정형_파일삭제", "B2B_DELETE_DelDownFileImagine", fileEx);
                }
                // With lessons left the list is redrawn; after the last one is removed the course
                // row is deleted too and the screen closes.
                if (studyCount > 0) {
                    Refresh();
                } else {
                    dbManager.DeleteDownTakeSangSangData(selected.se_goods_id);
                    exitScreen();
                }
            }
        });
        builder.setNegativeButton("취소", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 해당 버튼을 클릭했을 때
            }
        });
        builder.show();
    }

    public final void exitScreen() {
        finish();
    }

    // Days left until the given yyyy-MM-dd date; 0 when the format does not match.
    public final long getRemainingDays(String date) {
        String[] parts = date.split("-");
        if (parts.length != 3) {
            return 0L;
        }
        int year = Integer.parseInt(parts[0]);
        // Calendar months are zero-based, so a month part of "03" becomes 2.
        int month = Integer.parseInt(parts[1]) - 1;
        int day = Integer.parseInt(parts[2]);
        Calendar today = Calendar.getInstance();
        Calendar endDay = (Calendar) today.clone();
        // endDay keeps today's time of day, so the difference is a whole number of days and
        // division truncates toward zero. With an end date of tomorrow the result is 1, today
        // gives 0 and yesterday gives -1. Non-numeric parts throw NumberFormatException.
        endDay.set(year, month, day);
        return (endDay.getTime().getTime() - today.getTime().getTime()) / 86400000L;
    }

    public void ShowDialog(Context context, String message, boolean cancelable) {
        if (progressDialog != null) {
            return;
        }
        progressDialog = new ProgressDialog(new ContextThemeWrapper(context, android.R.style.Theme_Material_Light_Dialog_Alert));
        // An empty message falls back to the generic loading string.
        progressDialog.setMessage("".equals(message) ? context.getString(R.string.message_loading) : message);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(cancelable);
        progressDialog.show();
    }

    public void HideDialog() {
        if (progressDialog != null) {
            // progressDialog is cleared only after dismiss returns normally. If dismiss throws,
            // the field stays set and later ShowDialog calls return without showing anything.
            try {
                progressDialog.dismiss();
                progressDialog = null;
            } catch (Exception e) {
            }
        }
    }

    public ObjectMapper getJsonMapper() {
        // A new mapper is built on each call; unknown JSON properties are ignored, so extra server
        // fields do not make parsing fail.
        ObjectMapper mapper = new ObjectMapper();
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        return mapper;
    }

    /**
     * Checks in order that the study period is valid and the local file exists, showing a toast
     * and returning on either failure, then takes the online or offline path to startPlayer.
     */
    public final void playContent(TakeSangSangModel course, StudySangSangModel studyContent) {
        Map<String, String> info = new HashMap<>();
        info.put("studySangSangInfo", studyContent.toString());
        if (!studyPeriodValid) {
            info.put("reason", "studyPeriod");
            info.put("studyEndDate", course.study_end_date);
            info.put("studyDate", studyEndDate);
            Toast.makeText(DownloadSangSangContentsActivity.this, "학습 기간이 종료되어 학습을 할 수 없습니다. 삭제 후 다시 다운 받아주세요.", Toast.LENGTH_LONG).show();
            return;
        }
        String filePath = studyContent.full_path;
        if (!new File(filePath).exists()) {
            info.put("reason", "fileNotFound");
            info.put("takeCourseInfo", course.toString());
            Toast.makeText(DownloadSangSangContentsActivity.this, "파일이 존재 하지 않습니다. 확인 후 다시 시도해 주세요.", Toast.LENGTH_LONG).show();
            return;
        }
        // The online path sends the lesson identifiers to the play-info endpoint; company_seq,
        // contract_no and contents_seq are formatted with %d, so they must be integers. The
        // cancelable dialog stays up until PlayInfoCallback or startPlayer hides it.
        if (new Network(activity).isConnect()) {

            String request = String.format("https://api.player.example/api/Sync/PlayImagineInfo?user_id=%s&company_seq=%d&contract_no=%d&contents_seq=%d&goods_id=%s&se_goods_id=%s",
                    studyContent.user_id, studyContent.company_seq, studyContent.contract_no, studyContent.contents_seq, studyContent.goods_id, studyContent.se_goods_id);

            ShowDialog(activity, activity.getString(R.string.player_msg_request_info), true);
            Call call = new Call(request);
            call.call(new PlayInfoCallback(studyContent, filePath));

        } else {
            // Fields are copied into the existing studyModel instead of replacing it, so every
            // field startPlayer reads is listed here.
            studyModel.user_id = studyContent.user_id;
            studyModel.goods_id = studyContent.goods_id;
            studyModel.company_seq = studyContent.company_seq;
            studyModel.contents_seq = studyContent.contents_seq;
            studyModel.contract_no = studyContent.contract_no;
            studyModel.contents_nm = studyContent.contents_nm;
            studyModel.last_view_sec = studyContent.last_view_sec;
            studyModel.view_sec = studyContent.view_sec;
            studyModel.view_sec_mobile = studyContent.view_sec_mobile;
            studyModel.se_goods_id = studyContent.se_goods_id;
            studyModel.max_view_sec = studyContent.max_view_sec;
            studyModel.view_no = studyContent.view_no;
            studyModel.contents_view_sec = studyContent.contents_view_sec;
            studyModel.full_path = studyContent.full_path;
            studyModel.external_memory = studyContent.external_memory;
            studyModel.pass_yn = studyContent.pass_yn;
            studyModel.vertical_use_yn = studyContent.vertical_use_yn;
            studyModel.drm_type = studyContent.drm_type;
            studyModel.download_complete = studyContent.download_complete;
            studyModel.contents_pass_yn = studyContent.contents_pass_yn;
            studyModel.lgcare_player_alert = studyContent.lgcare_player_alert;

            // This dialog cannot be cancelled, and startPlayer(null) means the player JSON starts
            // empty instead of from a server response.
            ShowDialog(DownloadSangSangContentsActivity.this, "정보 구성중입니다.\n잠시만 기다려 주세요.", false);
            startPlayer(null);
        }
    }

    /**
     * Carries the requested lesson and its file path into the asynchronous play-info response, so
     * the reply is matched to the request even if studyModel has changed meanwhile.
     */
    public class PlayInfoCallback implements Callback {

        public StudySangSangModel requestModel;
        public String fullPath;

        public PlayInfoCallback(StudySangSangModel model, String filePath) {
            requestModel = model;
            fullPath = filePath;
        }

        @Override
        public void onResponse(Call call, int responseCode, Response response) {
            // A null or non-JSON response only hides the dialog and starts no player.
            if (response != null && response instanceof JsonResponse) {
                try {
                    ResultImagineListMap res = getJsonMapper().readValue(response.toString().getBytes(), ResultImagineListMap.class);
                    // Replaces studyModel with a model built from the server result and the
                    // requested lesson's keys and file path.
                    studyModel = dbManager.GetDownStudyImagineModel(res, requestModel.goods_id, requestModel.company_seq, requestModel.contents_seq, requestModel.se_goods_id, requestModel.contract_no, requestModel.user_id, fullPath);

                    // external_memory comes from the current storage setting, and the stored row
                    // with that value supplies download_complete and drm_type before the merged
                    // model is saved and played.
                    studyModel.external_memory = Utilities.getExternalMemorySettingValue(activity.getApplicationContext());
                    StudySangSangModel tempStudyModel = dbManager.GetDownStudySangSangData(requestModel.goods_id, requestModel.contents_seq, studyModel.external_memory);
                    studyModel.download_complete = tempStudyModel.download_complete;
                    studyModel.drm_type = tempStudyModel.drm_type;

                    dbManager.SetDownStudySangSangData(studyModel);
                    startPlayer(response.toString());

                } catch (IOException e) {
                    HideDialog();
                    e.printStackTrace();

                    Map<String, String> mData = new HashMap<>();
                    mData.put("url", call.getUrl());
                    mData.put("response", response.toString());
                    mData.put("errorCode", String.valueOf(responseCode));
                    LogSendManager.sendLog(DownloadSangSangContentsActivity.this,
                            "_WARN_", "플레이정보가져오기_실패",
                            "B2B_EXCEPTION_WarnConnException", e, mData);
                }
            } else {
                HideDialog();
            }
        }
    }

    /**
     * Every path reads studyModel, so callers must fill it first. The floating service is stopped
     * before any new player is started.
     */
    public void startPlayer(String json) {
        playerLaunched = true;
        HideDialog();

        Intent intent;
        Context context = DownloadSangSangContentsActivity.this;

        context.stopService(new Intent(context, FloatingViewService.class));

        PlayerPreference playerPreference = new PlayerPreference(context);

        JSONObject jsonStwObject = new JSONObject();
        try {
            jsonStwObject.put("goodsId", studyModel.goods_id);
            jsonStwObject.put("contentsSeq", studyModel.contents_seq);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONObject customJsonData = null;

        // Server JSON, when present, is the base object, and put overwrites any keys of the same
        // name with the local values below.
        try {
            if (TextUtils.isEmpty(json)) {
                customJsonData = new JSONObject();
            } else {
                customJsonData = new JSONObject(json);
            }
            customJsonData.put("playerType", "localSangSang");
            customJsonData.put("company_seq", studyModel.company_seq);
            customJsonData.put("contents_seq", studyModel.contents_seq);
            customJsonData.put("contract_no", studyModel.contract_no);
            customJsonData.put("goods_id", studyModel.goods_id);
            customJsonData.put("se_goods_id", studyModel.se_goods_id);
            customJsonData.put("external_memory", studyModel.external_memory);
            customJsonData.put("localFilePath", studyModel.full_path);
            customJsonData.put("drmType", studyModel.drm_type);
            customJsonData.put("vertical_use_yn", studyModel.vertical_use_yn);
            // alert_sec is added only when lgcare_player_alert equals "Y" ignoring case; the
            // full-screen branch applies the same rule.
            if (!TextUtils.isEmpty(studyModel.lgcare_player_alert) && "Y".equals(studyModel.lgcare_player_alert.toUpperCase()))
                customJsonData.put("alert_sec", CompanyCustomAction.getAlertSec(Integer.toString(studyModel.company_seq)));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The floating player is used when the preference enables it and the last player used was
        // not the full-screen one.
        if (playerPreference.isUseFloatingPlayer() && !playerPreference.getLastPlayer().equals("full_player")) {
            // On API 23 and above without overlay permission, only the settings screen opens and
            // no player starts, so the user has to press play again.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context)) {
                Intent settingsIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                startActivity(settingsIntent);
            } else {
                FloatingUtility.registerReceiver(context);
                int[] parms = Utilities.getFloatingViewSize(context, playerPreference.getFloatingPlayerWidthRate());
                // Records the floating player as the last used; the full-screen branch leaves this
                // preference unchanged.
                playerPreference.setLastPlayer("floating_player");
                intent = new Intent(context, FloatingViewService.class);
                intent.putExtra("playerPath", studyModel.full_path);
                intent.putExtra("lastViewSec", studyModel.last_view_sec);
                intent.putExtra("userId", studyModel.user_id);
                intent.putExtra("speedRate", playerPreference.getPlayrate());
                intent.putExtra("paramWidth", parms[0]);
                intent.putExtra("paramHeight", parms[1]);
                intent.putExtra("jsonData", customJsonData.toString());
                intent.putExtra("drmType", studyModel.drm_type);
                context.startService(intent);
            }
        } else {
            intent = new Intent(context, FensazaStwPlayerActivity.class);
            // REORDER_TO_FRONT brings an existing player activity forward instead of stacking a
            // second instance.
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtra("playerType", "localSangSang");
            intent.putExtra("userId", studyModel.user_id);
            intent.putExtra("goods_id", studyModel.goods_id);
            intent.putExtra("company_seq", studyModel.company_seq);
            intent.putExtra("contents_nm", studyModel.contents_nm);
            intent.putExtra("contents_seq", studyModel.contents_seq);
            intent.putExtra("contents_view_sec", studyModel.contents_view_sec);
            intent.putExtra("last_view_sec", studyModel.last_view_sec);
            intent.putExtra("view_sec", studyModel.view_sec);
            intent.putExtra("view_no", studyModel.view_no);
            intent.putExtra("view_sec_mobile", studyModel.view_sec_mobile);
            intent.putExtra("se_goods_id", studyModel.se_goods_id);
            intent.putExtra("contract_no", studyModel.contract_no);
            intent.putExtra("max_view_sec", studyModel.max_view_sec);
            intent.putExtra("pass_yn", studyModel.pass_yn);
            intent.putExtra("external_memory", studyModel.external_memory);
            intent.putExtra("localFilePath", studyModel.full_path);
            intent.putExtra("drmType", studyModel.drm_type);
            intent.putExtra("vertical_use_yn", studyModel.vertical_use_yn);
            intent.putExtra("contents_pass_yn", studyModel.contents_pass_yn);
            if (!TextUtils.isEmpty(studyModel.lgcare_player_alert) && "Y".equals(studyModel.lgcare_player_alert.toUpperCase()))
                intent.putExtra("alert_sec", CompanyCustomAction.getAlertSec(Integer.toString(studyModel.company_seq)));
            intent.putExtra("jsonString", customJsonData.toString());
            startActivity(intent);
        }
    }
}
