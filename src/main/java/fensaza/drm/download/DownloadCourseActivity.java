/*
 * Lists what the logged-in user has downloaded and lets them play, sync or remove it. onResume
 * calls Refresh, which rebuilds the whole list from the player database each time, so returning
 * from the player, a removal and a storage change all redraw it. Chapter rows send their button
 * clicks back here through ICourseIndexEventListener, while Sangsang goods get a tappable header
 * instead. playChapter is static so the downloader can start the player after a download with the
 * same checks.
 */
package fensaza.drm.download;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import fensaza.SharedPreference.AppPreference;
import fensaza.activities.BaseActivity;
import fensaza.data.SQLiteManager;
import fensaza.data.enumdata.StorageType;
import fensaza.drm.models.StudyIndexModel;
import fensaza.drm.models.StudySangSangModel;
import fensaza.drm.models.TakeCourseModel;
import fensaza.drm.models.TakeSangSangModel;
import fensaza.library.SyncUtility;
import fensaza.library.Utilities;
import fensaza.library.hunetplayer.R;
import kr.co.fensaza.hnmobileframework.ui.FloatingViewService;
import fensaza.player.stwplayer.FensazaStwPlayerActivity;
import kr.co.fensaza.mlccustom.pref.LoginPreference;

/**
 * The download centre: the learner's downloaded course chapters (play, sync, remove) and
 * Sangsang goods (opened in DownloadSangSangContentsActivity), and the storage new downloads go
 * to. Files on removable memory that is not mounted are left out.
 */
public class DownloadCourseActivity extends BaseActivity implements ICourseIndexEventListener {
	private LinearLayout courseIndexList;
	private TextView storageText;
	private TextView descriptionText;
	/**
	 * Created once in onCreate and shared by Refresh, the removal dialog and playChapter.
	 */
	private SQLiteManager dbManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.library_download_course_index_activity);
		Utilities.changeTitlebarColor(this, R.id.download_course_index_fl, R.id.header_text_color);

		courseIndexList = (LinearLayout) findViewById(R.id.llCourseIndexList);
		storageText = (TextView) findViewById(R.id.tvCourseTitle);
		descriptionText = (TextView) findViewById(R.id.tvCourseDescription);
		dbManager = new SQLiteManager(this);

		findViewById(R.id.btnPre).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		storageText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeStorage();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilding on every resume also picks up downloads that finished, or files that were
		// removed, while the screen was away.
		Refresh();
	}

	public void Refresh() {
		// The label follows the saved setting: code "2" shows external memory, and any other value
		// shows internal memory.
		boolean external = StorageType.EXTERNAL.getCode().equals(Utilities.getExternalMemorySettingValue(this));
		storageText.setText("저장 위치 : " + (external ? "외장 메모리 (SD 카드)" : "내장 메모리"));
		// Every row and header is dropped first, so Refresh can run any number of times without
		// duplicating entries.
		courseIndexList.removeAllViews();

		String userId = new LoginPreference(this).getUserId();
		// Read once per refresh. While no card is mounted, records whose external_memory is "2"
		// are skipped, because their files cannot be reached.
		boolean externalMounted = Utilities.getExternalMemoryCheck(this);
		// Counts chapter rows plus Sangsang goods headers, not files or frames.
		int count = 0;

		// one row per chapter, under the name of its course
		int shownCourse = 0;
		String shownChapter = null;
		for (StudyIndexModel frame : dbManager.GetDownloadCompletedStudyIndexDataList()) {
			if (!userId.equals(frame.user_id) || (!externalMounted && StorageType.EXTERNAL.getCode().equals(frame.external_memory))) {
				continue;
			}
			// A course header is added when take_course_seq changes, and a row is added when
			// chapter_no changes. Records of one course and one chapter must therefore follow each
			// other in the list. Example: course 12 with chapter 01 frames 1 and 2 and chapter 02
			// frame 1 gives one header and two rows, and count rises by 2.
			if (frame.take_course_seq != shownCourse) {
				TakeCourseModel course = dbManager.GetDownTakeCourseData(frame.take_course_seq);
				// The header shows the course name, with the study end date on the line below.
				addHeader(String.format("%s\n학습기간 : %s까지", course.course_nm, course.study_end_date));
				shownCourse = frame.take_course_seq;
				// A new course resets the chapter, so chapter 01 of the next course is not
				// mistaken for the one just shown.
				shownChapter = null;
			}
			if (!frame.chapter_no.equals(shownChapter)) {
				CourseIndexLayout item = new CourseIndexLayout(this);
				item.SetDownStudyIndexInfo(frame);
				item.SetEventListener(this);
				courseIndexList.addView(item);
				shownChapter = frame.chapter_no;
				count++;
			}
		}

		// one row per Sangsang goods, with the number of its contents
		Map<String, Integer> goods = new LinkedHashMap<String, Integer>();
		// LinkedHashMap keeps goods in the order their first content appears. Each value counts
		// that goods' visible contents.
		for (StudySangSangModel content : dbManager.GetDownloadCompletedStudySangSangDataList()) {
			if (userId.equals(content.user_id) && (externalMounted || !StorageType.EXTERNAL.getCode().equals(content.external_memory))) {
				// Example: contents of goods A, A, B give A→2 and B→1.
				goods.put(content.goods_id, goods.containsKey(content.goods_id) ? goods.get(content.goods_id) + 1 : 1);
			}
		}
		for (final Map.Entry<String, Integer> entry : goods.entrySet()) {
			TakeSangSangModel take = dbManager.GetDownTakeSangSangData(entry.getKey());
			// A goods with an empty name shows its id instead.
			TextView header = addHeader(String.format("%s (%d%s)", TextUtils.isEmpty(take.goods_nm) ? entry.getKey() : take.goods_nm, entry.getValue(), getString(R.string.chapter_unit)));
			header.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens the contents screen for this goods' id. The entry is declared final so
					// this listener can use it.
					startActivity(new Intent(DownloadCourseActivity.this, DownloadSangSangContentsActivity.class).putExtra("goodsId", entry.getKey()));
				}
			});
			count++;
		}

		// A count of 0 shows the empty message instead of the number.
		descriptionText.setText(count == 0 ? "다운로드한 강의가 없습니다." : "다운로드한 강의 " + count + "개");
	}

	private TextView addHeader(String text) {
		TextView header = new TextView(this);
		int padding = (int) (8 * getResources().getDisplayMetrics().density);
		// Double top padding sets each header apart from the rows above it.
		header.setPadding(padding, padding * 2, padding, padding);
		header.setText(text);
		courseIndexList.addView(header);
		return header;
	}

	/** Switches new downloads between internal memory and a mounted SD card. */
	private void changeStorage() {
		// Without a mounted card the setting is not touched.
		if (!Utilities.getExternalMemoryCheck(this)) {
			Toast.makeText(this, "이동식 메모리가 없습니다.", Toast.LENGTH_SHORT).show();
			return;
		}
		AppPreference appPreference = new AppPreference(this);
		// A toggle: external becomes internal, and anything else becomes external. Refresh then
		// redraws the label and the list.
		appPreference.setStorageType(appPreference.getStorageType() == StorageType.EXTERNAL ? StorageType.INTERNAL : StorageType.EXTERNAL);
		Refresh();
	}

	@Override
	public void OnClickPlay(CourseIndexLayout layout) {
		StudyIndexModel frame = layout.GetDownStudyIndexModel();
		// Plays the whole chapter of the row, not a single frame.
		playChapter(this, dbManager, frame.take_course_seq, frame.chapter_no);
	}

	@Override
	public void OnClickSync(CourseIndexLayout layout) {
		new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Material_Light_Dialog_Alert))
				.setTitle(R.string.message_sync)
				.setMessage(layout.GetDownStudyIndexModel().index_nm + "\n" + getString(R.string.message_ask_sync_start))
				.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Confirming runs a full sync through SyncUtility with its success and
						// failure messages. Nothing from this row is passed; the chapter name only
						// appears in the question.
						SyncUtility util = SyncUtility.get(DownloadCourseActivity.this);
						util.setMessage(getString(R.string.message_sync_success), getString(R.string.message_sync_fail));
						util.syncAll(true, true);
					}
				})
				.setNegativeButton(R.string.button_cancel, null)
				.show();
	}

	@Override
	public void OnClickRemove(CourseIndexLayout layout) {
		final StudyIndexModel selected = layout.GetDownStudyIndexModel();
		new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Material_Light_Dialog_Alert))
				.setTitle("삭제 확인")
				.setMessage(String.format("%s\n동영상을 삭제 하시겠습니까?", selected.index_nm))
				.setPositiveButton("삭제", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The frame paths are read before their records are deleted, because those
						// records are where the paths are kept. A chapter with several frames has
						// one file per frame.
						for (StudyIndexModel frame : dbManager.GetDownStudyIndexDataList(selected.take_course_seq, selected.chapter_no)) {
							new File(frame.full_path).delete();
						}
						dbManager.DeleteDownStudyIndexData(selected.take_course_seq, selected.chapter_no);
						Toast.makeText(DownloadCourseActivity.this, "삭제가 완료 되었습니다.", Toast.LENGTH_LONG).show();
						Refresh();
					}
				})
				.setNegativeButton("취소", null)
				.show();
	}

	/**
	 * Plays a downloaded chapter: one file as "local", several frames as "localhtml". Not after
	 * the study period, nor with a file missing.
	 */
	public static void playChapter(Activity activity, SQLiteManager dbManager, int takeCourseSeq, String chapterNo) {
		TakeCourseModel course = dbManager.GetDownTakeCourseData(takeCourseSeq);
		// Only a negative remaining count blocks play, so a value of 0 still plays.
		if (Utilities.getRemainStudyDate(course.study_end_date) < 0) {
			Toast.makeText(activity, R.string.message_cannot_study_expired, Toast.LENGTH_SHORT).show();
			return;
		}
		ArrayList<StudyIndexModel> frames = new ArrayList<StudyIndexModel>();
		for (StudyIndexModel frame : dbManager.GetDownStudyIndexDataListExistsVideo(takeCourseSeq, chapterNo)) {
			// A single frame that is not marked "Y" or whose file is gone stops the whole chapter,
			// so nothing is played partially.
			if (!"Y".equalsIgnoreCase(frame.download_complete) || !new File(frame.full_path).exists()) {
				Toast.makeText(activity, "파일이 존재 하지 않습니다. 확인 후 다시 시도해 주세요.", Toast.LENGTH_LONG).show();
				return;
			}
			frames.add(frame);
		}
		StudyIndexModel first = frames.get(0);

		// The floating view service is stopped before the player starts.
		activity.stopService(new Intent(activity, FloatingViewService.class));
		Intent intent = new Intent(activity, FensazaStwPlayerActivity.class);
		// REORDER_TO_FRONT brings an already running player activity forward instead of stacking a
		// new one.
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		// Example: three frames give "localhtml", and a single frame gives "local".
		intent.putExtra("playerType", frames.size() > 1 ? "localhtml" : "local");
		intent.putExtra("course_cd", course.course_cd);
		intent.putExtra("take_course_seq", takeCourseSeq);
		intent.putExtra("chapter_no", chapterNo);
		// Only the first frame's fields are sent. The other frames are identified only by
		// take_course_seq and chapter_no.
		intent.putExtra("frame_no", first.frame_no);
		// index_no is sent as a string, unlike take_course_seq.
		intent.putExtra("index_no", String.valueOf(first.index_no));
		intent.putExtra("index_nm", first.index_nm);
		intent.putExtra("study_sec", first.study_sec);
		intent.putExtra("last_view_sec", first.last_view_sec);
		intent.putExtra("max_view_sec", first.max_view_sec);
		intent.putExtra("user_id", first.user_id);
		intent.putExtra("pass_yn", first.pass_yn);
		intent.putExtra("external_memory", first.external_memory);
		intent.putExtra("localFilePath", first.full_path);
		intent.putExtra("study_end_date", course.study_end_date);
		activity.startActivity(intent);
	}
}
