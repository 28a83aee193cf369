/*
 * Holds the playback state of one course frame, read from the launching Activity's intent extras,
 * and serves it to the player through PlayerModelBase overrides. When the htmlLanguageType extra
 * is true, the constructor stops after reading the content URL and restriction flag, and most
 * methods then return early or return zero. Otherwise playback is logged to the local database:
 * StartPlayLog inserts a start row and EndPlayLog completes it, retrying the insert if the first
 * try failed. A duplicate-study check runs over the network with this object as the Callback, and
 * onResponse stores its result. Speed limits come from CompanyCustomAction and depend on passYn,
 * and getSavingPlayData/restoreSavedPlayData carry the fields through a CoursePlayData.
 */
package fensaza.player.model;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import fensaza.SharedPreference.PlayerPreference;
import fensaza.custom.CompanyCustomAction;
import fensaza.domain.DomainAddress;
import fensaza.drm.models.PlayLogCourseModel;
import fensaza.library.BundleUtility;
import fensaza.library.DeviceInfo;
import fensaza.library.ExceptionReporter;
import fensaza.library.SyncUtility;
import fensaza.library.Utilities;
import fensaza.library.hunetplayer.R;
import fensaza.log.FensazaLog;
import fensaza.player.data.CoursePlayData;
import fensaza.player.data.StudyPlayData;
import fensaza.player.enums.DirectionButtonType;
import fensaza.player.enums.FrameContentType;
import fensaza.player.tooldata.SubtitleTool;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

import kr.co.fensaza.network.Call;
import kr.co.fensaza.network.Callback;
import kr.co.fensaza.network.JsonResponse;
import kr.co.fensaza.network.Response;

/**
 * Implements Callback so that the duplicate-study request started in requestOverlapCheck delivers
 * its reply to onResponse.
 */
public class PlayerWHModel extends PlayerModelBase implements Callback{

	public static final String TAG = "PlayerWHModel";
	// 중복 수강 체크 값
	public boolean overlapStudy = false;
	/**
	 * Starts empty, is sent as the guid parameter of each duplicate-study request, and is replaced
	 * by the "Data" value of each JSON reply.
	 */
	public String overlapGuid = "";

	// 콘텐츠 URL
	public String contentsUrl = "";

	//progress_restriction_yn
	public String progressRestrictionYn = "";

	// 기본 재생에서 전달 받는 파라미터를 받는다.
	public String courseCd = "";
	public int takeCourseSeq = 0;
	public int progressNo = 0;

	public int currentFrame = 0;
	public int totalFrame = 0;
	public int lastViewSec = 0;

	public String chapterNo = "";
	public String lessonTitle = "";
	/**
	 * Kept as a string and parsed with Integer.parseInt or Integer.valueOf wherever a frame number
	 * is needed; the constructor defaults it to "1" when currentFrame is absent.
	 */
	public String frameNo = ""; //=> currentFrame
	public String courseName = "";
	public String indexName = "";
	public String indexNo = "";
	public int studySec = 0;
	public String passYn = "N";
	public String studyEndDate = "";
	public String localFilePath = "";

	public String userId = "0";

	public Boolean htmlLanguageType = false;	// HTML_LANGUAGE

	public boolean compulsionStudy = false;	// 강제 수강 여부

	public boolean movComplete = false;

	/**
	 * Stays at -1 until StartPlayLog gets a row number back; any value of 0 or less means the
	 * start row is not stored, and playLogCourse then holds the unsaved row.
	 */
	public long playLogNo=-1;
	public PlayLogCourseModel playLogCourse = null;
	public PlayerPreference playerPreference =null;
	public SubtitleTool subtitleTool;
	public Activity activity;
	public boolean progressControlCustom;
	/**
	 * The mark list and current mark are created before the extras null check, so both exist even
	 * when the Activity was started without extras.
	 */
	public PlayerWHModel(Activity context) {
		super(context);
		activity = context;
		Bundle iData	= activity.getIntent().getExtras();

		m_arMarkList = new ArrayList<MarkDataModel>();
		m_CurMarkData = new MarkDataModel();

		if (iData == null) return;

		contentsUrl = BundleUtility.getValue(iData, "contentsUrl", "");
		progressRestrictionYn = BundleUtility.getValue(iData, "progress_restriction_yn", "");

		// Html Module
		htmlLanguageType = iData.getBoolean("htmlLanguageType", false);
		// The HTML module returns here, so subtitleTool stays null, no duplicate-study request is
		// sent and frameNo stays "".
		if(htmlLanguageType == true) return;

		if(BundleUtility.getValue(iData, "index_no", null) != null &&
				BundleUtility.getValue(iData, "currentFrame", null) != null &&
				BundleUtility.getValue(iData, "totalFrame", null) != null){
			// Built only when all three extras are present. For example, index_no "3",
			// currentFrame "2" and totalFrame "5" give "3 " + chapter_unit + " (2/5)".
			title = String.format("%s "+m_ParentActivity.getString(R.string.chapter_unit)+" (%s/%s)",
					BundleUtility.getValue(iData, "index_no", ""),
					BundleUtility.getValue(iData, "currentFrame", ""),
					BundleUtility.getValue(iData, "totalFrame", ""));
		}

		lessonTitle = BundleUtility.getValue(iData, "title", "");

		courseCd 		= BundleUtility.getValue(iData, "course_cd", "");
		// take_course_seq, currentFrame, totalFrame and progressNo come in as strings and are
		// parsed here; a non-numeric value throws NumberFormatException out of the constructor.
		takeCourseSeq 	= Integer.parseInt(BundleUtility.getValue(iData, "take_course_seq", "0"));
		chapterNo 		= BundleUtility.getValue(iData, "chapter_no", "");
		frameNo			= BundleUtility.getValue(iData, "currentFrame", "1");
		compulsionStudy = "y".equalsIgnoreCase(BundleUtility.getValue(iData, "compulsion_study_type", "").toLowerCase());
		userId			= BundleUtility.getValue(iData, "user_id", "");
		courseName		= BundleUtility.getValue(iData, "course_nm", "");
		indexName		= BundleUtility.getValue(iData, "index_nm", "");
		indexNo 		= BundleUtility.getValue(iData, "index_no", "");
		// last_view_sec and study_sec are read through the int overload and default to 0.
		lastViewSec		= BundleUtility.getValue(iData, "last_view_sec", 0);
		studySec		= BundleUtility.getValue(iData, "study_sec", 0);
		passYn			= BundleUtility.getValue(iData, "pass_yn", "");
		currentFrame	= Integer.parseInt(BundleUtility.getValue(iData, "currentFrame", "0"));
		totalFrame		= Integer.parseInt(BundleUtility.getValue(iData, "totalFrame", "0"));
		progressNo       = Integer.parseInt(BundleUtility.getValue(iData, "progressNo", "0"));
		studyEndDate	= BundleUtility.getValue(iData, "study_end_date", "");
		localFilePath 	= BundleUtility.getValue(iData, "localFilePath", "");
		progressControlCustom=BundleUtility.getValue(iData, "progress_control_custom_yn", false);
		// Runs before any reply has set overlapGuid, so the first request sends an empty guid.
		requestOverlapCheck();
		subtitleTool = new SubtitleTool(courseCd, chapterNo, Integer.valueOf(frameNo));
	}

	/*******************************************************************************
	 * Store the local progress.
	 * 진도 처리를 위한 부분
	 * **********************/
	@Override
	public void SavePlayLogProgress(){
		// Writes nothing locally; it only starts a full sync, and only when the preference does
		// not turn sync off for the module.
		if(htmlLanguageType == true) return;

		// Created lazily and shared with StartPlayLog and EndPlayLog, so whichever of them runs
		// first creates it.
		if(playerPreference==null)playerPreference=new PlayerPreference(activity);

		/*******************************************************************************
		 * Synchronization
		 * **********************/
		if(!playerPreference.isNotuseSyncWhenModule()) SyncUtility.get(m_ParentActivity).syncAll(false, false);
	}
	/*******************************************************************************
	 * 불러올 URL을 Return 한다. 로컬이면 local file path 아니면 http
	 *
	 * **********************/
	@Override
	public String GetPlayerUrl(){
		// The local file is used only when its path is non-empty and the file exists; in every
		// other case the streaming URL is returned.
		if(TextUtils.isEmpty(localFilePath)) return contentsUrl;

		File file = new File(localFilePath);
		if(file.exists() == false)return contentsUrl;
		return localFilePath;
	}

	/*********************************************************************
	 * Function 기능설명 : Try to return the end time saved in the previous run.
	 * 이전 실행시 저장한 종료 시간을 Try to return한다. HTML은 저장안함.
	 * 리턴값 : int - 이전 종료 시간
	 **********************/
	@Override
	public int GetLastViewSec(){

		if(htmlLanguageType == true) return 0;
		// Returns the larger of the local database value and the value from the extras. For
		// example, a stored 120 against an extra of 90 gives 120, and a stored 30 against 90 gives
		// 90.
		int configLastSec = m_SqlManager.GetLocalDBModulerLastViewSec(courseCd, takeCourseSeq, chapterNo, userId, Integer.parseInt(frameNo));

		if(configLastSec < lastViewSec) configLastSec = lastViewSec;

		return configLastSec;
	}
	/*********************************************************************
	 * Function 기능설명 : 중복수강 여부 체크
	 * **********************/
	@Override
	public void CheckOverlapStudy(){
		requestOverlapCheck();
	}
	public final void requestOverlapCheck(){
		// Nothing is sent on a local IP, off the real server, or when the base class's
		// isCourseOverlap is false, and overlapStudy then keeps its current value.
		if(DeviceInfo.isLocalIp(activity)) return;

		//중복수강
		Log.i("HDRM", "CheckCourseOverlapInfo : " + isCourseOverlap);
		if(DomainAddress.isRealServer()){
			if(isCourseOverlap){
				String url = DomainAddress.getUrlMoc(activity) + "/api.aspx";
				String params = String.format("action=CoursePlayerOverlapCheck&user_id=%s&guid=%s", userId, overlapGuid);
				// Asynchronous, so overlapStudy is not yet updated when this method returns; the
				// reply reaches onResponse.
				new Call(url + "?" + params).call(this);
			}
		}
	}

	/*********************************************************************
	 * Function 기능설명 : 중복수강 Return
	 * **********************/
	@Override
	public boolean CheckOverlapStudyRestriction(){
		// Returns the value last set by onResponse, which is false until a reply arrives.
		return overlapStudy;
	}

	/*******************************************************************************
	 * Video Play Start and Insert log in the configuration table.
	 * 비디오 Player 시작시 Config Table에 Log 입력한다. 
	 * @param start_sec 재생 시작시간
	 * @param study_guid 유니크 키
	 * @param movie_path 동영상 정보
	 * **********************/
	@Override
	public void StartPlayLog(int start_sec, String study_guid, long playTime, String movie_path, float vodPlay_rate) {
		if(htmlLanguageType == true) return;
		
		if(playerPreference==null)playerPreference=new PlayerPreference(activity);		
		// With module sync turned off, no start row is written, and EndPlayLog only records the
		// end second.
		if(playerPreference.isNotuseSyncWhenModule())return;
		
		PlayLogCourseModel playLog = new PlayLogCourseModel();
		FensazaLog.get(m_ParentActivity).d(TAG, "StartPlayLog startSec : " + start_sec);
		playLog.course_cd 		= courseCd;
		playLog.chapter_no 		= chapterNo;
		playLog.frame_no 		= Integer.parseInt(frameNo);
		playLog.take_course_seq = takeCourseSeq;
		playLog.user_id 		= userId;
		playLog.reg_ip 			= Utilities.getLocalIpAddress();
		if(TextUtils.isEmpty(playLog.reg_ip)) playLog.reg_ip = "0";
		playLog.start_date 		= m_SqlManager.GetCurrentTime();
		playLog.start_sec 		= start_sec;
		// Each start gets a new upper-case UUID as its sync key, so repeated starts in one session
		// produce separate rows.
		playLog.sync_guid 		= UUID.randomUUID().toString().toUpperCase();
		playLog.study_guid 		= study_guid;
		playLog.synced 			= 0;
		playLog.movie_path 		= movie_path;
		// The completion flag starts as the pass state from the extras, not as "N".
		playLog.movCompleteYn   = passYn;

		// If the insert returns 0 or less, the model is kept in playLogCourse so that EndPlayLog
		// can insert it again; on success the held copy is cleared.
		playLogNo = m_SqlManager.SetStartPlayLogCourse(playLog);
		// 저장에 실패하면 종료 시점에 다시 저장한다.
		if(playLogNo <= 0) playLogCourse = playLog;
		else playLogCourse = null;
	}


	/*******************************************************************************
	 * Insert the video playback log in the configuration table.
	 * 비디오 Player 재생 종료 로그를 Config Table에 입력한다. 
	 * @param EndSec 종료시간
	 * **********************/
	@Override
	public void EndPlayLog(int EndSec){
		if(htmlLanguageType == true) return;

		if(playerPreference==null)playerPreference=new PlayerPreference(activity);		
		if(playerPreference.isNotuseSyncWhenModule()){
			// The end second is kept in lastViewSec, which getSavingPlayData and callSaveApi both
			// read.
			lastViewSec = EndSec;
			return;
		}		

		// Retries the failed start insert once; only a positive row number releases the held
		// model.
		if(playLogNo <= 0 && playLogCourse != null){
			playLogNo = m_SqlManager.SetStartPlayLogCourse(playLogCourse);
			if(playLogNo > 0) playLogCourse = null;
		}
		// If the retry also failed, the end fields go onto the held start model, so its start data
		// still reaches SetEndPlayLogCourse.
		PlayLogCourseModel playLog = (playLogCourse != null) ? playLogCourse : new PlayLogCourseModel();
		if(playLogNo > 0){
			playLog.play_no 	= playLogNo;
		}else{
			// Without a row number, the play-log row count reported by m_SqlManager is used as
			// play_no.
			playLog.play_no 	= m_SqlManager.GetPlayLogCourseCount();
		}
		playLog.end_date 	= m_SqlManager.GetCurrentTime();
		playLog.end_sec 	= EndSec;

		// A pass of "Y" (any case) marks completion, and nothing here ever sets it back to false.
		if("Y".equalsIgnoreCase(passYn)) setMovComplete(true);
		playLog.movCompleteYn = isMovComplete() ? "Y" : "N";
		m_SqlManager.SetEndPlayLogCourse(playLog);
	}

	@Override public Boolean getAlertRepeatYN() { return true; }
	/**
	 * The format arguments are course code, sequence, chapter, frame number as an Integer, and
	 * user id; requestQuizMissing passes the frame as a string instead.
	 */
	@Override public String getQuizUrl() { return String.format(quiz_url, courseCd, takeCourseSeq, chapterNo, Integer.valueOf(frameNo), userId); }
	@Override public void requestQuizMissing(Callback callback) { new Call(String.format(quiz_missing_url, courseCd, takeCourseSeq, chapterNo, frameNo, userId)).call(callback); }
	@Override
	public String getSubtitle(long position) {
		// Returns an empty string for the HTML module or when no subtitle covers the position.
		String subtitle = "";
		if(!htmlLanguageType) {
			SubtitleTool.SubtitleData subtitleData = subtitleTool.getCurrentSubtitle(position);
			if (subtitleData != null) {
				subtitle = subtitleData.subtitle;
			}
		}
		return subtitle;
	}
	@Override public boolean hasNextVideo() { return false; }
	@Override
	public boolean ShowSpeedControl() {
		// 패스하지 못한 강의의 배속 보기 막기
		if(CompanyCustomAction.isPassCheckCourse(courseCd) && ("N".equals(passYn) || "n".equals(passYn))) return false;
		// The first two checks turn speed control off only for a lesson not yet passed ("N" or
		// "n"); after that, the course must allow play rate, and forced study turns it off.
		if(CompanyCustomAction.isHiddenPassCheckPlayRate() && ("N".equals(passYn) || "n".equals(passYn))) return false;
		if(!CompanyCustomAction.isEnablePlayRate(courseCd)) return false;

		return !compulsionStudy;	// 강제 수강인 경우 배속 막기
	}
	@Override
	public float getMinSpeedRate() {
		// A negative value means "not set" at each level: the frame's minimum, then the course
		// minimum, then the player minimum. The pass cancellation rule applies only when no frame
		// minimum exists. For example, frame -1 and course 0.8 give 0.8, unless the lesson is
		// passed and cancellation is on, which gives the player default.
		float speedRate = CompanyCustomAction.getModuleFrameMinRate(courseCd, chapterNo, frameNo);
		if(speedRate < 0) {
			speedRate = CompanyCustomAction.getMinRate(courseCd);

			if(CompanyCustomAction.isPassPlayRateCancellation() && "Y".equalsIgnoreCase(passYn)) return CompanyCustomAction.getPlayerDefaultMinRate();  // 패스했을경우 제한 없음
			if(speedRate < 0) speedRate = CompanyCustomAction.getPlayerMinRate();
		}

		return speedRate;
	}
	@Override public float getDefaultRate() { return CompanyCustomAction.getStartRate(courseCd); }
	@Override
	public float getMaxSpeedRate() {
		float speedRate = CompanyCustomAction.getMaxRate(courseCd);
		// The pass cancellation check runs before the course maximum is used, so a passed lesson
		// gets the player default even when the course sets a limit.
		if(CompanyCustomAction.isPassPlayRateCancellation() && "Y".equalsIgnoreCase(passYn)) return CompanyCustomAction.getPlayerDefaultMaxRate();  // 패스했을경우 제한 없음
		if(speedRate < 0) speedRate = CompanyCustomAction.getPlayerMaxRate();
		return speedRate;
	}
	@Override public DirectionButtonType showDirectionButton() { return DirectionButtonType.NONE; }
	@Override public boolean hasSubtitle() { return !htmlLanguageType ? subtitleTool.hasSubtitle() : false; }
	@Override public boolean IsOverlapStudy() { return overlapStudy; }
	/**
	 * && binds before ||, so this is true when progressControlCustom is set, or when passYn is
	 * exactly "N" and the restriction flag is exactly "Y"; both comparisons are case-sensitive.
	 */
	@Override public boolean CheckProgressRestriction() { return progressControlCustom || TextUtils.equals("N", passYn) && TextUtils.equals("Y", progressRestrictionYn); }
	@Override public int getTotalViewSec() { return studySec; }
	@Override
	public int getMaxViewSec() {
		if(htmlLanguageType) return 0;
		// The HTML module returns 0 without a database lookup.
		return m_SqlManager.GetLocalDBModulerMaxViewSec(courseCd, takeCourseSeq, chapterNo, userId, Integer.parseInt(frameNo));
	}
	@Override
	public int getMobileTotalViewSec() {
		if(htmlLanguageType) return 0;
		return m_SqlManager.GetLocalDBModulerMobileTotalViewSec(courseCd, takeCourseSeq, chapterNo, userId, Integer.parseInt(frameNo));
	}
	@Override public String getPromiseUrl() { return String.format(promise_url, takeCourseSeq, courseCd); }
	@Override public String getAlertMessage() { return null; }
	@Override public long getAlertSec() { return 0; }
	@Override public int getAlertShowType() { return 0; }
	@Override public FrameContentType setPrevVideo(boolean checkValue) { return FrameContentType.NONE; }
	@Override public FrameContentType setNextVideo(boolean checkValue, boolean movieEnded, String studyGuid) { return FrameContentType.NONE; }
	@Override public String getFrameHtmlUrl(String studyStartFrameDay) { return ""; }
	@Override public Call getCallCheckRefundProgress() { return null; }
	@Override public Call getCallFirstPlayCustomData() { return null; }
	public boolean isMovComplete() { return movComplete; }
	@Override public boolean HasPpt() { return false; }
	@Override
	public StudyPlayData getSavingPlayData() {
		// The snapshot that restoreSavedPlayData reads back. If frameNo fails to parse, indexNo is
		// not tried; the failure is logged and reported, and the object is returned with the other
		// fields filled.
		CoursePlayData playData = new CoursePlayData();
		playData.contentsUrl = contentsUrl;
		playData.progressRestrictionYn = progressRestrictionYn;
		playData.htmlLanguageType = htmlLanguageType;
		playData.title = lessonTitle;
		playData.courseCd = courseCd;
		playData.takeCourseSeq = takeCourseSeq;
		playData.chapterNo = chapterNo;
		playData.isCompulsionStudy = compulsionStudy;
		playData.userId = userId;
		playData.courseName = courseName;
		playData.indexName = indexName;
		playData.lastViewSec = lastViewSec;
		playData.studySec = studySec;
		playData.passYn = passYn;
		playData.currentFrame = currentFrame;
		playData.totalFrame = totalFrame;
		playData.progressNo = progressNo;
		playData.studyEndDate = studyEndDate;
		playData.localFilePath = localFilePath;
		playData.progressControlCustom=this.progressControlCustom;
		try {
			playData.frameNo = Integer.valueOf(frameNo);
			playData.indexNo = Integer.valueOf(indexNo);
		} catch (NumberFormatException e) {
			FensazaLog.get(m_ParentActivity).printStackTrace(e);
			ExceptionReporter.getReporter(m_ParentActivity.getApplicationContext()).printException("frame_no : " + frameNo + "\n" + "index_no : " + indexNo, e);
		}
		return playData;
	}
    @Override public FrameContentType getFrameContentType() { return FrameContentType.NONE; }
	@Override
	public void restoreSavedPlayData(StudyPlayData playData) {
		// Expects the object built by getSavingPlayData; any other StudyPlayData type throws
		// ClassCastException.
		CoursePlayData coursePlayData = (CoursePlayData) playData;
		contentsUrl = coursePlayData.contentsUrl;
		progressRestrictionYn = coursePlayData.progressRestrictionYn;
		htmlLanguageType = coursePlayData.htmlLanguageType;
		lessonTitle = coursePlayData.title;
		courseCd = coursePlayData.courseCd;
		takeCourseSeq = coursePlayData.takeCourseSeq;
		chapterNo = coursePlayData.chapterNo;
		// Frame and index numbers are turned back into strings, so a frame of 4 becomes "4" for
		// the later parseInt calls.
		frameNo = String.valueOf(coursePlayData.frameNo);
		compulsionStudy = coursePlayData.isCompulsionStudy;
		userId = coursePlayData.userId;
		courseName = coursePlayData.courseName;
		indexName = coursePlayData.indexName;
		indexNo = String.valueOf(coursePlayData.indexNo);
		lastViewSec = coursePlayData.lastViewSec;
		studySec = coursePlayData.studySec;
		passYn = coursePlayData.passYn;
		currentFrame = coursePlayData.currentFrame;
		totalFrame = coursePlayData.totalFrame;
		progressNo = coursePlayData.progressNo;
		studyEndDate = coursePlayData.studyEndDate;
		localFilePath = coursePlayData.localFilePath;
		progressControlCustom=coursePlayData.progressControlCustom;
		// Rebuilt only for the video module, as in the constructor, so hasSubtitle and getSubtitle
		// never touch it in the HTML case.
		if(!htmlLanguageType) subtitleTool = new SubtitleTool(courseCd, chapterNo, Integer.valueOf(frameNo));
	}

	@Override public void setModelForNextChapter(StudyPlayData playData) { } // 미지원
	@Override public void setMovComplete(boolean movComplete) { this.movComplete = movComplete; }
	@Override public boolean isMultiVideo() { return false;}
	@Override public boolean loadVideo(int takeCourseSeq, String chapterNo, int frameNo) { return false;}

	@Override
	public void onResponse(Call call, int responseCode, Response response) {
		// Replies that are not JSON are ignored, and both fields keep their values. A ResultCode
		// of 0 sets overlapStudy to true, and "Data" becomes the guid for the next request.
		if (response instanceof JsonResponse) {
			JsonResponse jsonResponse = (JsonResponse) response;
			int resultCode = jsonResponse.getInt("ResultCode");
			overlapStudy = (0 == resultCode);
			overlapGuid = jsonResponse.getString("Data");
			FensazaLog.get(m_ParentActivity).d("TEST", "url : " + call.getUrl());
			FensazaLog.get(m_ParentActivity).i("OverLap", "isOverlapStudy : " + overlapStudy + " / guid : " + overlapGuid);
		}
	}

	/**
	 * Only builds the progress-save URL; nothing is sent here. For example, courseCd "C1",
	 * takeCourseSeq 5, progressNo 2, currentFrame 3 and lastViewSec 120 give the parameters
	 * courseCd=C1&takeCourseSeq=5&progressNo=2&frameNo=3&lastViewSec=120.
	 */
	public String callSaveApi() {
		// HTML 모듈 진도 저장 API URL (Action : ProgressUpdateByHtmlModule)
		String params = "courseCd=%s&takeCourseSeq=%s&progressNo=%s&frameNo=%s&lastViewSec=%d";
		return String.format(DomainAddress.getUrlMoc(m_ParentActivity)+"/Fensaza_Player/Android.aspx?action=ProgressUpdateByHtmlModule&" + params, courseCd, takeCourseSeq, progressNo, currentFrame, lastViewSec);
	}
}
