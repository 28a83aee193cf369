package fensaza.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import fensaza.data.enumdata.StudyType;
import fensaza.data.enumdata.TabLocation;
import fensaza.drm.models.AppSettingsModel;
import fensaza.drm.models.PlayLogCourseModel;
import fensaza.drm.models.PlayLogImagineModel;
import fensaza.drm.models.StudyIndexModel;
import fensaza.drm.models.StudySangSangModel;
import fensaza.drm.models.TakeCourseModel;
import fensaza.drm.models.TakeSangSangModel;
import fensaza.player.model.jsons.ResultImagineListMap;

/**
 * The player database: downloaded courses and Sangsang contents, the play logs waiting for the
 * server, the per-company player settings and the quick-study history. Rows map to the public
 * fields of the models of the same column names.
 */
public class SQLiteManager extends SQLiteOpenHelper {
	private static final String DB_NAME = "fensaza_player.db";
	/**
	 * Stored in the database file; SQLiteOpenHelper compares it with the file's version on open to
	 * decide whether onUpgrade runs.
	 */
	private static final int DB_VERSION = 1;

	private static final String T_TAKE_COURSE = "take_course";
	private static final String T_STUDY_INDEX = "study_index";
	private static final String T_PLAY_LOG_COURSE = "play_log_course";
	private static final String T_PLAY_LOG_IMAGINE = "play_log_imagine";
	private static final String T_TAKE_SANGSANG = "take_sangsang";
	private static final String T_STUDY_SANGSANG = "study_sangsang";
	private static final String T_APP_SETTINGS = "app_settings";
	private static final String T_HISTORY = "study_history";

	/**
	 * Run in order by onCreate only when the database file is first created. Column names must
	 * equal the model field names, since fill and values pair them by name. study_index is keyed
	 * by course, chapter and frame; study_sangsang also by external_memory, so one content can
	 * have one row per storage.
	 */
	private static final String[] SCHEMA = {
			"CREATE TABLE take_course (take_course_seq INTEGER PRIMARY KEY, course_cd TEXT, course_nm TEXT, study_end_date TEXT, compulsion_study_type TEXT)",
			"CREATE TABLE study_index (take_course_seq INTEGER, chapter_no TEXT, frame_no INTEGER, user_id TEXT, index_no INTEGER, index_nm TEXT,"
					+ " full_path TEXT, external_memory TEXT, download_complete TEXT, pass_yn TEXT, frame_content_type TEXT, frame_type TEXT,"
					+ " last_view_sec INTEGER, max_view_sec INTEGER, max_mark_sec INTEGER, study_sec INTEGER, view_index INTEGER,"
					+ " current_study_frame INTEGER, total_frame_count INTEGER, PRIMARY KEY (take_course_seq, chapter_no, frame_no))",
			"CREATE TABLE play_log_course (play_no INTEGER PRIMARY KEY AUTOINCREMENT, course_cd TEXT, take_course_seq INTEGER, chapter_no TEXT,"
					+ " frame_no INTEGER, user_id TEXT, reg_ip TEXT, start_date TEXT, end_date TEXT, start_sec INTEGER, end_sec INTEGER,"
					+ " sync_guid TEXT, study_guid TEXT, movie_path TEXT, movCompleteYn TEXT, nocondition_sync TEXT, synced INTEGER DEFAULT 0)",
			"CREATE TABLE play_log_imagine (play_no INTEGER PRIMARY KEY AUTOINCREMENT, company_seq INTEGER, contract_no INTEGER, goods_id TEXT,"
					+ " contents_seq INTEGER, user_id TEXT, reg_ip TEXT, start_date TEXT, end_date TEXT, start_sec INTEGER, end_sec INTEGER,"
					+ " sync_guid TEXT, study_guid TEXT, movie_path TEXT, speed_rate TEXT, player_type TEXT, synced INTEGER DEFAULT 0)",
			"CREATE TABLE take_sangsang (goods_id TEXT PRIMARY KEY, se_goods_id TEXT, goods_nm TEXT, study_end_date TEXT)",
			"CREATE TABLE study_sangsang (goods_id TEXT, contents_seq INTEGER, external_memory TEXT, user_id TEXT, se_goods_id TEXT,"
					+ " contents_nm TEXT, full_path TEXT, pass_yn TEXT, vertical_use_yn TEXT, drm_type TEXT, download_complete TEXT,"
					+ " contents_pass_yn TEXT, lgcare_player_alert TEXT, lgcare_player_custom TEXT, company_seq INTEGER, contract_no INTEGER,"
					+ " last_view_sec INTEGER, view_sec INTEGER, view_sec_mobile INTEGER, max_view_sec INTEGER, view_no INTEGER,"
					+ " contents_view_sec INTEGER, PRIMARY KEY (goods_id, contents_seq, external_memory))",
			"CREATE TABLE app_settings (company_seq INTEGER PRIMARY KEY, enable_sangsang_player_speedbar TEXT, enable_sangsang_player_overlap_study TEXT)",
			"CREATE TABLE study_history (history_no INTEGER PRIMARY KEY AUTOINCREMENT, webview_url TEXT, scheme TEXT, study_time INTEGER,"
					+ " tab_location INTEGER, study_type INTEGER)"
	};

	// the log rows of one frame of a learner
	private static final String WHERE_COURSE_FRAME = "course_cd=? AND take_course_seq=? AND chapter_no=? AND user_id=? AND frame_no=?";
	/**
	 * Arguments go in this order: goods id, company seq, contract no, user id, with numbers passed
	 * as strings.
	 */
	private static final String WHERE_IMAGINE = "goods_id=? AND company_seq=? AND contract_no=? AND user_id=?";
	// rows waiting for the server; a span of no seconds waits for its end unless it must go anyway
	private static final String WHERE_NOT_SYNCED = "synced=0 AND (end_sec>start_sec OR nocondition_sync='Y')";

	/**
	 * Nothing is opened here; the file is created or opened on the first getReadableDatabase or
	 * getWritableDatabase call.
	 */
	public SQLiteManager(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// SQLiteOpenHelper runs onCreate inside a transaction, so a failing statement leaves no
		// tables at all.
		for (String sql : SCHEMA)
			db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	// ------------------------------------------------------------------ take course

	public TakeCourseModel GetDownTakeCourseData(int takeCourseSeq) {
		// A model with its initial field values, not null, when the course is not downloaded.
		return selectOne(new TakeCourseModel(), T_TAKE_COURSE, "take_course_seq=?", null, String.valueOf(takeCourseSeq));
	}

	public void SetDownTakeCourseData(TakeCourseModel model) {
		// REPLACE deletes any row with the same take_course_seq and inserts this one whole, so
		// fields left unset in the model overwrite what was stored.
		replace(T_TAKE_COURSE, model);
	}

	// ------------------------------------------------------------------ study index

	public StudyIndexModel GetDownStudyIndexData(int takeCourseSeq, String chapterNo) {
		// With no frame given, the row with the lowest frame_no of the chapter (frame_no
		// ascending, first row only).
		return selectOne(new StudyIndexModel(), T_STUDY_INDEX, "take_course_seq=? AND chapter_no=?", "frame_no",
				String.valueOf(takeCourseSeq), chapterNo);
	}

	public StudyIndexModel GetDownStudyIndexData(int takeCourseSeq, String chapterNo, int frameNo) {
		return selectOne(new StudyIndexModel(), T_STUDY_INDEX, "take_course_seq=? AND chapter_no=? AND frame_no=?", null,
				String.valueOf(takeCourseSeq), chapterNo, String.valueOf(frameNo));
	}

	public StudyIndexModel GetDownStudyIndexData(int takeCourseSeq, String chapterNo, String externalMemory) {
		// The lowest frame of the chapter among the rows on the given storage.
		return selectOne(new StudyIndexModel(), T_STUDY_INDEX, "take_course_seq=? AND chapter_no=? AND external_memory=?", "frame_no",
				String.valueOf(takeCourseSeq), chapterNo, externalMemory);
	}

	public StudyIndexModel GetDownModulerIndexData(int takeCourseSeq, String chapterNo, int frameNo) {
		// Module frames live in study_index too, so this is the same lookup by frame.
		return GetDownStudyIndexData(takeCourseSeq, chapterNo, frameNo);
	}

	public ArrayList<StudyIndexModel> GetDownStudyIndexDataList(int takeCourseSeq, String chapterNo) {
		return selectList(StudyIndexModel.class, T_STUDY_INDEX, "take_course_seq=? AND chapter_no=?", "frame_no",
				String.valueOf(takeCourseSeq), chapterNo);
	}

	public ArrayList<StudyIndexModel> GetDownStudyIndexDataListExistsVideo(int takeCourseSeq, String chapterNo) {
		// full_path<>'' leaves out frames without a video; a NULL full_path also fails the
		// comparison in SQL and is left out.
		return selectList(StudyIndexModel.class, T_STUDY_INDEX, "take_course_seq=? AND chapter_no=? AND full_path<>''", "frame_no",
				String.valueOf(takeCourseSeq), chapterNo);
	}

	public StudyIndexModel GetDownStudyIndexNextExistVideoItem(int takeCourseSeq, String chapterNo, int frameNo) {
		// The smallest frame_no above frameNo that has a video: with frames 1, 2 (no video) and 3,
		// asking from 1 gives 3. An empty model after the last video.
		return selectOne(new StudyIndexModel(), T_STUDY_INDEX, "take_course_seq=? AND chapter_no=? AND frame_no>? AND full_path<>''", "frame_no",
				String.valueOf(takeCourseSeq), chapterNo, String.valueOf(frameNo));
	}

	public StudyIndexModel GetDownStudyIndexPrevExistVideoItem(int takeCourseSeq, String chapterNo, int frameNo) {
		// Descending order makes the first row the nearest earlier frame with a video.
		return selectOne(new StudyIndexModel(), T_STUDY_INDEX, "take_course_seq=? AND chapter_no=? AND frame_no<? AND full_path<>''", "frame_no DESC",
				String.valueOf(takeCourseSeq), chapterNo, String.valueOf(frameNo));
	}

	/** Every downloaded frame, by course, chapter and frame. */
	public ArrayList<StudyIndexModel> GetDownloadCompletedStudyIndexDataList() {
		// IN ('Y','y') accepts the flag in either case.
		return selectList(StudyIndexModel.class, T_STUDY_INDEX, "download_complete IN ('Y','y')", "take_course_seq, chapter_no, frame_no");
	}

	public void SetDownHtmlModuleIndexData(StudyIndexModel model) {
		replace(T_STUDY_INDEX, model);
	}

	public void DeleteDownStudyIndexData(int takeCourseSeq, String chapterNo) {
		// Removes every frame of the chapter on every storage.
		getWritableDatabase().delete(T_STUDY_INDEX, "take_course_seq=? AND chapter_no=?", new String[]{String.valueOf(takeCourseSeq), chapterNo});
	}

	// ------------------------------------------------------------------ course play log

	public String GetCurrentTime() {
		// A fixed US locale keeps the digits ASCII; text of this shape sorts in time order.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
	}

	public long SetStartPlayLogCourse(PlayLogCourseModel model) {
		ContentValues values = values(model);
		// play_no is dropped so AUTOINCREMENT assigns it; the returned row id is that play_no, or
		// -1 when the insert fails, and SetEndPlayLogCourse needs it.
		values.remove("play_no");
		return getWritableDatabase().insert(T_PLAY_LOG_COURSE, null, values);
	}

	public void SetEndPlayLogCourse(PlayLogCourseModel model) {
		// Only the end fields change; the start of the log stays as inserted. If model.play_no
		// matches no row, nothing is updated.
		ContentValues values = new ContentValues();
		values.put("end_date", model.end_date);
		values.put("end_sec", model.end_sec);
		values.put("movCompleteYn", model.movCompleteYn);
		getWritableDatabase().update(T_PLAY_LOG_COURSE, values, "play_no=?", new String[]{String.valueOf(model.play_no)});
	}

	public long GetPlayLogCourseCount() {
		// The highest play_no, not a row count; AUTOINCREMENT never reuses ids, so after rows are
		// deleted it can exceed the number of rows.
		return queryInt("SELECT MAX(play_no) FROM " + T_PLAY_LOG_COURSE);
	}

	public HashMap<String, String> GetPlayLogCourseItem(long playNo) {
		// An empty map when play_no has no row; every value is the cursor's text form.
		return selectRow(T_PLAY_LOG_COURSE, playNo);
	}

	public ArrayList<PlayLogCourseModel> GetNotSyncedPlayLogCourseList() {
		// Oldest first, so logs go out in the order they were played.
		return selectList(PlayLogCourseModel.class, T_PLAY_LOG_COURSE, WHERE_NOT_SYNCED, "play_no");
	}

	public void SetSyncedPlayLogCourse(long playNo) {
		// The row stays in the table; synced=1 only takes it out of the not-synced queries.
		setSynced(T_PLAY_LOG_COURSE, playNo);
	}

	public int GetLocalDBCourseLastViewSec(String courseCd, int takeCourseSeq, String chapterNo, String userId, int frameNo) {
		// end_sec of the latest log of the frame (highest play_no), synced or not; 0 when the
		// frame has no log.
		return queryInt("SELECT end_sec FROM " + T_PLAY_LOG_COURSE + " WHERE " + WHERE_COURSE_FRAME + " ORDER BY play_no DESC LIMIT 1",
				courseCd, String.valueOf(takeCourseSeq), chapterNo, userId, String.valueOf(frameNo));
	}

	public int GetLocalDBCourseMaxViewSec(String courseCd, int takeCourseSeq, String chapterNo, String userId, int frameNo) {
		// The furthest position any log of the frame reached.
		return queryInt("SELECT MAX(end_sec) FROM " + T_PLAY_LOG_COURSE + " WHERE " + WHERE_COURSE_FRAME,
				courseCd, String.valueOf(takeCourseSeq), chapterNo, userId, String.valueOf(frameNo));
	}

	/** Seconds played in the whole chapter on this device. */
	public int GetLocalDBCourseMobileTotalViewSec(String courseCd, int takeCourseSeq, String chapterNo, String userId) {
		// Only spans that moved forward count: logs 0→120 and 120→90 sum to 120, since the second
		// has end_sec below start_sec.
		return queryInt("SELECT SUM(end_sec-start_sec) FROM " + T_PLAY_LOG_COURSE
						+ " WHERE course_cd=? AND take_course_seq=? AND chapter_no=? AND user_id=? AND end_sec>start_sec",
				courseCd, String.valueOf(takeCourseSeq), chapterNo, userId);
	}

	/** The last position among the logs the server has not got yet (played offline); 0 if none. */
	public int GetOfflineModeCourseLastViewSec(String courseCd, int takeCourseSeq, String chapterNo, String userId, int frameNo) {
		// Like the last view second, but only among rows still marked synced=0.
		return queryInt("SELECT end_sec FROM " + T_PLAY_LOG_COURSE + " WHERE " + WHERE_COURSE_FRAME + " AND synced=0 ORDER BY play_no DESC LIMIT 1",
				courseCd, String.valueOf(takeCourseSeq), chapterNo, userId, String.valueOf(frameNo));
	}

	public int GetLocalDBModulerLastViewSec(String courseCd, int takeCourseSeq, String chapterNo, String userId, int frameNo) {
		// Module frames share the course log table and keys.
		return GetLocalDBCourseLastViewSec(courseCd, takeCourseSeq, chapterNo, userId, frameNo);
	}

	public int GetLocalDBModulerMaxViewSec(String courseCd, int takeCourseSeq, String chapterNo, String userId, int frameNo) {
		return GetLocalDBCourseMaxViewSec(courseCd, takeCourseSeq, chapterNo, userId, frameNo);
	}

	/** Seconds played in one module frame on this device. */
	public int GetLocalDBModulerMobileTotalViewSec(String courseCd, int takeCourseSeq, String chapterNo, String userId, int frameNo) {
		// The same forward-only sum as the chapter total, limited to one frame.
		return queryInt("SELECT SUM(end_sec-start_sec) FROM " + T_PLAY_LOG_COURSE + " WHERE " + WHERE_COURSE_FRAME + " AND end_sec>start_sec",
				courseCd, String.valueOf(takeCourseSeq), chapterNo, userId, String.valueOf(frameNo));
	}

	// ------------------------------------------------------------------ Imagine play log

	public long SetStartPlayLogImagine(PlayLogImagineModel model) {
		// The same start-then-end pattern as the course log; the returned id is needed to end the
		// row.
		ContentValues values = values(model);
		values.remove("play_no");
		return getWritableDatabase().insert(T_PLAY_LOG_IMAGINE, null, values);
	}

	public void SetEndPlayLogImagine(PlayLogImagineModel model) {
		ContentValues values = new ContentValues();
		values.put("end_date", model.end_date);
		values.put("end_sec", model.end_sec);
		// Imagine logs carry no completion flag, only the end date and second.
		getWritableDatabase().update(T_PLAY_LOG_IMAGINE, values, "play_no=?", new String[]{String.valueOf(model.play_no)});
	}

	public long GetPlayLogImagineCount() {
		return queryInt("SELECT MAX(play_no) FROM " + T_PLAY_LOG_IMAGINE);
	}

	public HashMap<String, String> GetPlayLogImagineItem(long playNo) {
		return selectRow(T_PLAY_LOG_IMAGINE, playNo);
	}

	public ArrayList<PlayLogImagineModel> GetNotSyncedPlayLogImagineList() {
		// Unlike course logs there is no nocondition_sync override, so a span without progress
		// never leaves this table as not synced.
		return selectList(PlayLogImagineModel.class, T_PLAY_LOG_IMAGINE, "synced=0 AND end_sec>start_sec", "play_no");
	}

	public void SetSyncedPlayLogImagine(long playNo) {
		setSynced(T_PLAY_LOG_IMAGINE, playNo);
	}

	public int GetLocalDBImagineLastViewSec(String goodsId, int companySeq, int contractNo, String userId) {
		// The latest Imagine log's end second for this learner and goods; 0 without logs.
		return queryInt("SELECT end_sec FROM " + T_PLAY_LOG_IMAGINE + " WHERE " + WHERE_IMAGINE + " ORDER BY play_no DESC LIMIT 1",
				goodsId, String.valueOf(companySeq), String.valueOf(contractNo), userId);
	}

	public int GetLocalDBImagineMaxViewSec(String goodsId, int companySeq, int contractNo, String userId) {
		// The furthest position reached over all Imagine logs of the goods.
		return queryInt("SELECT MAX(end_sec) FROM " + T_PLAY_LOG_IMAGINE + " WHERE " + WHERE_IMAGINE,
				goodsId, String.valueOf(companySeq), String.valueOf(contractNo), userId);
	}

	public int GetLocalDBImagineMobileTotalViewSec(String goodsId, int companySeq, int contractNo, String userId) {
		// Forward-only spans summed, as for course logs.
		return queryInt("SELECT SUM(end_sec-start_sec) FROM " + T_PLAY_LOG_IMAGINE + " WHERE " + WHERE_IMAGINE + " AND end_sec>start_sec",
				goodsId, String.valueOf(companySeq), String.valueOf(contractNo), userId);
	}

	// ------------------------------------------------------------------ Sangsang downloads

	/** An empty model when the goods is not on the device. */
	public TakeSangSangModel GetDownTakeSangSangData(String goodsId) {
		// Looked up by goods_id, the table's primary key.
		return selectOne(new TakeSangSangModel(), T_TAKE_SANGSANG, "goods_id=?", null, goodsId);
	}

	public void DeleteDownTakeSangSangData(String seGoodsId) {
		// Deletes by se_goods_id, so every goods row under that id goes.
		getWritableDatabase().delete(T_TAKE_SANGSANG, "se_goods_id=?", new String[]{seGoodsId});
	}

	public StudySangSangModel GetDownStudySangSangData(String goodsId, int contentsSeq) {
		// Without storage, several rows can match; with no ordering, which one comes first is left
		// to SQLite.
		return selectOne(new StudySangSangModel(), T_STUDY_SANGSANG, "goods_id=? AND contents_seq=?", null, goodsId, String.valueOf(contentsSeq));
	}

	public StudySangSangModel GetDownStudySangSangData(String goodsId, int contentsSeq, String externalMemory) {
		// Storage is part of the primary key, so this picks at most one row.
		return selectOne(new StudySangSangModel(), T_STUDY_SANGSANG, "goods_id=? AND contents_seq=? AND external_memory=?", null,
				goodsId, String.valueOf(contentsSeq), externalMemory);
	}

	public ArrayList<StudySangSangModel> GetDownloadCompletedStudySangSangDataList(String goodsId) {
		// Only downloaded contents of the goods, in content order.
		return selectList(StudySangSangModel.class, T_STUDY_SANGSANG, "goods_id=? AND download_complete IN ('Y','y')", "contents_seq", goodsId);
	}

	/** Every downloaded Sangsang content, by goods. */
	public ArrayList<StudySangSangModel> GetDownloadCompletedStudySangSangDataList() {
		return selectList(StudySangSangModel.class, T_STUDY_SANGSANG, "download_complete IN ('Y','y')", "goods_id, contents_seq");
	}

	public int GetDownStudySangSangDataCount(String seGoodsId) {
		// Counts every content row under the se goods id, downloaded or not.
		return queryInt("SELECT COUNT(*) FROM " + T_STUDY_SANGSANG + " WHERE se_goods_id=?", seGoodsId);
	}

	public void DeleteDownStudySangSangData(String goodsId, int contentsSeq, String externalMemory) {
		// Deletes the copy on one storage; a copy on another storage stays.
		getWritableDatabase().delete(T_STUDY_SANGSANG, "goods_id=? AND contents_seq=? AND external_memory=?",
				new String[]{goodsId, String.valueOf(contentsSeq), externalMemory});
	}

	public void SetDownStudySangSangData(StudySangSangModel model) {
		// Replaces by goods_id, contents_seq and external_memory.
		replace(T_STUDY_SANGSANG, model);
	}

	/** The content row with the learner's progress from the PlayImagineInfo answer. */
	public StudySangSangModel GetDownStudyImagineModel(ResultImagineListMap res, String goodsId, int companySeq, int contentsSeq, String seGoodsId, int contractNo, String userId, String fullPath) {
		// Builds the model only; nothing is written until SetDownStudySangSangData.
		// external_memory, drm_type and download_complete keep the model's initial values.
		StudySangSangModel model = new StudySangSangModel();
		model.goods_id = goodsId;
		model.company_seq = companySeq;
		model.contents_seq = contentsSeq;
		model.se_goods_id = seGoodsId;
		model.contract_no = contractNo;
		model.user_id = userId;
		model.full_path = fullPath;
		model.contents_nm = res.contents_nm;
		model.last_view_sec = res.last_view_sec;
		model.view_sec = res.view_sec;
		model.view_sec_mobile = res.view_sec_mobile;
		model.max_view_sec = res.max_view_sec;
		model.view_no = res.view_no;
		model.contents_view_sec = res.contents_view_sec;
		model.pass_yn = res.pass_yn;
		model.vertical_use_yn = res.vertical_use_yn;
		model.contents_pass_yn = res.contents_pass_yn;
		model.lgcare_player_alert = res.lgcare_player_alert;
		model.lgcare_player_custom = res.lgcare_player_custom;
		return model;
	}

	// ------------------------------------------------------------------ app settings

	public AppSettingsModel GetAppSettings(int companySeq) {
		// An empty model when the company has no row; no method here writes app_settings.
		return selectOne(new AppSettingsModel(), T_APP_SETTINGS, "company_seq=?", null, String.valueOf(companySeq));
	}

	// ------------------------------------------------------------------ quick-study history

	public void insertHistory(String webviewUrl, String scheme, long timeMillis, TabLocation tabLocation, StudyType studyType) {
		// study_time holds the milliseconds as given; the two enums are stored by their ids.
		ContentValues values = new ContentValues();
		values.put("webview_url", webviewUrl);
		values.put("scheme", scheme);
		values.put("study_time", timeMillis);
		values.put("tab_location", tabLocation.getTabId());
		values.put("study_type", studyType.getCode());
		getWritableDatabase().insert(T_HISTORY, null, values);
	}

	/** The latest study opened: "webview_url", "scheme" and "study_type"; null when there is none. */
	public HashMap<String, String> getLastStudyInfo() {
		// Newest study_time first; equal times fall to the higher history_no, the later insert.
		Cursor c = getReadableDatabase().rawQuery("SELECT webview_url, scheme, study_type FROM " + T_HISTORY
				+ " ORDER BY study_time DESC, history_no DESC LIMIT 1", null);
		try {
			return c.moveToFirst() ? rowMap(c) : null;
		} finally {
			c.close();
		}
	}

	/** Drops every history but the latest, the one quick study opens. */
	public void deleteHistories() {
		// Uses the same order as getLastStudyInfo, so the row it returns is the one kept.
		getWritableDatabase().delete(T_HISTORY, "history_no NOT IN (SELECT history_no FROM " + T_HISTORY
				+ " ORDER BY study_time DESC, history_no DESC LIMIT 1)", null);
	}

	// ------------------------------------------------------------------ rows and models

	private void replace(String table, Object model) {
		// CONFLICT_REPLACE turns a primary key clash into delete-and-insert instead of an error.
		getWritableDatabase().insertWithOnConflict(table, null, values(model), SQLiteDatabase.CONFLICT_REPLACE);
	}

	private void setSynced(String table, long playNo) {
		ContentValues values = new ContentValues();
		values.put("synced", 1);
		getWritableDatabase().update(table, values, "play_no=?", new String[]{String.valueOf(playNo)});
	}

	/** The first matching row in the given model, or the model untouched when nothing matches. */
	private <T> T selectOne(T model, String table, String where, String orderBy, String... args) {
		// At most one row is read; fill runs only when there is one.
		Cursor c = getReadableDatabase().query(table, null, where, args, null, null, orderBy, "1");
		try {
			if (c.moveToFirst())
				fill(c, model);
			return model;
		} finally {
			c.close();
		}
	}

	/**
	 * Each row goes into a new instance made by the public no-argument constructor; a model
	 * without one fails with IllegalStateException.
	 */
	private <T> ArrayList<T> selectList(Class<T> type, String table, String where, String orderBy, String... args) {
		ArrayList<T> list = new ArrayList<>();
		Cursor c = getReadableDatabase().query(table, null, where, args, null, null, orderBy);
		try {
			while (c.moveToNext())
				list.add(fill(c, type.getConstructor().newInstance()));
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		} finally {
			c.close();
		}
		return list;
	}

	private HashMap<String, String> selectRow(String table, long playNo) {
		Cursor c = getReadableDatabase().query(table, null, "play_no=?", new String[]{String.valueOf(playNo)}, null, null, null);
		try {
			// An empty map, not null, when play_no has no row.
			return c.moveToFirst() ? rowMap(c) : new HashMap<String, String>();
		} finally {
			c.close();
		}
	}

	private int queryInt(String sql, String... args) {
		Cursor c = getReadableDatabase().rawQuery(sql, args);
		try {
			// 0 when no row comes back; only the first column is read.
			return c.moveToFirst() ? c.getInt(0) : 0;
		} finally {
			c.close();
		}
	}

	private static HashMap<String, String> rowMap(Cursor c) {
		HashMap<String, String> map = new HashMap<>();
		// Keyed by column name; a NULL column maps to null.
		for (int i = 0; i < c.getColumnCount(); i++)
			map.put(c.getColumnName(i), c.getString(i));
		return map;
	}

	private static <T> T fill(Cursor c, T model) {
		try {
			// getFields returns only public fields, inherited ones included.
			for (Field f : model.getClass().getFields()) {
				int i = c.getColumnIndex(f.getName());
				// A field with no column of its name keeps its value; static fields are skipped.
				if (i < 0 || Modifier.isStatic(f.getModifiers()))
					continue;
				// int and long fields are read as numbers; any other field receives a String, NULL
				// as "", so models may hold only int, long and String fields that match columns.
				if (f.getType() == int.class)
					f.setInt(model, c.getInt(i));
				else if (f.getType() == long.class)
					f.setLong(model, c.getLong(i));
				else
					f.set(model, c.isNull(i) ? "" : c.getString(i));
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		return model;
	}

	private static ContentValues values(Object model) {
		ContentValues values = new ContentValues();
		try {
			// Every public non-static field is written, so each needs a column of the same name in
			// the target table.
			for (Field f : model.getClass().getFields()) {
				if (Modifier.isStatic(f.getModifiers()))
					continue;
				Object value = f.get(model);
				// null becomes SQL NULL; others go in as text, and SQLite's INTEGER affinity
				// stores text such as "12" as the number 12.
				if (value == null)
					values.putNull(f.getName());
				else
					values.put(f.getName(), value.toString());
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		return values;
	}
}
