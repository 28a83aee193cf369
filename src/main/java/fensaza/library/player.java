/*
 * Turns a player URL from the web page into a start of FensazaStwPlayerActivity with the extras
 * its player type reads. For drmplay a finished download plays locally with no network check.
 * Otherwise confirmNetwork gates the request, request shows one loading dialog and forwards only
 * JSON answers, and playOnline or playFrames checks the study end date before building the intent.
 * Every start goes through start, which sets action so the next CheckAction returns "refresh"
 * once.
 */
package fensaza.library;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.ContextThemeWrapper;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import fensaza.custom.CompanyCustomAction;
import fensaza.data.SQLiteManager;
import fensaza.domain.DomainAddress;
import fensaza.drm.models.StudyIndexModel;
import fensaza.drm.models.TakeCourseModel;
import fensaza.library.hunetplayer.R;
import fensaza.log.LogSendManager;
import fensaza.player.stwplayer.FensazaStwPlayerActivity;
import kr.co.fensaza.network.Call;
import kr.co.fensaza.network.Callback;
import kr.co.fensaza.network.JsonResponse;
import kr.co.fensaza.network.Response;

/**
 * Starts the course player for the player schemes of the web pages (PlayerStw):
 * <ul>
 * <li>drmplay://{course_cd}/{take_course_seq}/{chapter_no}/{frame_no} (player:// the same; any case): a
 * downloaded chapter plays from its file without the network; otherwise, after the network
 * check, the chapter's study info (PlayCourseInfoV2) is fetched and the online player starts.</li>
 * <li>htmlplayonapp://?courseCd=&takeCourseSeq=&chapterNo=&currentFrame=&processCd=&processYear=
 * &processTerm=&indexNo=&progressNo=&studyStartFirstDay=: an HTML-module course played frame by
 * frame; its frames (PlayCourseFrameInfo) are stored and the frame player starts.</li>
 * </ul>
 * An ended study period does not play. After a player was started, CheckAction answers "refresh"
 * once, so the page shows the new progress.
 */
public class player {
	public Activity activity;
	public String userId;
	public String action = "";
	/**
	 * Shared by all requests: while it is non-null a second request creates no new dialog, and the
	 * first answer dismisses it.
	 */
	public ProgressDialog progressDialog;

	public player(Activity activity, String userId) {
		this.activity = activity;
		this.userId = userId;
	}

	public String CheckAction() {
		String act = action;
		// Cleared so each started player gives one refresh; the next call returns "".
		action = "";
		return act;
	}

	public void ConfirmDrmPlayer(String url) {
		int schemeIndex = url.indexOf("drmplay://");
		String path = schemeIndex >= 0 ? url.substring(schemeIndex + "drmplay://".length()) : url.substring(url.indexOf("://") + 3);
		// The query is cut off before splitting: "abc01/123/2/1?x" becomes {"abc01", "123", "2",
		// "1"}.
		String[] info = path.split("\\?")[0].split("/");
		final String chapterNo;
		final int takeCourseSeq;
		final int frameNo;
		try {
			takeCourseSeq = Integer.parseInt(info[1]);
			chapterNo = info[2];
			frameNo = Integer.parseInt(info[3]);
		} catch (RuntimeException e) {
			Toast.makeText(activity, R.string.message_not_movie_file, Toast.LENGTH_SHORT).show();
			return;
		}
		// The URL comes lower-cased (PlayerStw); course codes are upper-case.
		final String courseCd = info[0].toUpperCase(Locale.US);

		SQLiteManager db = new SQLiteManager(activity);
		StudyIndexModel index = db.GetDownStudyIndexData(takeCourseSeq, chapterNo, frameNo);
		TakeCourseModel takeCourse = db.GetDownTakeCourseData(takeCourseSeq);
		db.close();
		// The file must still exist: a row marked complete whose file is gone falls through to
		// online play.
		if ("Y".equalsIgnoreCase(index.download_complete) && new File(index.full_path).exists()) {
			playDownloaded(index, takeCourse);
			return;
		}

		confirmNetwork(new Runnable() {
			@Override
			public void run() {
				String apiUrl = String.format(Locale.US, "%s/api/Sync/PlayCourseInfoV2?course_cd=%s&take_course_seq=%d&chapter_no=%s&frame_no=%d",
						DomainAddress.getUrlApi(activity), courseCd, takeCourseSeq, chapterNo, frameNo);
				request(apiUrl, new Callback() {
					@Override
					public void onResponse(Call call, int responseCode, Response response) {
						// request forwards only JsonResponse answers, so this cast holds.
						playOnline((JsonResponse) response, courseCd, takeCourseSeq, chapterNo, frameNo);
					}
				});
			}
		});
	}

	public void ConfirmDrmPlayerOnApp(String url, final int companySeq) {
		final Uri uri = Uri.parse(url);
		final String takeCourseSeq = query(uri, "takeCourseSeq");
		final String chapterNo = query(uri, "chapterNo");
		try {
			// Parsed only to validate; the values travel as strings and are parsed again in
			// playFrames.
			Integer.parseInt(takeCourseSeq);
			Integer.parseInt(query(uri, "currentFrame"));
		} catch (NumberFormatException e) {
			Toast.makeText(activity, R.string.message_not_movie_file, Toast.LENGTH_SHORT).show();
			return;
		}

		confirmNetwork(new Runnable() {
			@Override
			public void run() {
				String apiUrl = String.format("%s/api/Sync/PlayCourseFrameInfo?course_cd=%s&take_course_seq=%s&chapter_no=%s",
						DomainAddress.getUrlApi(activity), query(uri, "courseCd"), takeCourseSeq, chapterNo);
				request(apiUrl, new Callback() {
					@Override
					public void onResponse(Call call, int responseCode, Response response) {
						try {
							playFrames(new JSONObject(response.toString()), uri, companySeq);
						} catch (JSONException e) {
							// A missing key or a body that is not a JSON object makes playFrames
							// throw, and it is reported like a failed request.
							failed(call, response);
						}
					}
				});
			}
		});
	}

	/** Runs play at once on Wi-Fi or accepted mobile data, after a warning on mobile data, and not otherwise. */
	public final void confirmNetwork(final Runnable play) {
		int networkSettings = PlayerMessageUtility.getNetworkSettings(activity);
		// Codes from PlayerMessageUtility: 0 (Wi-Fi) and 2 (accepted mobile data) play at once,
		// and 4 does too when the company needs no warning popup. Otherwise -1 and 1 show their
		// message with OK only, and 4 asks with OK and Cancel.
		if (networkSettings == 0 || networkSettings == 2 || (networkSettings == 4 && !CompanyCustomAction.isNeedShowMobileDataWarnPopup(activity))) {
			play.run();
			return;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity, android.R.style.Theme_Material_Light_Dialog_Alert))
				.setTitle(R.string.message_notice)
				.setMessage(PlayerMessageUtility.getPlayMessage(activity, networkSettings));
		if (networkSettings == 4) {
			builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Marked before playing, so later checks on the same mobile connection return
					// 2 and skip this dialog.
					PlayerMessageUtility.setOnMovieStatus(activity);
					play.run();
				}
			}).setNegativeButton(R.string.button_cancel, null);
		}
		else {
			builder.setPositiveButton(R.string.button_ok, null);
		}
		builder.show();
	}

	/** GETs url with the loading dialog up; onJson gets only JSON answers. */
	public final void request(String url, final Callback onJson) {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(activity);
			progressDialog.setMessage(activity.getString(R.string.player_msg_request_info));
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
		new Call(url).call(new Callback() {
			@Override
			public void onResponse(Call call, int responseCode, Response response) {
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				// Only the type of the answer decides; responseCode is not looked at here.
				if (response instanceof JsonResponse) {
					onJson.onResponse(call, responseCode, response);
				}
				else {
					failed(call, response);
				}
			}
		});
	}

	public final void failed(Call call, Response response) {
		Map<String, String> map = new HashMap<>();
		map.put("url", call.getUrl());
		// The request URL goes along in the map, next to the call and response.
		LogSendManager.sendLog(activity, "_WARN_", "플레이어_학습정보_실패", "B2B_API_CallPlayCourseInfo", call, response, map);
		Toast.makeText(activity, R.string.player_msg_movie_response_fail, Toast.LENGTH_SHORT).show();
	}

	public final void playOnline(JsonResponse info, String courseCd, int takeCourseSeq, String chapterNo, int frameNo) {
		// Reformats "yyyy-MM-dd'T'HH:mm:ss" to "yyyy-MM-dd"; a value that does not parse passes
		// through unchanged, then makes getRemainStudyDate return -1, so it counts as expired.
		String studyEndDate = Utilities.getFormattedDateString(info.getString("study_end_date"), "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd");
		// 0 is the last day and still plays.
		if (Utilities.getRemainStudyDate(studyEndDate) < 0) {
			Toast.makeText(activity, R.string.message_cannot_study_expired, Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = playerIntent("web");
		// The same four segments as the drmplay URL, with the course code upper-cased.
		intent.putExtra("defaultInfo", courseCd + "/" + takeCourseSeq + "/" + chapterNo + "/" + frameNo);
		intent.putExtra("user_id", userId);
		intent.putExtra("title", info.getString("index_nm"));
		intent.putExtra("contentsUrl", info.getString("contents_url"));
		intent.putExtra("progress_restriction_yn", info.getString("progress_restriction_yn"));
		intent.putExtra("course_nm", info.getString("course_nm"));
		intent.putExtra("index_nm", info.getString("index_nm"));
		intent.putExtra("index_no", info.getInt("index_no"));
		intent.putExtra("last_view_sec", info.getInt("last_view_sec"));
		intent.putExtra("max_view_sec", info.getInt("max_view_sec"));
		intent.putExtra("study_sec", info.getInt("view_sec"));
		intent.putExtra("pass_yn", info.getString("pass_yn"));
		intent.putExtra("study_end_date", studyEndDate);
		intent.putExtra("course_end_date", studyEndDate);
		intent.putExtra("compulsion_study_type", info.getString("compulsion_study_type"));
		intent.putExtra("refund_yn", info.getString("refund_yn"));
		intent.putExtra("vertical_use_yn", info.getString("vertical_use_yn"));
		intent.putExtra("osha_yn", info.getString("osha_yn"));
		intent.putExtra("localFilePath", Utilities.getDownloadPullPath(activity, String.valueOf(takeCourseSeq), chapterNo));
		intent.putExtra("external_memory", Utilities.getExternalMemorySettingValue(activity));
		// the accident quiz opens at display_sec while it was not tried yet
		if ("Y".equals(info.getString("pass_yn")) && "Y".equals(info.getString("accident_quiz_use_yn")) && info.getInt("display_sec") > 0
				&& info.getInt("attempt_type") == 0) {
			intent.putExtra("quiz_display_sec", info.getInt("display_sec"));
		}
		start(intent);
	}

	public final void playDownloaded(StudyIndexModel index, TakeCourseModel takeCourse) {
		// A take_course_seq not above 0 skips the expiry check and plays.
		if (takeCourse.take_course_seq > 0 && Utilities.getRemainStudyDate(takeCourse.study_end_date) < 0) {
			Toast.makeText(activity, R.string.message_cannot_study_expired, Toast.LENGTH_SHORT).show();
			return;
		}

		Intent intent = playerIntent("local");
		intent.putExtra("take_course_seq", index.take_course_seq);
		intent.putExtra("course_cd", takeCourse.course_cd);
		intent.putExtra("chapter_no", index.chapter_no);
		intent.putExtra("frame_no", index.frame_no);
		// Passed as a String here, while playOnline puts an int under the same key.
		intent.putExtra("index_no", String.valueOf(index.index_no));
		intent.putExtra("index_nm", index.index_nm);
		intent.putExtra("study_sec", index.study_sec);
		intent.putExtra("last_view_sec", index.last_view_sec);
		intent.putExtra("max_view_sec", index.max_view_sec);
		intent.putExtra("user_id", userId);
		intent.putExtra("pass_yn", index.pass_yn);
		intent.putExtra("external_memory", index.external_memory);
		intent.putExtra("localFilePath", index.full_path);
		intent.putExtra("study_end_date", takeCourse.study_end_date);
		Toast.makeText(activity, R.string.message_play_downloaded_movie, Toast.LENGTH_LONG).show();
		start(intent);
	}

	/** Keeps the chapter's frames (a downloaded frame keeps its file) and starts the frame player. */
	public final void playFrames(JSONObject info, Uri uri, int companySeq) throws JSONException {
		// Cannot fail here, since ConfirmDrmPlayerOnApp checked these query values first.
		int takeCourseSeq = Integer.parseInt(query(uri, "takeCourseSeq"));
		String chapterNo = query(uri, "chapterNo");
		String studyEndDate = Utilities.getFormattedDateString(info.getString("study_end_date"), "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd");
		if (Utilities.getRemainStudyDate(studyEndDate) < 0) {
			Toast.makeText(activity, R.string.message_cannot_study_expired, Toast.LENGTH_SHORT).show();
			return;
		}

		SQLiteManager db = new SQLiteManager(activity);
		TakeCourseModel takeCourse = new TakeCourseModel();
		takeCourse.take_course_seq = takeCourseSeq;
		// The server's course_cd wins; the URL's courseCd is the fallback.
		takeCourse.course_cd = info.optString("course_cd", query(uri, "courseCd"));
		takeCourse.course_nm = info.optString("course_nm");
		takeCourse.study_end_date = studyEndDate;
		takeCourse.compulsion_study_type = info.optString("compulsion_study_type");
		db.SetDownTakeCourseData(takeCourse);

		JSONArray frames = info.getJSONArray("frames");
		for (int i = 0; i < frames.length(); i++) {
			JSONObject frame = frames.getJSONObject(i);
			StudyIndexModel index = db.GetDownStudyIndexData(takeCourseSeq, chapterNo, frame.getInt("frame_no"));
			// A finished download keeps its path and flag; any other frame points at its
			// contents_url and has download_complete cleared.
			if (!("Y".equalsIgnoreCase(index.download_complete) && new File(index.full_path).exists())) {
				index.full_path = frame.optString("contents_url");
				index.download_complete = "";
			}
			index.take_course_seq = takeCourseSeq;
			index.chapter_no = chapterNo;
			index.frame_no = frame.getInt("frame_no");
			index.user_id = userId;
			index.index_no = info.optInt("index_no");
			index.index_nm = info.optString("index_nm");
			index.frame_content_type = frame.optString("frame_content_type");
			index.frame_type = frame.optString("frame_type");
			index.pass_yn = frame.optString("pass_yn", "N");
			index.last_view_sec = frame.optInt("last_view_sec");
			index.max_view_sec = frame.optInt("max_view_sec");
			index.study_sec = frame.optInt("view_sec");
			// Chapter-wide values are written onto every frame row: 5 frames in the array give
			// total_frame_count 5 on each row.
			index.current_study_frame = info.optInt("current_study_frame", 1);
			index.total_frame_count = frames.length();
			db.SetDownHtmlModuleIndexData(index);
		}
		db.close();

		Intent intent = playerIntent("htmlWebApp");
		intent.putExtra("courseCd", takeCourse.course_cd);
		intent.putExtra("takeCourseSeq", String.valueOf(takeCourseSeq));
		intent.putExtra("chapterNo", chapterNo);
		// currentFrame goes as an int while takeCourseSeq goes as a String.
		intent.putExtra("currentFrame", Integer.parseInt(query(uri, "currentFrame")));
		intent.putExtra("userId", userId);
		intent.putExtra("companySeq", companySeq);
		// A key missing from the URL is passed as "", never null.
		for (String key : new String[]{"processCd", "processYear", "processTerm", "indexNo", "progressNo", "studyStartFirstDay"}) {
			intent.putExtra(key, query(uri, key));
		}
		start(intent);
	}

	public final Intent playerIntent(String playerType) {
		Intent intent = new Intent(activity, FensazaStwPlayerActivity.class);
		// Brings an already running player to the front instead of stacking a new one; the new
		// extras then arrive through onNewIntent.
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intent.putExtra("playerType", playerType);
		intent.putExtra("positionPopup", true);
		return intent;
	}

	public final void start(Intent intent) {
		activity.startActivity(intent);
		action = "refresh";
	}

	public static String query(Uri uri, String key) {
		String value = uri.getQueryParameter(key);
		return value == null ? "" : value;
	}
}
