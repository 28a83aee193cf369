/*
 * Uploads a file and reports the server's answer to a named JavaScript function. The constructor
 * stores a type string, the callback name and a request URI whose query string supplies the upload
 * parameters. upload then picks one branch by case-insensitive substring match on the type, and
 * only the first match runs. The order is the movie branch (uploadMovie), plain "trans",
 * "commonfilev2", "image" and "ftp". The movie branch hands the file to TourUploadFile and
 * finishes through UploadDoneHandler. The last three send through the HNApiCallMgr obtained in the
 * constructor, with this object as the HNCallback. Both paths end in invokeJsCallback, which
 * builds a javascript: call for completeListener. Manager-upload failures also send a warning log
 * built from params.
 */
package kr.co.CysaZo.Lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.widget.Toast;

import fensaza.SharedPreference.ConfigPreference;
import fensaza.domain.DomainAddress;
import fensaza.exception.ToToastException;
import fensaza.log.LogSendManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.CysaZo.Base.BaseActivity;
import kr.co.CysaZo.Lib.fileupload.AttachFileInfo;
import kr.co.CysaZo.Lib.fileupload.TourUploadFile;
import kr.co.CysaZo.Lib.fileupload.UploadProgressDialog;
import kr.co.CysaZo.R;
import kr.co.fensaza.hnmobileframework.network.HNApiCallMgr;
import kr.co.fensaza.hnmobileframework.network.HNCallback;
import kr.co.fensaza.hnmobileframework.network.HNProgressListener;
import kr.co.fensaza.mlccustom.pref.LoginPreference;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadManager implements HNCallback {
    public Activity activity;
    public String type;
    /**
     * Name of the JavaScript function that invokeJsCallback calls; if it is empty or null, no call
     * is made.
     */
    public String callbackName;
    /**
     * Source of the query parameters used by the movie branch and by buildQueryParams. The uri
     * argument of upload is used only to build the AttachFileInfo.
     */
    public Uri uri;

    /**
     * Set by each manager-upload branch right after its request, holding the host, parameter text
     * and file path. executeFail adds errorMessage to it before sending the warning log.
     */
    public Map<String, String> params;

    public TourUploadFile tourUploadFile;

    /**
     * The handlers null this after dismissing it, so later completions skip the dismiss.
     */
    public UploadProgressDialog progressDialog;
    public HNApiCallMgr apiCallMgr;

    /**
     * Installed on the manager only in the commonfilev2 and ftp branches; the image branch sets
     * its own listener that drives progressDialog.
     */
    public HNProgressListener progressListener;
    public IOnCompleteUploadListener completeListener;

    public interface IOnCompleteUploadListener {
        void callJsCallback(String script);
    }

    /**
     * Receives the movie upload's outcome and holds its own reference to the dialog it was created
     * with, separate from the outer field.
     */
    public class UploadDoneHandler implements TourUploadFile.UploadDoneListener {
        public UploadProgressDialog progressDialog;

        public UploadDoneHandler(UploadProgressDialog progressDialog) {
            this.progressDialog = progressDialog;
        }

        @Override
        public void onUploadDone(JSONObject json) {
            if(progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            // A null json still dismisses the dialog but sends nothing to JavaScript.
            if(json != null) {
                log("response : " +json.toString());
                log("response file info : " +params);
                invokeJsCallback(json.toString());
            }

        }

        @Override
        public void onUploadCancel() {
            // Only the reference is cleared here; the yes button of the cancel prompt in upload is
            // what dismisses the dialog.
            showCancelDialog();
            progressDialog = null;
        }

        @Override
        public void onUploadFail(int code, String msg) {
            if(progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity, android.R.style.Theme_Material_Light_Dialog_Alert));

            // CODE_BIG_SIZE selects the size message; every other code falls back to the generic
            // upload error, and msg is not shown.
            if(code == TourUploadFile.CODE_BIG_SIZE)
                builder.setMessage(R.string.tour_error_big_file);
            else
                builder.setMessage(R.string.tour_error_upload);
            
            builder.setPositiveButton("확인", null);
            builder.show();
        }
    }

    public UploadManager(Activity activity, String type, String callback, Uri uri) {
        this.activity = activity;
        this.type = type;
        this.callbackName = callback;
        this.uri = uri;

        // Host, cookie and progress listener are set on this manager right before each request
        // rather than here.
        apiCallMgr = HNApiCallMgr.getInstance(activity.getApplicationContext());
    }

    public void setProgressListener(HNProgressListener listener) {
        progressListener = listener;
    }

    public void upload(Uri uri, String hostURL, IOnCompleteUploadListener completeListener) {

        this.completeListener = completeListener;

        Log.d("UPLOAD", "type : " + type);

        AttachFileInfo info = null;
        try {
            // A ToToastException aborts the whole upload with its message as a toast, before any
            // branch runs.
            info = new AttachFileInfo(activity, uri);
        } catch (ToToastException e) {
            e.printStackTrace();
            Toast.makeText(activity, e.getMessage(), Toast.LENGTH_SHORT).show();
            return;
        }
        String fileAbsolutePath = info.getFileAbsolutePath();

        LoginPreference pref = new LoginPreference(activity);
        // The movie branch does not use this cookie.
        String cookie = pref.getCookie();

        // Checked before the plain "trans" test because this type string also contains "trans";
        // reversing the two would route movie uploads to the unsupported message.
        if(type.toLowerCase().contains("aws_trans")) {

            File file = new File(fileAbsolutePath);
            // File.length() returns 0 for a missing file, which passes the limit below. The limit
            // 1073741824 is 2^30 bytes, so a file of exactly that size fails the >= test while one
            // of 1073741823 bytes is accepted.
            long fileSize = file.length();

            // 1GB 이상은 업로드 불가
            if(fileSize >= 1073741824L) {
                Toast.makeText(activity, R.string.toast_cannot_upload_big_file, Toast.LENGTH_SHORT).show();
                return;
            }

            tourUploadFile = new TourUploadFile(activity, info);
            tourUploadFile.setBaseHost((hostURL));
            tourUploadFile.setOriginalUri(this.uri);

            // Cancelling asks for confirmation while the upload is paused. Yes cancels and
            // dismisses; no, or backing out of the prompt, resumes.
            progressDialog = new UploadProgressDialog(activity, new UploadProgressDialog.ProgressListener() {
                @Override
                public void onClickCancel() {
                    AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity, android.R.style.Theme_Material_Light_Dialog_Alert));
                    builder.setMessage(R.string.tour_popup_ask_cancel_upload);
                    builder.setPositiveButton(R.string.tour_popup_yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            tourUploadFile.cancelUpload();
                            progressDialog.dismiss();
                        }
                    });
                    builder.setNegativeButton(R.string.tour_popup_no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            tourUploadFile.resumeUpload();
                        }
                    });
                    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            tourUploadFile.resumeUpload();
                        }
                    });
                    builder.show();
                    tourUploadFile.pauseUpload();
                }
            });
            progressDialog.setSize(info.getFileSizeString());
            progressDialog.setDescription("파일전송중");
            progressDialog.show();

            tourUploadFile.setProgressListener(new HNProgressListener() {
                @Override
                public void onProgress(long sentBytes, int ratio) {
                    // The ratio goes straight to the dialog and sentBytes is ignored.
                    progressDialog.progress(ratio);
                }
            });

            // Course code and sub-path come from this.uri's source and subRemotePath parameters,
            // and the site code is the configured client id.
            String courseCode = this.uri.getQueryParameter("source");
            String subPath = this.uri.getQueryParameter("subRemotePath");
            ConfigPreference configPref = new ConfigPreference(activity);
            String siteCode = configPref.getClientId();

            // The handler gets this dialog instance, so it can dismiss that dialog even if the
            // field is replaced by a later upload.
            tourUploadFile.uploadMovie(siteCode, courseCode, subPath, new UploadDoneHandler(progressDialog));

        } else if(type.toLowerCase().contains("trans")) {
            // Any other type containing "trans" is refused with a toast, and no request is made.
            Toast.makeText(activity, "지원하지 않는 형식입니다.", Toast.LENGTH_SHORT).show();
        } else if(type.toLowerCase().contains("commonfilev2")) {

            // Matching is a plain suffix test without the dot, and non-image files go through
            // untouched. After a match the path points to temp.jpg, which no later entry matches,
            // so an image is re-encoded at most once.
            String[] fileTypes = new String[]{"jpg", "jpeg", "gif", "bmp", "png"};
            for(String fileType : fileTypes) {
                if(fileAbsolutePath.toLowerCase().endsWith(fileType)) {
                    Bitmap bm = FileUtil.decodeSampledBitmapFromResource(fileAbsolutePath, 960); // 960 픽셀로 가져오기.

                    try {
                        // If reading the orientation fails, the unrotated bitmap is kept.
                        bm = FileUtil.modifyOrientation(bm, fileAbsolutePath);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    bm = FileUtil.getMaxFixSize960Bitmap(bm);

                    File cacheDir = activity.getApplicationContext().getCacheDir();
                    // Every upload reuses one fixed cache name. Deleting the old file first lets
                    // createNewFile start a fresh one.
                    File file = new File(cacheDir, "temp.jpg");

                    if(file.exists()) {
                        file.delete();
                    }
                    try {
                        file.createNewFile();
                        FileOutputStream fo = new FileOutputStream(file);

                        fo.write(FileUtil.getResizeBitmapQuality(bm, 400));
                        fo.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // The upload sends the re-encoded copy, and params records this path rather
                    // than the original.
                    fileAbsolutePath = file.getAbsolutePath();
                }
            }

            // The activity's own progress indicator is used only when the activity implements
            // HNProgressListener; executeSuccess and executeFail hide it under the same test.
            if (activity instanceof HNProgressListener) {
                ((BaseActivity) activity).showProgress();
            }

            apiCallMgr.setProgressListener(progressListener);
            apiCallMgr.setHostUrl(hostURL);
            apiCallMgr.setCookie(cookie);

            // Copy of the filtered query parameters; its toString is stored in params for failure
            // logging.
            HashMap param = new HashMap<>(buildQueryParams());
            apiCallMgr.reqFileUploadCommonV2(fileAbsolutePath, param, this);

            // Rebuilt after the request is issued, replacing the values of any earlier upload.
            params = new HashMap<>();
            params.put("host", hostURL + "/Common/FileUploadV2");
            params.put("param", param.toString());
            params.put("file", fileAbsolutePath);

        } else if(type.toLowerCase().contains("image")) {
            // Same confirmation flow as the movie branch, but on the manager. It pauses while
            // asking; yes cancels all its calls, closes this dialog and shows the cancelled
            // notice; no, or backing out, resumes.
            progressDialog = new UploadProgressDialog(activity, new UploadProgressDialog.ProgressListener() {
                @Override
                public void onClickCancel() {
                    AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity, android.R.style.Theme_Material_Light_Dialog_Alert));
                    builder.setMessage(R.string.tour_popup_ask_cancel_upload);
                    builder.setPositiveButton(R.string.tour_popup_yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            apiCallMgr.apiCancelAll();
                            progressDialog.dismiss();
                            showCancelDialog();
                        }
                    });
                    builder.setNegativeButton(R.string.tour_popup_no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            apiCallMgr.resume();
                        }
                    });
                    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            apiCallMgr.resume();
                        }
                    });
                    builder.show();
                    apiCallMgr.pause();
                }
            });
            progressDialog.setSize(info.getFileSizeString());
            progressDialog.setDescription("파일전송중");
            progressDialog.show();

            // Replaces any listener set earlier, so progressListener has no effect on image
            // uploads.
            apiCallMgr.setProgressListener(new HNProgressListener() {
                @Override
                public void onProgress(long sentBytes, int ratio) {
                    progressDialog.progress(ratio);
                }
            });
            apiCallMgr.setHostUrl(hostURL);
            apiCallMgr.setCookie(cookie);

            HashMap param = new HashMap<>(buildQueryParams());
            apiCallMgr.reqFileUploadTelerik(fileAbsolutePath, param, this);

            params = new HashMap<>();
            params.put("host", hostURL + "/Common/TelerikUpload");
            params.put("param", param.toString());
            params.put("file", fileAbsolutePath);
        } else if(type.toLowerCase().contains("ftp")){

            if (activity instanceof HNProgressListener) {
                ((BaseActivity) activity).showProgress();
            }
            apiCallMgr.setProgressListener(progressListener);
            // This branch ignores hostURL and always targets a fixed host and origin, and params
            // records the same fixed host.
            apiCallMgr.setHostUrl("https://edumanager.service.example");
            apiCallMgr.setCookie(cookie);
            apiCallMgr.setOrigin("service.example");

            HashMap param = new HashMap<>(buildQueryParams());
            apiCallMgr.reqFileUploadFtp(fileAbsolutePath, param, this);

            params = new HashMap<>();
            params.put("host", "https://edumanager.service.example" + "/FTPFileUpload.ashx");
            params.put("param", param.toString());
            params.put("file", fileAbsolutePath);
        }
    }

    @Override
    public void executeSuccess(HashMap<String, Object> map) {
        if (activity instanceof HNProgressListener) {
            ((BaseActivity) activity).hideProgress();
        }
        if(progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        // The "result" entry holds the server's reply text.
        String response = map.get("result").toString();
        if(response != null) {
            log("response : " + response);
            log("response file info : " + params);

            try {
                // Adds a file_nm copy of fileName, so {"fileName":"a.jpg"} becomes
                // {"fileName":"a.jpg","file_nm":"a.jpg"}. If the reply is not JSON or lacks
                // fileName, the exception is printed and the reply is passed on unchanged.
                JSONObject json = new JSONObject(response);
                json.put("file_nm", json.getString("fileName"));
                response = json.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            invokeJsCallback(response);
        }
    }

    @Override
    public void executeFail(HashMap<String, Object> map) {
        if (activity instanceof HNProgressListener) {
            ((BaseActivity) activity).hideProgress();
        }
        if(progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        // The map's "result" entry appears in the toast, while its "error" entry goes into the
        // log.
        Toast.makeText(activity, "업로드에 실패했습니다.\n" + map.get("result"), Toast.LENGTH_SHORT).show();

        params.put("errorMessage", map.get("error").toString());

        // ftp uploads log under their own event name; every other manager upload uses the generic
        // one.
        if(type.toLowerCase().contains("ftp") == true) {
            LogSendManager.sendLog(activity, "_WARN_", "FTP_업로드_실패", "B2B_API_WarnFtpUploadFailed", params);
        } else {
            LogSendManager.sendLog(activity, "_WARN_", "파일업로드_실패", "B2B_API_WarnUploadFailed", params);
        }
    }

    public final void invokeJsCallback(String response) {
        if(!TextUtils.isEmpty(callbackName)) {
            // 자바스크립트 문자열 리터럴 안에 들어가므로 역슬래시와 작은따옴표를 이스케이프
            String safeType = type.replace("\\", "\\\\").replace("'", "\\'");
            // Backslashes are doubled before quotes are escaped, because the reverse order would
            // also double the backslash added for each quote. For callback cb and type image, a
            // reply it's becomes it\'s, giving javascript:cb('image', 'it\'s');.
            String safeResponse = response.replace("\\", "\\\\").replace("'", "\\'");
            String callUrl = String.format("javascript:%s('%s', '%s');", callbackName, safeType, safeResponse);

                log(callUrl);

                // Without a completeListener the script is built and logged but never run, and no
                // debug log is sent.
                if (completeListener != null) {
                    completeListener.callJsCallback(callUrl);

                    Log.d("UploadJS", callUrl);

                    Map<String, String> param = new HashMap<>();
                    param.put("callUrl", callUrl);
                    LogSendManager.sendLog(activity, "_DEBUG_", "업로드콜백호출", "B2B_JAVASCRIPT_CallUploadCallback", param);
                }
        }
    }

    /**
     * Drops every query name starting with type, fileType or callback, so prefix matching also
     * drops names such as types. For example, ?type=image&callback=cb&source=A gives {source=A}.
     * For a repeated name only its first value is kept.
     */
    public final Map<String, String> buildQueryParams(){
        Map<String, String> param = new HashMap<>();
        String key;
        String value;
        List<String> keys = new ArrayList<>(uri.getQueryParameterNames());
        for(int i=0; i<keys.size(); i++) {
            key = keys.get(i);
            value = uri.getQueryParameter(key);
            //파라미터에서 type, callback, fileType 제외
            if(key.startsWith("type") || key.startsWith("fileType") || key.startsWith("callback"))
                continue;

            param.put(key, value);
        }
        return param;
    }

    public final void showCancelDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity, android.R.style.Theme_Material_Light_Dialog_Alert));
        builder.setMessage(R.string.tour_popup_canceled_upload);
        builder.setPositiveButton("확인", null);
        builder.show();
    }

    public final void log(String msg) {
        // Debug output is written only when the app is not pointed at the real server.
        if(DomainAddress.isRealServer() == false) {
            Log.d("UPLOAD", msg);
        }
    }
}
