/*
 * Holds a smaller player model that reads course, sequence, chapter, frame and user from the
 * intent extras and takes its resume position from the mark list. The constructor calls
 * readPlayParams and then the init steps in a fixed order before it computes lastViewSec from the
 * marks. StartPlayLog and EndPlayLog always write to the local database through m_SqlManager, and
 * SavePlayLogProgress always starts a full sync. Most other overrides return fixed values, speed
 * limits come from the player-wide CompanyCustomAction settings, and saving or restoring play data
 * carries no fields.
 */
package fensaza.player.model;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import fensaza.custom.CompanyCustomAction;
import fensaza.drm.models.PlayLogCourseModel;
import fensaza.library.BundleUtility;
import fensaza.library.SyncUtility;
import fensaza.library.Utilities;
import fensaza.log.FensazaLog;
import fensaza.player.data.StudyPlayData;
import fensaza.player.enums.DirectionButtonType;
import fensaza.player.enums.FrameContentType;

import java.util.ArrayList;
import java.util.UUID;

import kr.co.fensaza.network.Call;
import kr.co.fensaza.network.Callback;

/**
 * Unlike the HTML-capable model, it has no duplicate-study check and no preference that can turn
 * logging or sync off.
 */
public class PlayerWIModel extends PlayerModelBase{

	public static final String TAG = "PlayerWIModel";

	// 재생 URL
	public String playerUrl = "";

	// 기본 재생에서 전달 받는 파라미터를 받는다.
	public String courseCd = "";
	public int takeCourseSeq = 0;
	public String chapterNo = "";
	public int frameNo = 0;
	public String userId = "";

	public int lastViewSec = 0;

	// PPT
	public boolean pptAvailable = false;
	
	/**
	 * CheckProgressRestriction compares this value with exactly "Y".
	 */
	public String passYn = "";

	public boolean movComplete = false;

	@Override public void setMovComplete(boolean movComplete) { this.movComplete = movComplete; }
	public boolean isMovComplete() { return movComplete; }

	/**
	 * The mark list and current mark are created before the extras check, so they exist even
	 * without extras.
	 */
	public PlayerWIModel(Activity activity) {
		super(activity);

		Bundle iData = activity.getIntent().getExtras();

		m_arMarkList = new ArrayList<MarkDataModel>();
		m_CurMarkData = new MarkDataModel();
		
		if (iData == null) return;

		readPlayParams(iData);
		initUi();
		initDefaults();
		initCourseState();
		initMarkList();

		// The resume second is the current mark's value in milliseconds divided by 1000,
		// truncated, so 95500 gives 95. When the current mark is the last one in a non-empty list,
		// playback restarts from 0; with an empty list that check is skipped.
		int nMarkCount = m_arMarkList.size();
		// 현재 마크 위치를 이어보기 시간으로 사용한다.
		lastViewSec	= m_CurMarkData.markValue / 1000;
		// 현재 마크가 마지막 마크이면 처음부터 재생한다.
		if(nMarkCount > 0) lastViewSec	= m_arMarkList.get(nMarkCount - 1).markNo == m_CurMarkData.markNo ? 0 : lastViewSec;
	}

	public final void readPlayParams(Bundle iData) {
		courseCd 		= BundleUtility.getValue(iData, "course_cd", "");
		// take_course_seq and frame_no are read through the int overload and default to 0, so no
		// string parsing happens here.
		takeCourseSeq 	= BundleUtility.getValue(iData, "take_course_seq", 0);
		chapterNo = BundleUtility.getValue(iData, "chapter_no", "");
		frameNo	= BundleUtility.getValue(iData, "frame_no", 0);
		userId = BundleUtility.getValue(iData, "user_id", "");
	}

	public final void initUi() {

	}
	
	public final void initDefaults(){

	}

	public final void initCourseState(){

	}

	public final void initMarkList(){

	}
	
	
	
	
	/*******************************************************************************
	 * Store the local progress.
	 * 진도 처리를 위한 부분  
	 * **********************/
	@Override
	public void SavePlayLogProgress(){
		// Starts a full sync on every call, with no preference check.
		SyncUtility.get(m_ParentActivity).syncAll(false, false);
	}
	
	
	
	/*******************************************************************************
	 * 불러올 URL을 Return 한다.
	 * **********************/
	@Override
	public String GetPlayerUrl(){
		// Returns the public playerUrl field, which the constructor does not set.
		return playerUrl;
	}
	
	
	/*********************************************************************
	 * Function 기능설명 : Try to return the end time saved in the previous run.
	 * 이전 실행시 저장한 종료 시간을 Try to return한다.
	 * 리턴값 : int - 이전 종료 시간
	 **********************/
	@Override
	public int GetLastViewSec(){
		// Returns the value computed from the marks in the constructor, with no database lookup.
		return lastViewSec;
	}
	
	/*********************************************************************
	 * Function 기능설명 : 중복수강 여부 체크
	 * WIModule : 무시
	 * **********************/
	@Override
	public void CheckOverlapStudy(){
	
	}
	
	/*********************************************************************
	 * Function 기능설명 : 중복수강 Return
	 * WIModule : 무시
	 * **********************/
	@Override
	public boolean CheckOverlapStudyRestriction(){
		
		return false;
	}

	/*******************************************************************************
	 * Video Play Start and Insert log in the configuration table.
	 * 비디오 Player 시작시 Config Table에 Log 입력한다.
	 * @param nStartSec 재생 시작시간
	 * @param sID 유니크 키
	 * @param sMobileMovieUrl 동영상 정보
	 * **********************/
	@Override public void StartPlayLog(int nStartSec, String sID, long nTotalSec, String sMobileMovieUrl, final float vodPlay_rate){
		// Always inserts a start row with completion "N"; the returned row number is not kept, so
		// nothing is retried later.
		PlayLogCourseModel playLog = new PlayLogCourseModel();
		FensazaLog.get(m_ParentActivity).d(TAG, "StartPlayLog startSec : " + nStartSec);
		playLog.course_cd 		= courseCd;
		playLog.chapter_no 		= chapterNo;
		playLog.frame_no 		= frameNo;
		playLog.take_course_seq = takeCourseSeq;
		playLog.user_id 		= userId;
		playLog.reg_ip 			= Utilities.getLocalIpAddress();
		if(TextUtils.isEmpty(playLog.reg_ip)) playLog.reg_ip = "0";
		playLog.start_date 		= m_SqlManager.GetCurrentTime();
		playLog.start_sec 		= nStartSec;
		playLog.sync_guid 		= UUID.randomUUID().toString().toUpperCase();
		playLog.study_guid 		= sID;
		playLog.synced 			= 0;
		playLog.movie_path 		= sMobileMovieUrl;
		playLog.movCompleteYn   = "N";
		
		m_SqlManager.SetStartPlayLogCourse(playLog);
	}

	/*******************************************************************************
	 * Insert the video playback log in the configuration table.
	 * 비디오 Player 재생 종료 로그를 Config Table에 입력한다. 
	 * @param nEndSec 종료시간
	 * **********************/
	@Override public void EndPlayLog(int nEndSec) {
		// play_no is always the play-log row count from m_SqlManager, and the completion flag
		// comes only from setMovComplete.
		PlayLogCourseModel playLog = new PlayLogCourseModel();
		playLog.play_no 	= m_SqlManager.GetPlayLogCourseCount();
		playLog.end_date 	= m_SqlManager.GetCurrentTime();
		playLog.end_sec 	= nEndSec;
		playLog.movCompleteYn = isMovComplete() ? "Y" : "N";
		
		m_SqlManager.SetEndPlayLogCourse(playLog);
	}

	@Override public FrameContentType setPrevVideo(boolean checkValue) { return FrameContentType.NONE; }
	@Override public FrameContentType setNextVideo(boolean checkValue, boolean movieEnded, String studyGuid) { return FrameContentType.NONE; }
	@Override public String getFrameHtmlUrl(String studyStartFrameDay) { return ""; }
	@Override public boolean hasNextVideo() { return false; }
	@Override public void setModelForNextChapter(StudyPlayData playData) { }
	/**
	 * -1 is returned as the default rate, and no course-specific start rate is looked up.
	 */
	@Override public float getDefaultRate() { return -1; }
	@Override public Call getCallCheckRefundProgress() { return null; }
	@Override public DirectionButtonType showDirectionButton() { return DirectionButtonType.NONE; }
	@Override public boolean hasSubtitle() { return false; }
	@Override public String getSubtitle(long position) { return null; }
	@Override public Call getCallFirstPlayCustomData() { return null; }
	@Override public boolean IsOverlapStudy() { return false; }
	@Override public boolean CheckProgressRestriction() { return TextUtils.equals("Y", passYn); }
	@Override public int getTotalViewSec() { return 0; }
	@Override public int getMaxViewSec() { return 0; }
	@Override public int getMobileTotalViewSec() { return 0; }
	@Override public String getPromiseUrl() { return null; }
	/**
	 * The frame is passed as an int here, and as a string in requestQuizMissing.
	 */
	@Override public String getQuizUrl() { return String.format(quiz_url, courseCd, takeCourseSeq, chapterNo, frameNo, userId); }
	@Override public Boolean getAlertRepeatYN() { return true; }
	@Override public String getAlertMessage() { return null; }
	@Override public void requestQuizMissing(Callback callback) { new Call(String.format(quiz_missing_url, courseCd, takeCourseSeq, chapterNo, String.valueOf(frameNo), userId)).call(callback); }
	@Override public long getAlertSec() { return 0; }
	@Override public int getAlertShowType() { return 0; }
	@Override public boolean HasPpt() { return pptAvailable; }
	/**
	 * Minimum and maximum rates are the player-wide values, with no course or pass-state
	 * overrides.
	 */
	@Override public float getMaxSpeedRate() { return CompanyCustomAction.getPlayerMaxRate(); }
	@Override public float getMinSpeedRate() { return CompanyCustomAction.getPlayerMinRate(); }
	@Override public FrameContentType getFrameContentType() { return FrameContentType.NONE; }
	@Override public void restoreSavedPlayData(StudyPlayData savedData) { }
	/**
	 * Returns an empty StudyPlayData, and restoreSavedPlayData ignores its argument, so no state
	 * carries over.
	 */
	@Override public StudyPlayData getSavingPlayData() { return new StudyPlayData(); }
	@Override public boolean isMultiVideo() { return false;}
	@Override public boolean loadVideo(int takeCourseSeq, String chapterNo, int frameNo) { return false;}
	@Override public boolean ShowSpeedControl() { return true; }
}
