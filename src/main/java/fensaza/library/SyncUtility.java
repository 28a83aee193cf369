/*
 * Builds two batches from the local database: course play logs and Imagine play logs not yet
 * synced. Each batch is POSTed as one JSON array, and syncAll issues the course request and then
 * the Imagine request, each with its own callback. A batch remembers the play numbers it read.
 * Only when the server's JSON answer has IsSuccess true are exactly those rows marked synced and
 * the completed action broadcast. The toasts come from setMessage.
 */
package fensaza.library;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import fensaza.data.SQLiteManager;
import fensaza.domain.DomainAddress;
import fensaza.drm.models.PlayLogCourseModel;
import fensaza.drm.models.PlayLogImagineModel;
import fensaza.library.hunetplayer.R;
import kr.co.fensaza.network.Call;
import kr.co.fensaza.network.Callback;
import kr.co.fensaza.network.JsonResponse;
import kr.co.fensaza.network.Response;

/**
 * Sends the play logs the server has not got yet, marks them synced once the server has taken
 * them and tells the open screens (ProgressSyncCourseCompleted / ProgressSyncImagineCompleted).
 * Logs the server did not take stay for the next sync.
 */
public class SyncUtility {
	public static final String ACTION_COURSE_COMPLETED = "ProgressSyncCourseCompleted";
	public static final String ACTION_IMAGINE_COMPLETED = "ProgressSyncImagineCompleted";

	private final Context context;
	/**
	 * Both stay null until setMessage is called; a null message skips the toast even when
	 * showMessage is set.
	 */
	private String successMessage;
	private String failMessage;

	private SyncUtility(Context context) {
		this.context = context;
	}

	public static SyncUtility get(Context context) {
		return new SyncUtility(context);
	}

	/** The toasts shown after a sync asked to show its result. */
	public void setMessage(String successMessage, String failMessage) {
		this.successMessage = successMessage;
		this.failMessage = failMessage;
	}

	/** Course logs, then Sangsang (Imagine) logs. */
	public void syncAll(boolean showMessage, boolean showProgress) {
		JSONArray rows = new JSONArray();
		ArrayList<Long> playNos = new ArrayList<>();
		SQLiteManager db = new SQLiteManager(context);
		try {
			for (PlayLogCourseModel log : db.GetNotSyncedPlayLogCourseList()) {
				rows.put(log.getJsonValue());
				playNos.add(log.play_no);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
		upload("/api/Sync/PlaylogCourse", rows, playNos, ACTION_COURSE_COMPLETED, showMessage, showProgress);

		syncImagine(showMessage, showProgress);
	}

	public void syncImagine(boolean showMessage, boolean showProgress) {
		JSONArray rows = new JSONArray();
		ArrayList<Long> playNos = new ArrayList<>();
		SQLiteManager db = new SQLiteManager(context);
		try {
			for (PlayLogImagineModel log : db.GetNotSyncedPlayLogImagineList()) {
				rows.put(log.getJsonValue());
				// Cast to long so one list type serves both batches in upload.
				playNos.add((long) log.play_no);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
		upload("/api/Sync/PlaylogImagine", rows, playNos, ACTION_IMAGINE_COMPLETED, showMessage, showProgress);
	}

	/** POSTs the rows as the form field "d"; nothing is sent when there is nothing to sync. */
	private void upload(String path, JSONArray rows, final ArrayList<Long> playNos, final String completedAction, final boolean showMessage, boolean showProgress) {
		// Checks the play numbers rather than the rows; the loops fill both together, so an empty
		// list means no rows.
		if (playNos.isEmpty())
			return;

		Map<String, String> params = new HashMap<>();
		params.put("d", rows.toString());
		// The whole batch travels in one form field, so it is taken or refused as a unit, with a
		// 30-second timeout.
		Call call = new Call(DomainAddress.getUrlApi(context) + path).setMethod("POST")
				.setRequestType("application/x-www-form-urlencoded").setTimeout(30_000).setParamMap(params);
		if (showProgress) {
			ProgressDialog dialog = new ProgressDialog(context);
			dialog.setMessage(context.getString(R.string.message_loading));
			dialog.setCancelable(false);
			call.setDialog(dialog);
		}
		call.call(new Callback() {
			@Override
			public void onResponse(Call call, int responseCode, Response response) {
				boolean success = isTaken(responseCode, response);
				if (success) {
					SQLiteManager db = new SQLiteManager(context);
					for (long playNo : playNos) {
						// completedAction also picks the table to mark, so a new batch type needs
						// its own branch here.
						if (ACTION_COURSE_COMPLETED.equals(completedAction))
							db.SetSyncedPlayLogCourse(playNo);
						else
							db.SetSyncedPlayLogImagine(playNo);
					}
					db.close();
					LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(completedAction));
					// Sent twice: in-process receivers registered with LocalBroadcastManager get
					// one copy, receivers registered with the system get the other.
					context.sendBroadcast(new Intent(completedAction));
				}
				String message = success ? successMessage : failMessage;
				if (showMessage && message != null)
					Toast.makeText(context, message, Toast.LENGTH_LONG).show();
			}
		});
	}

	/** The server answers {"IsSuccess": true, ...} once it has stored every row. */
	private static boolean isTaken(int responseCode, Response response) {
		// A non-200 code or a non-JSON answer counts as not taken, leaving the rows for the next
		// sync; a missing IsSuccess also gives false.
		if (responseCode != HttpURLConnection.HTTP_OK || !(response instanceof JsonResponse))
			return false;
		try {
			return new JSONObject(response.toString()).optBoolean("IsSuccess");
		} catch (JSONException e) {
			return false;
		}
	}
}
