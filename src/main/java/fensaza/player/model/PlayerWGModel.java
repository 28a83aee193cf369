/*
 * Holds the state and rules for playing one web-content study item. The constructor reads launch
 * extras into public fields and looks up the item's local download record. It then asks the server
 * for a title and a duplicate-study result and builds the subtitle source. The player later reads
 * from it the play URL, speed limits, alert settings and restriction flags, and records start and
 * end play logs in the local database. Field state is shared by every method, so the constructor,
 * restoreSavedPlayData and setModelForNextChapter each rebuild studyIndexModel and subtitleTool
 * after the identifiers they depend on are set.
 */
package fensaza.player.model;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import fensaza.custom.CompanyCustomAction;
import fensaza.domain.DomainAddress;
import fensaza.drm.models.PlayLogCourseModel;
import fensaza.drm.models.StudyIndexModel;
import fensaza.library.BundleUtility;
import fensaza.library.DeviceInfo;
import fensaza.library.SyncUtility;
import fensaza.library.Utilities;
import fensaza.log.FensazaLog;
import fensaza.player.data.CoursePlayData;
import fensaza.player.data.NextCoursePlayData;
import fensaza.player.data.StudyPlayData;
import fensaza.player.enums.DirectionButtonType;
import fensaza.player.enums.FrameContentType;
import fensaza.player.tooldata.SubtitleTool;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import kr.co.fensaza.network.Call;
import kr.co.fensaza.network.Callback;
import kr.co.fensaza.network.JsonResponse;
import kr.co.fensaza.network.Response;

import org.json.JSONArray;

/**
 * Implements Callback so that requestOverlapCheck can pass this instance as the receiver of the
 * duplicate-study response.
 */
public class PlayerWGModel extends PlayerModelBase implements Callback {

	public static final String TAG = "PlayerWGModel";
	public static String getTag() {
		return TAG;
	}

	// -----------------------------------------------------------------------------
	// Data
	// -----------------------------------------------------------------------------
	
	public boolean mOverlapStudy = false;
	/**
	 * Sent as the guid of each overlap check and replaced by the "Data" field of each JSON reply,
	 * so every check sends the value returned by the previous one; the first check sends an empty
	 * string.
	 */
	public String mOverlapData = "";
	public String mCourseCd = "";
	public int mTakeCourseSeq = 0;
	public String mChapterNo = "";
	public int mFrameNo = 0;
	public String mUserId = "";
	public String mProgressRestrictionYn = "";
	public int mStudySec = 0;
	public boolean mPptAvailable = false;
	public String mCourseName = "";
	public String mIndexName = "";
	public int mIndexNo = 0;
	public int mLastViewSec = 0;
	public int mMaxViewSec = 0;
	/**
	 * A "Y"/"N" flag that drives speed limits, alert timing, progress restriction and the
	 * completion flag written into the end play log.
	 */
	public String mPassYn = "N";
	public String mStudyEndDate = "";
	public String mLocalFilePath = "";
	public String mExternalMemory = "";
	/**
	 * "N" or "n" turns off play-log writes. SavePlayLogProgress syncs only on "Y" or "y", so a
	 * value such as "" still writes logs but never syncs.
	 */
	public String mSaveProgressYn = "Y";
	public String m_vertical_use_yn = "";
	public String mCompulsionStudyType = "";
	public boolean mIsCompulsionStudy = false;
	public boolean mProgressControlCustom;
	public boolean mMovComplete = false;
	public String refund_yn = "N";
	public String mContentsUrl = "";

	/**
	 * Row number returned by SetStartPlayLogCourse; -1 until a start log is written. A value of
	 * zero or less means the insert failed, and pendingPlayLog then keeps the model so EndPlayLog
	 * can retry it.
	 */
	public long playLogNo = -1;
	public PlayLogCourseModel pendingPlayLog = null;

	public Activity activity;
	public StudyIndexModel studyIndexModel;

	public SubtitleTool subtitleTool;

	@Override
	public boolean isMultiVideo() {
		return false;
	}

	@Override
	public int getMaxViewSec() {
		// Reads the stored maximum from the local database, keyed by course, take sequence,
		// chapter, user and frame; the max_view_sec extra held in mMaxViewSec is not consulted
		// here.
		return m_SqlManager.GetLocalDBCourseMaxViewSec(mCourseCd, mTakeCourseSeq, mChapterNo, mUserId, mFrameNo);
	};

	//---------------------------------------------------------------------------------
	// Function
	// 생성자
	public PlayerWGModel(Activity activity){
		super(activity);
		FensazaLog.get(m_ParentActivity).d(TAG, "PlayerStudyDataWeb");

		this.activity = activity;
		Bundle extras = activity.getIntent().getExtras();
		// Without extras every field keeps its default, and studyIndexModel and subtitleTool stay
		// null; GetPlayerUrl, hasSubtitle and getSubtitle all handle that null.
		if (extras == null) return;

		//기본 정보 가져오기
		String defaultInfo = BundleUtility.getValue(extras, "defaultInfo", "");
		// A missing or malformed defaultInfo also stops here, so no title request, overlap check
		// or subtitle loading happens.
		if (!parseDefaultInfo(defaultInfo)) return;

		mUserId = BundleUtility.getValue(extras, "user_id", "");
		title = BundleUtility.getValue(extras, "title", "");
		mContentsUrl = BundleUtility.getValue(extras, "contentsUrl", "");
		mProgressRestrictionYn = BundleUtility.getValue(extras, "progress_restriction_yn", "");
		mCourseName = BundleUtility.getValue(extras, "course_nm", "");
		mIndexName = BundleUtility.getValue(extras, "index_nm", "");
		mIndexNo = BundleUtility.getValue(extras, "index_no", 0);
		mLastViewSec = BundleUtility.getValue(extras, "last_view_sec", 0);
		mMaxViewSec = BundleUtility.getValue(extras, "max_view_sec", 0);
		mStudySec = BundleUtility.getValue(extras, "study_sec", 0);
		mPassYn = BundleUtility.getValue(extras, "pass_yn", "");
		mStudyEndDate = BundleUtility.getValue(extras, "study_end_date", "");
		mLocalFilePath = BundleUtility.getValue(extras, "localFilePath", "");
		mExternalMemory = BundleUtility.getValue(extras, "external_memory", "");
		mCompulsionStudyType = BundleUtility.getValue(extras, "compulsion_study_type", "N");
		// The stored type defaults to "N", but the boolean is true only for "y" or "Y"; any other
		// value, including an empty one, counts as not compulsory.
		mIsCompulsionStudy = "y".equalsIgnoreCase(BundleUtility.getValue(extras, "compulsion_study_type", ""));
		mProgressControlCustom = BundleUtility.getValue(extras, "progress_control_custom_yn", false);
		mSaveProgressYn = BundleUtility.getValue(extras, "save_progress_yn", "Y");
		refund_yn = BundleUtility.getValue(extras, "refund_yn", "N");
		m_vertical_use_yn = BundleUtility.getValue(extras, "vertical_use_yn", "N");

		//DB에서 데이터 가져오기
		studyIndexModel = m_SqlManager.GetDownStudyIndexData(mTakeCourseSeq, mChapterNo, mExternalMemory);

		//제목 얻어오기
		requestTitle();

		//중복 수강 체크
		requestOverlapCheck();

		//자막 생성
		subtitleTool = new SubtitleTool(mCourseCd, mChapterNo, mFrameNo);
	}

	// defaultInfo: courseCd/takeCourseSeq/chapterNo/frameNo
	public final boolean parseDefaultInfo(String defaultInfo) {
		if (TextUtils.isEmpty(defaultInfo)) return false;

		String[] fields = defaultInfo.split("/");
		if (fields.length != 4) return false;
		mCourseCd = fields[0];
		mTakeCourseSeq = Integer.parseInt(fields[1]);
		mChapterNo = fields[2];
		mFrameNo = Integer.parseInt(fields[3]);
		return true;
	}

	//===========================================================================================================
	// 제목얻어오기
	//===========================================================================================================
	public final void requestTitle() {
		// Goes to the server only when the extras gave no title. title is replaced only by a
		// JsonResponse; any other reply just logs the response code.
		if (TextUtils.isEmpty(title)) {
			String urlMoc = DomainAddress.getUrlMoc(activity);
			String requestUrl = urlMoc + "/Fensaza_Player/Android.aspx?";
			String param = String.format("action=%s&courseCd=%s&chapterNo=%s&frameNo=%s", "GetIndexNm", mCourseCd, mChapterNo, mFrameNo);

			new Call(requestUrl + param).call(new Callback() {
				@Override
				public void onResponse(Call call, int responseCode, Response response) {
					if (response != null && response instanceof JsonResponse) {
						title = ((JsonResponse)response).getString("Title");
						return;
					}
					FensazaLog.get(m_ParentActivity).d(TAG, "request title fail." + " error code : " + responseCode);
				}
			});
		}
	}

	//===========================================================================================================
	// 중복 수강 요청 및 응답
	//===========================================================================================================
	public final void requestOverlapCheck() {
		// Skipped entirely on a local IP. Otherwise it runs only against the real server and only
		// when the inherited isCourseOverlap flag is set.
		if (DeviceInfo.isLocalIp(activity)) return;
		if (DomainAddress.isRealServer() && isCourseOverlap) {
			String urlMoc = DomainAddress.getUrlMoc(activity);
			String requestUrl = urlMoc + "/api.aspx";
			String param = String.format("action=%s&user_id=%s&guid=%s", "CoursePlayerOverlapCheck", mUserId, mOverlapData);
			new Call(requestUrl + "?" + param).call(this);
		}
	}

	@Override
	public void onResponse(Call call, int responseCode, Response response) {
		if (response instanceof JsonResponse) {
			FensazaLog.get(m_ParentActivity).d("TEST", "url : " + call.getUrl());
			JsonResponse jsonResponse = (JsonResponse) response;
			// ResultCode 0 sets the duplicate-study flag and any other code clears it;
			// IsOverlapStudy and CheckOverlapStudyRestriction both return this flag.
			mOverlapStudy = jsonResponse.getInt("ResultCode") == 0;
			mOverlapData = jsonResponse.getString("Data");
		} else {
			FensazaLog.get(m_ParentActivity).d("TEST", "response : " + response.toString());
			FensazaLog.get(m_ParentActivity).d("TEST", "isOverlapStudy : " + mOverlapStudy);
		}

	}

	@Override
	public String GetPlayerUrl() {
		// Prefers the local file only when the download record says download_complete is "y"/"Y"
		// and the file exists. For example, a complete record whose file has been deleted still
		// streams from mContentsUrl.
		String playURL = mContentsUrl;
		if (studyIndexModel != null) {
			if ("y".equalsIgnoreCase(studyIndexModel.download_complete)) {
				if (new File(mLocalFilePath).exists()) {
					playURL = mLocalFilePath;
				}
			}
		}
		return playURL;
	};

	@Override
	public StudyPlayData getSavingPlayData() {
		// Copies the current fields into a CoursePlayData snapshot that restoreSavedPlayData reads
		// back later.
		CoursePlayData data = new CoursePlayData();
		data.title = title;
		data.contentsUrl = mContentsUrl;
		data.progressRestrictionYn = mProgressRestrictionYn;
		data.courseCd = mCourseCd;
		data.takeCourseSeq = mTakeCourseSeq;
		data.chapterNo = mChapterNo;
		data.frameNo = mFrameNo;
		data.userId = mUserId;
		data.courseName = mCourseName;
		data.indexName = mIndexName;
		data.indexNo = mIndexNo;
		data.lastViewSec = mLastViewSec;
		data.studySec = mStudySec;
		data.passYn = mPassYn;
		data.studyEndDate = mStudyEndDate;
		data.localFilePath = mLocalFilePath;
		data.externalMemory = mExternalMemory;
		data.compulsionStudyType = mCompulsionStudyType;
		data.isCompulsionStudy = mIsCompulsionStudy;
		data.progressControlCustom = mProgressControlCustom;
		data.refundYn = refund_yn;
		data.maxViewSec = mMaxViewSec;
		data.vertical_use_yn = m_vertical_use_yn;
		return data;
	}

	@Override
	public void restoreSavedPlayData(StudyPlayData data) {
		// The data must be a CoursePlayData or the cast throws ClassCastException. Course code,
		// take sequence, chapter, frame, user and several flags are not restored, so the lookups
		// below use whatever values those fields hold now.
		CoursePlayData savePlayData = (CoursePlayData)data;
		title = savePlayData.title;
		mContentsUrl = savePlayData.contentsUrl;
		mProgressRestrictionYn = savePlayData.progressRestrictionYn;
		mCourseName = savePlayData.courseName;
		mIndexName = savePlayData.indexName;
		mIndexNo = savePlayData.indexNo;
		mLastViewSec = savePlayData.lastViewSec;
		mStudySec = savePlayData.studySec;
		mPassYn = savePlayData.passYn;
		mStudyEndDate = savePlayData.studyEndDate;
		mLocalFilePath = savePlayData.localFilePath;
		mExternalMemory = savePlayData.externalMemory;
		mIsCompulsionStudy= savePlayData.isCompulsionStudy;
		refund_yn = savePlayData.refundYn;

		// Rebuilt after the restore because the download lookup depends on the restored
		// external-memory value.
		studyIndexModel = m_SqlManager.GetDownStudyIndexData(mTakeCourseSeq, mChapterNo, mExternalMemory);
		subtitleTool = new SubtitleTool(mCourseCd, mChapterNo, mFrameNo);
	}


	@Override
	public boolean hasNextVideo() {
		return false;
	}

	@Override
	public FrameContentType setNextVideo(boolean isManual, boolean movieEnded, String studyGuid) {
		return FrameContentType.NONE;
	}

	@Override
	public boolean loadVideo(int takeCourseSeq, String chapterNo, int frameNo) {
		return false;
	}

	@Override
	public FrameContentType setPrevVideo(boolean isManual) {
		return FrameContentType.NONE;
	}


	@Override
	public float getDefaultRate() {
		// The starting speed comes from the per-course setting.
		return CompanyCustomAction.getStartRate(mCourseCd);
	}


	@Override
	public float getMaxSpeedRate() {
		// Order matters. When pass-based rate cancellation applies and the course is passed, the
		// player default maximum wins before the course rate is checked. Otherwise a negative
		// course rate means there is no course-specific value, so -1 falls back to
		// getPlayerMaxRate.
		float rate = CompanyCustomAction.getMaxRate(mCourseCd);

		if(CompanyCustomAction.isPassPlayRateCancellation() && "Y".equalsIgnoreCase(mPassYn)){
			return CompanyCustomAction.getPlayerDefaultMaxRate();
		}

		if (rate < 0f) {
			rate = CompanyCustomAction.getPlayerMaxRate();
		}
		return rate;
	}

	@Override
	public float getMinSpeedRate() {
		// Same order as getMaxSpeedRate, using the minimum-rate settings.
		float rate = CompanyCustomAction.getMinRate(mCourseCd);

		if(CompanyCustomAction.isPassPlayRateCancellation() && "Y".equalsIgnoreCase(mPassYn)){
			return CompanyCustomAction.getPlayerDefaultMinRate();
		}

		if (rate < 0f) {
			rate = CompanyCustomAction.getPlayerMinRate();
		}
		return rate;
	}

	@Override
	public String getFrameHtmlUrl(String studyStartFrameDay) {
		return "";
	}

	@Override
	public void StartPlayLog(int nStartTime, String sStudyGuid, long nDurationSec, String strMoviePath,float nSpeed_rate) {

		// Logging is skipped only for "N" or "n"; any other value, including an empty one, records
		// a start log.
		if (!"N".equals(mSaveProgressYn) && !"n".equals(mSaveProgressYn)) {
			//기본설정
			PlayLogCourseModel playLog = new PlayLogCourseModel();
			FensazaLog.get(m_ParentActivity).d(TAG, "StartPlayLog startSec : " + nStartTime);
			playLog.course_cd = mCourseCd;
			playLog.chapter_no = mChapterNo;
			playLog.frame_no = mFrameNo;
			playLog.take_course_seq = mTakeCourseSeq;
			playLog.user_id = mUserId;
			playLog.reg_ip = Utilities.getLocalIpAddress();

			// An empty local IP is stored as "0" so the column is never left empty.
			if(TextUtils.isEmpty(playLog.reg_ip))
				playLog.reg_ip="0";

			playLog.start_date = m_SqlManager.GetCurrentTime();
			playLog.start_sec = nStartTime;
			// Each start log gets a new upper-case UUID as its sync guid.
			playLog.sync_guid = UUID.randomUUID().toString().toUpperCase();

			//로그복원
			playLog.study_guid = sStudyGuid;

			//로그복구
			playLog.synced = 0;
			playLog.movie_path = strMoviePath;
			playLog.movCompleteYn = mPassYn;
			// A result of zero or less is treated as a failed insert, and the model is kept for a
			// retry when the log ends.
			playLogNo = m_SqlManager.SetStartPlayLogCourse(playLog);
			if (playLogNo <= 0)
				pendingPlayLog = playLog;
			else
				pendingPlayLog = null;
		}
	}

  	@Override
	public void EndPlayLog(int nEndTime) {
		if ("N".equals(mSaveProgressYn) || "n".equals(mSaveProgressYn))
			return;
		// Retries a failed start insert before the end is written, so the end update can target a
		// real row.
		if (playLogNo <= 0 && pendingPlayLog != null) {
			playLogNo = m_SqlManager.SetStartPlayLogCourse(pendingPlayLog);
			if (playLogNo > 0)
				pendingPlayLog = null;
		}
		// pendingPlayLog is still set here only if the retry also failed; in that case play_no
		// falls back to GetPlayLogCourseCount. After a successful insert, a fresh model carries
		// only play_no and the end fields.
		PlayLogCourseModel playLog = pendingPlayLog;
		if (playLog == null)
			playLog = new PlayLogCourseModel();
		if (playLogNo > 0)
			playLog.play_no = playLogNo;
		else
			playLog.play_no = m_SqlManager.GetPlayLogCourseCount();

		playLog.end_date = m_SqlManager.GetCurrentTime();
		playLog.end_sec = nEndTime;

		// A passed course forces the completion flag on; nothing here turns it back off, so
		// otherwise it reflects the latest setMovComplete call.
		if ("Y".equalsIgnoreCase(mPassYn)) {
			setMovComplete(true);
		}

		playLog.movCompleteYn = isMovComplete() ? "Y" : "N";

		// 코스 플레이로그 수정
		m_SqlManager.SetEndPlayLogCourse(playLog);
	}

	public boolean isMovComplete() {
		return mMovComplete;
	}

	@Override
	public void setMovComplete(boolean movComplete) {
		this.mMovComplete = movComplete;
	}

	@Override
	public void SavePlayLogProgress() {

		if ("Y".equals(mSaveProgressYn) || "y".equals(mSaveProgressYn)) {
			SyncUtility.get(m_ParentActivity).syncAll(false, false);
		}
	}


	@Override
	public void CheckOverlapStudy() {
		requestOverlapCheck();
	}

	@Override
	public boolean CheckOverlapStudyRestriction() {
		return mOverlapStudy;
	}

	@Override
	public boolean CheckProgressRestriction() {
		// && binds tighter than ||, so this is true when custom progress control is on, or when
		// the pass flag is exactly "N" and the restriction is exactly "Y". For example, custom
		// off, pass "N" and restriction "Y" gives true, while pass "Y" gives false.
		if (mProgressControlCustom || TextUtils.equals("N", mPassYn) && TextUtils.equals("Y", mProgressRestrictionYn)) {
			return true;
		}
		else {
			return false;
		}
	}

	@Override
	public boolean HasPpt() {
        return mPptAvailable;
	}

	@Override
	public String getAlertMessage() {
		// Only this one course code gets a fixed prompt; every other course returns null.
		if (mCourseCd.equals("HLSC39181")) {
			return "영상을 계속 보시려면 확인을 눌러주세요.";
		}
		else return null;
	}

	@Override
	public Boolean getAlertRepeatYN() {
		if (mCourseCd.equals("HLSC39181")) {
			return false;
		}
		else return true;
	}

	@Override
	public long getAlertSec() {
		// The comparison is case-sensitive, so only exactly "N" gives 300; "n" gives 0.
		if (mCourseCd.equals("HLSC39181") && mPassYn.equals("N")) {
			return 300;
		}
		else return 0;
	}

	@Override
	public int getAlertShowType() {
		if (mCourseCd.equals("HLSC39181")) {
			return 1;
		}
		else return 0;
	}

	@Override
	public Call getCallFirstPlayCustomData() {
        // Builds a one-second log (start 0, end 1) whose study guid equals its sync guid and packs
        // it as a JSON array into the form field "d". The Call is only configured here; the caller
        // sends it.
        PlayLogCourseModel playLog = new PlayLogCourseModel();

		playLog.chapter_no = mChapterNo;
		playLog.course_cd = mCourseCd;
		playLog.start_date = m_SqlManager.GetCurrentTime();
		playLog.start_sec = 0;
		playLog.end_date = m_SqlManager.GetCurrentTime();
		playLog.end_sec = 1;
        playLog.frame_no = mFrameNo;
		playLog.reg_ip = Utilities.getLocalIpAddress();

		if(TextUtils.isEmpty(playLog.reg_ip))
			playLog.reg_ip="0";

		playLog.sync_guid = UUID.randomUUID().toString().toUpperCase();
        playLog.study_guid = playLog.sync_guid;
        playLog.take_course_seq = mTakeCourseSeq;
		playLog.user_id = mUserId;

		JSONArray jsonArray = new JSONArray();
		try {
			// If getJsonValue throws, the exception is only printed, and "d" is sent as an empty
			// array.
			jsonArray.put(playLog.getJsonValue());
		} catch (Exception e) {
			e.printStackTrace();
		}

		String url = String.format("%s/api/Sync/PlaylogCourse", DomainAddress.getUrlApi(m_ParentActivity));

		Map<String, String> params = new HashMap<>();
		params.put("d", jsonArray.toString());

		return new Call(url).setMethod("POST").setRequestType("application/x-www-form-urlencoded").setTimeout(30_000).setParamMap(params);
	}

	@Override
	public Call getCallCheckRefundProgress() {
		Call call;
		String urlMoc = DomainAddress.getUrlMoc(m_ParentActivity);
		String actionUrl = urlMoc + "/fensaza_player/android.aspx?action=GetStudySecInfo&courseCd=%s&takeCourseSeq=%s&chapterNo=%s";
		String requestUrl = String.format(actionUrl, mCourseCd, String.valueOf(mTakeCourseSeq), mChapterNo);

		Map<String, String> params = new HashMap<>();
		// Returns null when the course code or chapter is empty, so callers must check for null
		// before sending.
		if (Utilities.isStringEmpty(mCourseCd) || Utilities.isStringEmpty(String.valueOf(mTakeCourseSeq)) || Utilities.isStringEmpty(mChapterNo)) {
			call = null;
		}
		else {
			call = new Call(requestUrl);
			call.setMethod("GET").setRequestType("application/json");
		}

		return call;
	}

	@Override
	public String getPromiseUrl() {
		// promise_url is an inherited format string; the take sequence comes before the course
		// code, and the arguments must match its placeholders in that order.
		return String.format(promise_url, mTakeCourseSeq, mCourseCd);
	}

	@Override
	public String getQuizUrl() {
		return String.format(quiz_url, mCourseCd, mTakeCourseSeq, mChapterNo, mFrameNo, mUserId);
	}

	@Override
	public void requestQuizMissing(Callback callback) {
		// Unlike getQuizUrl, the frame number is passed as a String, so the inherited format must
		// accept it for that placeholder.
		new Call(String.format(quiz_missing_url, mCourseCd, mTakeCourseSeq, mChapterNo, String.valueOf(mFrameNo), mUserId)).call(callback);
	}

	@Override
	public FrameContentType getFrameContentType() {
		return FrameContentType.NONE;
	}

	@Override
	public DirectionButtonType showDirectionButton() {
		return DirectionButtonType.NONE;
	}

	@Override
	public boolean ShowSpeedControl() {
		// Each check hides the speed control on its own. With a lower-case "n" pass flag, the
		// first two checks still apply, but the refund check also accepts any case. A compulsory
		// item is hidden even when every rate rule allows it.
		if (CompanyCustomAction.isPassCheckCourse(mCourseCd) && ("N".equals(mPassYn) || "n".equals(mPassYn))) {
			return false;
		}
		if (CompanyCustomAction.isHiddenPassCheckPlayRate() && ("N".equals(mPassYn) || "n".equals(mPassYn))) {
			return false;
		}
		if (!CompanyCustomAction.isEnablePlayRate(mCourseCd)) {
			return false;
		}
		if ("Y".equalsIgnoreCase(refund_yn) && "N".equalsIgnoreCase(mPassYn)) {
			return false;
		}
		if (mIsCompulsionStudy) {
			return false;
		}
		return true;
	}

	@Override
	public boolean IsOverlapStudy() {
		return mOverlapStudy;
	}

	@Override
	public int GetLastViewSec() {
		int localSec = m_SqlManager.GetLocalDBCourseLastViewSec(mCourseCd, mTakeCourseSeq, mChapterNo, mUserId, mFrameNo);

		FensazaLog.get(m_ParentActivity).d(TAG, "GetLastViewSec() lastViewSecFromDB=" + localSec);
		FensazaLog.get(m_ParentActivity).d(TAG, "GetLastViewSec() last_view_sec by server=" + mLastViewSec);

		// Returns the larger of the local database value and the server value. For example, local
		// 120 and server 90 resume at 120; local 0 and server 90 resume at 90.
		return localSec >= mLastViewSec ? localSec : mLastViewSec;
	}

	@Override
	public int getMobileTotalViewSec() {
		return m_SqlManager.GetLocalDBCourseMobileTotalViewSec(mCourseCd, mTakeCourseSeq, mChapterNo, mUserId);
	}

	@Override
	public int getTotalViewSec() {
		// Unlike getMobileTotalViewSec, which reads the local database, this returns the study_sec
		// extra or the value restored from saved data.
		return mStudySec;
	}

	@Override
	public boolean hasSubtitle() {
		if (subtitleTool != null) {
			return subtitleTool.hasSubtitle();
		}
		return false;
	}

	@Override
	public String getSubtitle(long currentTime) {
		// Returns an empty string, not null, when there is no subtitle tool or no subtitle at this
		// time.
		if (subtitleTool != null) {
			SubtitleTool.SubtitleData subtitleData = subtitleTool.getCurrentSubtitle(currentTime);
			if (subtitleData != null) {
				return subtitleData.subtitle;
			}
		}
		return "";
	}

	@Override
	public void setModelForNextChapter(StudyPlayData data) {
		// The data must be a NextCoursePlayData. External memory is read from the current
		// settings, not from the data, and the download record is looked up only after the new
		// take sequence and chapter are set. The completion flag is reset from the new pass flag.
		// mIndexName, mProgressControlCustom, mPptAvailable and the duplicate-study state keep
		// their previous values.
		NextCoursePlayData savePlayData = (NextCoursePlayData)data;
		this.mCourseCd = savePlayData.courseCd;
		this.mTakeCourseSeq = savePlayData.takeCourseSeq;
		this.mChapterNo = savePlayData.chapterNo;
		this.mFrameNo = savePlayData.frameNo;
		this.mUserId = savePlayData.userId;
		this.mPassYn = savePlayData.passYn;
		this.mLastViewSec = savePlayData.lastViewSec;
		this.mProgressRestrictionYn = savePlayData.progressRestrictionYn;
		this.mContentsUrl = savePlayData.contentsUrl;
		this.title = savePlayData.title;
		this.mCourseName = savePlayData.courseName;
		this.mStudyEndDate = savePlayData.studyEndDate;
		this.mIndexNo = savePlayData.indexNo;
		this.mStudySec = savePlayData.studySec;
		this.mCompulsionStudyType = savePlayData.compulsionStudyType;
		this.mIsCompulsionStudy= "y".equalsIgnoreCase(mCompulsionStudyType);
		this.refund_yn = savePlayData.refundYn;
		this.mLocalFilePath = savePlayData.localFilePath;
		this.mExternalMemory = Utilities.getExternalMemorySettingValue(activity);
		studyIndexModel = m_SqlManager.GetDownStudyIndexData(mTakeCourseSeq, mChapterNo, mExternalMemory);
		this.mMovComplete = "Y".equalsIgnoreCase(mPassYn);
		this.mMaxViewSec = savePlayData.maxViewSec;
		this.m_vertical_use_yn = savePlayData.vertical_use_yn;
		subtitleTool = new SubtitleTool(mCourseCd, mChapterNo, mFrameNo);
	}

}
