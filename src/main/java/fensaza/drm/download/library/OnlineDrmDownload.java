/*
 * Turns a page link into an offline chapter in stages: an optional confirmation, a request to the
 * API host for the chapter's file list, then a FileAction that fetches every file as a ".part"
 * file under a progress dialog. A worker thread then rewrites each part into its final file and
 * deletes the part, and the outcome is posted back to the main thread. onDownloaded records the
 * course and every frame, then plays the chapter or reloads the WebView; onFailed removes files
 * and sends a warning log. Nothing reaches the database until every file is written.
 */
package fensaza.drm.download.library;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.webkit.WebView;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import fensaza.data.SQLiteManager;
import fensaza.domain.DomainAddress;
import fensaza.drm.download.DownloadCourseActivity;
import fensaza.drm.models.StudyIndexModel;
import fensaza.drm.models.TakeCourseModel;
import fensaza.hdrm.HdrmV2Manager;
import fensaza.library.PlayerMessageUtility;
import fensaza.library.Utilities;
import fensaza.library.hunetplayer.R;
import fensaza.log.LogSendManager;
import kr.co.fensaza.mlccustom.pref.LoginPreference;
import kr.co.fensaza.network.Call;
import kr.co.fensaza.network.Callback;
import kr.co.fensaza.network.ErrorResponse;
import kr.co.fensaza.network.FileAction;
import kr.co.fensaza.network.FileInfo;
import kr.co.fensaza.network.JsonResponse;
import kr.co.fensaza.network.ListCallback;
import kr.co.fensaza.network.Response;

/**
 * Downloads a course chapter for offline study: "download://?course_cd=&take_course_seq=&chapter_no="
 * once the learner confirms, "downloadplay://?..." at once and then plays it. The server lists
 * the chapter's files (DownloadCourseInfo); they are fetched with progress, written in the hdrmv2
 * container bound to this device and user, and recorded in the player database. A chapter of
 * one file goes to Utilities.getDownloadPullPath, the files of a chapter of several frames next
 * to it with "_<frame_no>". If any file fails, the chapter is not recorded and its parts are removed.
 */
public class OnlineDrmDownload {
	/**
	 * Request code passed to the FileAction that fetches the files.
	 */
	private static final int FILE_DOWNLOAD = 1002;

	private final Activity activity;
	private final WebView webView;
	/**
	 * The user whose frames are recorded and to whom each container is bound.
	 */
	private final String userID;
	private final SQLiteManager dbManager;

	public OnlineDrmDownload(Activity activity, WebView webView, String userID) {
		this.activity = activity;
		this.webView = webView;
		this.userID = userID;
		this.dbManager = new SQLiteManager(activity);
	}

	public void ConfirmDownload(final String url) {
		// Read once and used both for the check and for the wording of the question.
		int networkSettings = PlayerMessageUtility.getNetworkSettings(activity);
		if (!canDownload(networkSettings)) {
			return;
		}
		// The network note goes under the question, and the whole text is trimmed so an empty note
		// leaves no trailing newline.
		new AlertDialog.Builder(new ContextThemeWrapper(activity, android.R.style.Theme_Material_Light_Dialog_Alert))
				.setTitle(R.string.message_notice)
				.setMessage(("강의를 다운로드 하시겠습니까?\n" + PlayerMessageUtility.getDownloadMessage(activity, networkSettings)).trim())
				.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// false means the page reloads after the download instead of playing it.
						requestDownloadInfo(url, false);
					}
				})
				.setNegativeButton(R.string.button_cancel, null)
				.show();
	}

	public void DownloadPlay(String url) {
		if (canDownload(PlayerMessageUtility.getNetworkSettings(activity))) {
			// No dialog here: downloadplay starts at once and plays when done.
			requestDownloadInfo(url, true);
		}
	}

	/** Offline, or on mobile data where movies are not allowed, only the reason is shown. */
	private boolean canDownload(int networkSettings) {
		// Only the settings -1 and 1 block a download; any other value proceeds.
		if (networkSettings != -1 && networkSettings != 1) {
			return true;
		}
		new AlertDialog.Builder(new ContextThemeWrapper(activity, android.R.style.Theme_Material_Light_Dialog_Alert))
				.setTitle(R.string.message_notice)
				.setMessage(PlayerMessageUtility.getDownloadMessage(activity, networkSettings))
				.setPositiveButton(R.string.button_ok, null)
				.show();
		return false;
	}

	private void requestDownloadInfo(String url, final boolean play) {
		Uri uri = Uri.parse(url);
		final String courseCd = uri.getQueryParameter("course_cd");
		// take_course_seq must parse as an integer, since it is also formatted with %d below.
		final int takeCourseSeq = Integer.parseInt(uri.getQueryParameter("take_course_seq"));
		final String chapterNo = uri.getQueryParameter("chapter_no");
		// Example: course_cd C1, seq 12 and chapter 01 request
		// {api}/api/Sync/DownloadCourseInfo?course_cd=C1&take_course_seq=12&chapter_no=01.
		String infoUrl = String.format("%s/api/Sync/DownloadCourseInfo?course_cd=%s&take_course_seq=%d&chapter_no=%s",
				DomainAddress.getUrlApi(activity), courseCd, takeCourseSeq, chapterNo);

		new Call(infoUrl).call(new Callback() {
			@Override
			public void onResponse(Call call, int responseCode, Response response) {
				if (response instanceof JsonResponse) {
					try {
						// On success the return skips the error toast below.
						download(new JSONObject(response.toString()), courseCd, takeCourseSeq, chapterNo, play);
						return;
					} catch (JSONException e) {
						// A body that is not a valid JSON object is logged with its text, then
						// reported like any other failed response.
						LogSendManager.sendLog(activity, "_WARN_", "다운로드정보_파싱실패", "B2B_DOWNLOAD_WarnDownloadInfo", e, response.toString());
					}
				}
				// Every response that did not start a download ends here, with its response code
				// in the toast.
				Toast.makeText(activity, activity.getString(R.string.message_conected_error) + "\n" + responseCode, Toast.LENGTH_LONG).show();
			}
		});
	}

	private void download(JSONObject info, String courseCd, final int takeCourseSeq, final String chapterNo, final boolean play) throws JSONException {
		final TakeCourseModel course = new TakeCourseModel();
		course.take_course_seq = takeCourseSeq;
		course.course_cd = courseCd;
		course.course_nm = info.getString("course_nm");
		// The server's date and time are cut down to year, month and day.
		course.study_end_date = Utilities.getFormattedDateString(info.getString("study_end_date"), "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd");
		course.compulsion_study_type = info.getString("compulsion_study_type");

		JSONArray files = info.getJSONArray("files");
		// The path for a one-file chapter; the paths of the other frames are derived from it.
		String chapterPath = Utilities.getDownloadPullPath(activity, String.valueOf(takeCourseSeq), chapterNo);
		final List<StudyIndexModel> frames = new ArrayList<StudyIndexModel>();
		ProgressDialog progressDialog = new ProgressDialog(new ContextThemeWrapper(activity, android.R.style.Theme_Material_Light_Dialog_Alert));
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setMessage(info.getString("index_nm") + "\n다운로드 중입니다.");
		// Not cancelable, so the learner cannot dismiss the dialog while files are being fetched.
		progressDialog.setCancelable(false);
		FileAction fileAction = new FileAction(FILE_DOWNLOAD).setProgressDialog(progressDialog);

		for (int i = 0; i < files.length(); i++) {
			JSONObject file = files.getJSONObject(i);
			StudyIndexModel frame = new StudyIndexModel();
			frame.take_course_seq = takeCourseSeq;
			frame.chapter_no = chapterNo;
			frame.frame_no = file.getInt("frame_no");
			frame.user_id = userID;
			// Chapter number and name come from the top level of the response and are the same for
			// every frame.
			frame.index_no = info.getInt("index_no");
			frame.index_nm = info.getString("index_nm");
			// Example: if chapterPath ends in "/x.mp4" and there are two files, frames 1 and 2 go
			// to "/x_1.mp4" and "/x_2.mp4". With one file the path stays "/x.mp4".
			frame.full_path = files.length() == 1 ? chapterPath : chapterPath.replace(".mp4", "_" + frame.frame_no + ".mp4");
			frame.external_memory = Utilities.getExternalMemorySettingValue(activity);
			// Marked complete in advance. The record is saved only after every file has been
			// written.
			frame.download_complete = "Y";
			frame.pass_yn = file.getString("pass_yn");
			frame.frame_content_type = "movie";
			frame.study_sec = file.getInt("study_sec");
			frame.last_view_sec = file.getInt("last_view_sec");
			frame.max_view_sec = file.getInt("max_view_sec");
			frame.total_frame_count = files.length();
			frames.add(frame);
			// Each file is fetched to its final path plus ".part", so an interrupted fetch never
			// leaves a file at the path the database points to.
			fileAction.addFileList(new FileInfo(frame.full_path + ".part", file.getString("url")));
		}

		fileAction.execute(new ListCallback() {
			@Override
			public void onResponse(FileAction action, final List<Response> responses) {
				for (Response response : responses) {
					// One failed file fails the whole chapter, and no frame is kept.
					if (response instanceof ErrorResponse) {
						onFailed(frames, responses, null);
						return;
					}
				}
				// The container is written off the main thread; a course file can be large.
				final Handler handler = new Handler(Looper.getMainLooper());
				new Thread(new Runnable() {
					@Override
					public void run() {
						IOException error = null;
						try {
							// The same device id and user are used for every frame.
							String deviceGuid = new LoginPreference(activity).getDeviceGuid();
							for (StudyIndexModel frame : frames) {
								File part = new File(frame.full_path + ".part");
								InputStream in = new FileInputStream(part);
								OutputStream out = new FileOutputStream(frame.full_path);
								try {
									// The finally block closes both streams even if encoding
									// throws; the error is then caught below.
									HdrmV2Manager.encode(in, out, deviceGuid, userID);
								} finally {
									in.close();
									out.close();
								}
								// A part is deleted only after its container is written. An error
								// stops the loop, and the remaining parts are left for onFailed to
								// delete.
								part.delete();
							}
						} catch (IOException e) {
							error = e;
						}
						// Copied into a final variable so the posted Runnable can read it.
						final IOException failure = error;
						handler.post(new Runnable() {
							@Override
							public void run() {
								if (failure != null) {
									onFailed(frames, responses, failure);
								} else {
									onDownloaded(course, frames, play);
								}
							}
						});
					}
				}).start();
			}
		});
	}

	private void onDownloaded(TakeCourseModel course, List<StudyIndexModel> frames, boolean play) {
		// The course record is written first, then one record per frame.
		dbManager.SetDownTakeCourseData(course);
		for (StudyIndexModel frame : frames) {
			dbManager.SetDownHtmlModuleIndexData(frame);
		}
		Toast.makeText(activity, "다운로드가 완료되었습니다.", Toast.LENGTH_SHORT).show();
		if (play) {
			// The player is started through playChapter, so the expiry and file checks run again
			// on the new files.
			DownloadCourseActivity.playChapter(activity, dbManager, course.take_course_seq, frames.get(0).chapter_no);
		} else {
			// When the download is not meant to play, the WebView that held the download link is
			// reloaded.
			webView.reload();
		}
	}

	private void onFailed(List<StudyIndexModel> frames, List<Response> responses, Exception e) {
		Map<String, String> data = new HashMap<String, String>();
		for (StudyIndexModel frame : frames) {
			// Parts are removed on both kinds of failure.
			new File(frame.full_path + ".part").delete();
			// a container that failed half-way is no file to keep
			if (e != null) {
				new File(frame.full_path).delete();
			}
			// The log data maps "frame_<frame_no>" to its path, for example "frame_2".
			data.put("frame_" + frame.frame_no, frame.full_path);
		}
		// e is null when a file fetch failed, and set when writing a container failed.
		if (e != null) {
			data.put("exception", e.toString());
		}
		LogSendManager.sendLog(activity, "_WARN_", "강의_다운로드_실패", "B2B_DOWNLOAD_FailDownloadCourse", null, responses, data);
		Toast.makeText(activity, "다운로드에 실패하였습니다.\n잠시 후 다시 시도해 주세요.", Toast.LENGTH_LONG).show();
	}
}
