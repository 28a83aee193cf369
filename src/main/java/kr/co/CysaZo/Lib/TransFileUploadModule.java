/*
 * Uploads a video file in two requests. upload first posts the caller's parameters to a numbering
 * endpoint and keeps the returned conversion_seq and the raw response. startUpload then sends the
 * file under the key "file", with those parameters plus that number as syncno, and shows a
 * horizontal progress dialog. The completion callback receives the first response's JSON merged
 * with the caller's parameters. Failures are logged with resultMap, which records the target,
 * parameters and file path. setFileInfo must be called before upload, because startUpload reads
 * filePath.
 */
package kr.co.CysaZo.Lib;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.ContextThemeWrapper;
import android.widget.Toast;

import fensaza.log.LogSendManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kr.co.fensaza.network.Call;
import kr.co.fensaza.network.FileAction;
import kr.co.fensaza.network.FileInfo;
import kr.co.fensaza.network.JsonResponse;
import kr.co.fensaza.network.ListCallback;
import kr.co.fensaza.network.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class TransFileUploadModule implements ListCallback {
	
	public Context context;
	public String baseUrl;
	public String cookie;
	public ProgressDialog progressDialog;
	public Callback callback;
	public String filePath;
	public Map<String, String> params;
	/**
	 * Filled by startUpload and, on completion, given an errorMessage entry holding the result
	 * text; it is sent along with the warning log.
	 */
	public Map<String, String> resultMap = new HashMap<String, String>();
	
	public int syncNo;
	public String responseJson;
	
	public TransFileUploadModule(Context context, Callback callback, String baseUrl, String cookie) {
		this.context = context;
		this.callback = callback;
		this.baseUrl = baseUrl;
		this.cookie = cookie;
	}
	
	public TransFileUploadModule setFileInfo(String filePath) {
		this.filePath = filePath;
		return this;
	}
	
	public void upload(Map<String, String> params) {
		
		this.params = params;
		new Call(baseUrl + "/Common/TransactUploadNumber")
			.setMethod("POST")
			.setRequestType("application/x-www-form-urlencoded")
			.setParamMap(params)
			.setCookies(cookie)
			.call(new kr.co.fensaza.network.Callback() {
				@Override
				public void onResponse(Call call, int responseCode, Response response) {
					// A null or non-JSON response stops here with a toast showing the response
					// code, so startUpload never runs and the callback is never invoked.
					if(response != null && response instanceof JsonResponse) {
						JsonResponse jsonResponse = (JsonResponse) response;
						// Kept for startUpload, where it becomes the syncno form field.
						syncNo = jsonResponse.getInt("conversion_seq");
						responseJson = response.toString();
						startUpload();
					}else {
						Toast.makeText(context, "network error : " + responseCode, Toast.LENGTH_SHORT).show();
					}
				}
			});
		
	}
	
	public final void startUpload() {
		progressDialog = new ProgressDialog(new ContextThemeWrapper(context, android.R.style.Theme_Material_Light_Dialog_Alert));
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setTitle("파일 업로드");
		progressDialog.setMessage("파일 전송중");
		// Passed both to FileInfo and into resultMap's host entry.
		String host = "http://";
		FileAction fileAction;
		FileInfo fileInfo = new FileInfo(filePath, host);
		
		Map<String, String> paramMap = new HashMap<String, String>();
		if(params != null) {
			Set<String> keys = params.keySet();
			for(String key : keys) {
				fileInfo.addParam(key, params.get(key));
				paramMap.put(key, params.get(key));
			}
		}
		
		fileInfo.addParam("syncno", String.valueOf(syncNo));
		paramMap.put("syncno", String.valueOf(syncNo));
		
		fileInfo.setFileKey("file");
		// Declares the file part as MP4 video whatever the file's actual extension is.
		fileInfo.setRawParam("Content-Type: video/mp4");
		
		resultMap.put("host", host);
		resultMap.put("param", paramMap.toString());
		resultMap.put("file", filePath);
		
		fileAction = new FileAction(1001);
		
		fileAction.setProgressDialog(progressDialog)
		.setCookie(cookie)
		.addFileList(fileInfo)
		.execute(this);
		
	}
	
	@Override
	public void onResponse(FileAction action, List<Response> result) {
		
		if(result != null) resultMap.put("errorMessage", result.toString());
		
		// Example: responseJson {"conversion_seq":5} with params {title=A} gives onUploadDone
		// {"conversion_seq":5,"title":"A"}. If responseJson cannot be parsed, the empty object
		// created here is passed instead, so the callback gets "{}".
		if(callback != null && result != null && !result.isEmpty()) {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject = new JSONObject(responseJson);
				if(params != null) {
					Set<String> key = params.keySet();
					for(String k : key) {
						jsonObject.put(k, params.get(k));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			callback.onUploadDone(jsonObject.toString());
		}else {
			// Reached when the result is null or empty, or when there is no callback. Only a
			// non-null result is logged, so a null result produces neither a log nor a callback.
			if(result != null) LogSendManager.sendLog(context, "_WARN_", "트랜스업로드_실패", "B2B_API_WarnTransUploadFailed", null, result, resultMap);
		}
		
	}
	
	public interface Callback {
		void onUploadDone(String jsonStr);
	}

}
