/*
 * Runs the video player for downloaded course lessons, one frame at a time. The constructor copies
 * the launching intent's extras into a CourseBundle, loads the current frame's StudyIndexModel
 * through the inherited m_SqlManager and builds the title. StartPlayLog opens a play-log row that
 * EndPlayLog later closes; EndPlayLog does nothing until StartPlayLog has run once. setNextVideo
 * and setPrevVideo move to neighbouring frames that have video and route the new index through
 * applyStudyIndex, which keeps studyIndex, courseBundle and the title in step. getSavingPlayData
 * and restoreSavedPlayData carry the bundle across a saved and restored player state.
 */
package fensaza.player.model;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import fensaza.custom.CompanyCustomAction;
import fensaza.drm.models.PlayLogCourseModel;
import fensaza.drm.models.StudyIndexModel;
import fensaza.exception.DebugException;
import fensaza.library.BundleUtility;
import fensaza.library.SyncUtility;
import fensaza.library.Utilities;
import fensaza.log.LogSendManager;
import fensaza.net.Network;
import fensaza.player.data.CoursePlayData;
import fensaza.player.data.StudyPlayData;
import fensaza.player.enums.DirectionButtonType;
import fensaza.player.enums.FrameContentType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import kr.co.fensaza.network.Call;
import kr.co.fensaza.network.Callback;

public class PlayerOHModel extends PlayerModelBase
{
	public static final String TAG = "PlayerOHModel";
	
	/**
	 * Per-lesson state read from the intent extras and then overwritten whenever the player
	 * changes frame or restores saved data.
	 */
	private static class CourseBundle
	{
		public int takeCourseSeq;				// 수강신청번호
		public String courseCd;					// 과정번호
		public String chapterNo;			// 챕터번호
		public String indexNo;				// 목차번호
		public String indexName;			// 파일명
		public int maxMarkSec;
		public int studySec;						// 교안공부시간 
		public int lastViewSec;						// 동영상의 마지막 위치 
		public int maxViewSec;						// 동영상의 최대 위치 
		public int viewIndex;						// 동영상 인덱스 
		public int frameNo;						// 프레임번호 
		public String userId;						// 교육생 아이디 
		public String passYn;						// 통과여부
		public String localFilePath;				// 전체경로 
		public boolean showVideoPager;
		public String studyGuid;
		public String progressRestrictionYn;
		public boolean progressControlCustom;
	}
	public CourseBundle courseBundle;
	public Network network;
	/**
	 * With no extras the constructor returns before network, courseBundle and studyIndex are
	 * assigned, so every other method here expects a bundle to have been present.
	 */
	public PlayerOHModel(Activity activity) 
	{
		super(activity);

		Bundle bundle = activity.getIntent().getExtras();
		if(bundle == null)
			return;

		network = new Network(activity);
		courseBundle = new CourseBundle();

		courseBundle.takeCourseSeq = 	BundleUtility.getValue( bundle, "take_course_seq", 0 );
		courseBundle.courseCd = 		BundleUtility.getValue( bundle, "course_cd", "" );
		courseBundle.chapterNo = 	BundleUtility.getValue( bundle, "chapter_no", "" );
		courseBundle.indexNo = 			BundleUtility.getValue( bundle, "index_no", "" );
		courseBundle.indexName = 		BundleUtility.getValue( bundle, "index_nm", "" );
		courseBundle.maxMarkSec = 		BundleUtility.getValue( bundle, "max_mark_sec", 0 );				// 교수자 최대 위치
		courseBundle.studySec = 			BundleUtility.getValue( bundle, "study_sec", 0 );
		courseBundle.lastViewSec = 	BundleUtility.getValue( bundle, "last_view_sec", 0 );			// 학습자 최대 위치
		courseBundle.maxViewSec = 	BundleUtility.getValue( bundle, "max_view_sec", 0 );			// 학습자 최대 위치2
		courseBundle.viewIndex = 			BundleUtility.getValue( bundle, "view_index", 0 );					// 동영상 인덱스 
		courseBundle.frameNo = 				BundleUtility.getValue( bundle, "frame_no", 0 );
		courseBundle.userId = 				BundleUtility.getValue( bundle, "user_id", "" );
		courseBundle.passYn = 			BundleUtility.getValue( bundle, "pass_yn", "" );
		courseBundle.localFilePath = 			BundleUtility.getValue( bundle, "localFilePath", "" );		// 동영상경로
		// Missing keys fall back to defaults: the video pager shows unless told otherwise, and
		// progress restriction defaults to "Y".
		courseBundle.showVideoPager = bundle.getBoolean("show_video_pager", true);
		courseBundle.progressRestrictionYn = bundle.getString("progress_restriction_yn", "Y");
		courseBundle.progressControlCustom = BundleUtility.getValue( bundle, "progress_control_custom_yn", false );
		
		// studyIndex must be loaded before updateTitle, which compares each listed frame against
		// studyIndex.frame_no.
		studyIndex = m_SqlManager.GetDownStudyIndexData(courseBundle.takeCourseSeq, courseBundle.chapterNo, courseBundle.frameNo);
		updateTitle();
	}
	
	/**
	 * Finds the 1-based position of the current frame among the chapter's frames that have video.
	 * For example, if the list holds five frames and the third matches, the title becomes "name
	 * (3/5)". If the frame is not in the list, or the list is empty, only the index name is shown.
	 */
	public final void updateTitle()
	{
		ArrayList<StudyIndexModel> list = m_SqlManager.GetDownStudyIndexDataListExistsVideo(courseBundle.takeCourseSeq, courseBundle.chapterNo);
		int frameIndex = 0;
		int i = 0 ;
		for(i=0; i<list.size(); i++){
			if(list.get(i).frame_no == studyIndex.frame_no){
				frameIndex = i + 1;
				break;
			}
		}
		
		if(frameIndex > 0){
			title = String.format("%s (%d/%d)", courseBundle.indexName, frameIndex, list.size());
		}else{
			title = courseBundle.indexName;
		}
	}

	@Override
	public String GetPlayerUrl() {
		return courseBundle.localFilePath;
	}

	@Override
	public DirectionButtonType showDirectionButton() {
		if(courseBundle.showVideoPager) {
			return DirectionButtonType.ARROW;
		}
		return DirectionButtonType.NONE;
	}
	
	// 동영상로그 기록
	public boolean movComplete = false;
	public PlayLogCourseModel currentPlayLog;
	/**
	 * Only the first non-empty study_guid is kept in the bundle, so later calls do not change the
	 * GUID that writePlayLog uses. The new row starts with end equal to start, so an interrupted
	 * session still leaves a zero-length, consistent record.
	 */
	@Override
	public void StartPlayLog(int position, String study_guid, long durationSec, String movie_path, float srate)
	{
		if(TextUtils.isEmpty(courseBundle.studyGuid))
			courseBundle.studyGuid = study_guid;
		
		currentPlayLog = new PlayLogCourseModel();
		currentPlayLog.user_id = courseBundle.userId;
		currentPlayLog.take_course_seq = courseBundle.takeCourseSeq;
		currentPlayLog.course_cd = courseBundle.courseCd;
		currentPlayLog.chapter_no = courseBundle.chapterNo;
		currentPlayLog.frame_no = courseBundle.frameNo;
		currentPlayLog.sync_guid = UUID.randomUUID().toString().toUpperCase();
		currentPlayLog.study_guid = study_guid;
		currentPlayLog.start_sec = position;
		currentPlayLog.start_date = m_SqlManager.GetCurrentTime();
		currentPlayLog.end_sec = currentPlayLog.start_sec;
		currentPlayLog.end_date = currentPlayLog.start_date;
		currentPlayLog.synced = 0;
		currentPlayLog.reg_ip = Utilities.getLocalIpAddress();
		// "0" stands in when no local IP address can be read.
		if(TextUtils.isEmpty(currentPlayLog.reg_ip))
			currentPlayLog.reg_ip = "0";
		
		currentPlayLog.movie_path = movie_path;
		currentPlayLog.movCompleteYn = courseBundle.passYn;
		// The id returned by the insert is kept in play_no so that EndPlayLog updates this same
		// row.
		currentPlayLog.play_no = m_SqlManager.SetStartPlayLogCourse(currentPlayLog);
	}
	
	@Override
	public void EndPlayLog(int position)
	{
		if(currentPlayLog == null)
			return;
		
		// If the start insert did not give a positive id, the start row is written again here so
		// that the end update has a row to attach to.
		if(currentPlayLog.play_no <= 0)
		{
			// 시작로그 작성 
			currentPlayLog.play_no = m_SqlManager.SetStartPlayLogCourse(currentPlayLog);
		}
		
		currentPlayLog.end_date = m_SqlManager.GetCurrentTime();
		currentPlayLog.end_sec = position;
		
		if( "Y".equalsIgnoreCase(courseBundle.passYn ) ) {
			setMovComplete(true);
		}
		
		// Completion is written from the flag rather than straight from passYn, so a flag set
		// elsewhere through setMovComplete also counts.
		currentPlayLog.movCompleteYn = isMovComplete() ? "Y" : "N";
		m_SqlManager.SetEndPlayLogCourse(currentPlayLog);
	}
	
	@Override
	public void SavePlayLogProgress()
	{
		SyncUtility.get(m_ParentActivity).syncAll(false, false);
	}

	/**
	 * Replaces the current frame and copies its fields into the bundle, so later DB lookups keyed
	 * on frameNo, the player URL and the title all follow the new frame.
	 */
	public final void applyStudyIndex(StudyIndexModel newly){
		studyIndex = newly;
		courseBundle.indexName = studyIndex.index_nm;
		courseBundle.lastViewSec = studyIndex.last_view_sec;
		courseBundle.maxViewSec = studyIndex.max_view_sec;
		courseBundle.frameNo = studyIndex.frame_no;
		courseBundle.passYn = studyIndex.pass_yn;
		courseBundle.maxMarkSec = studyIndex.max_mark_sec;
		courseBundle.studySec = studyIndex.study_sec;
		courseBundle.viewIndex = studyIndex.view_index;
		courseBundle.localFilePath = studyIndex.full_path;
		updateTitle();
		
	}
	public StudyIndexModel studyIndex;
	@Override
	public int getMaxViewSec(){
		return m_SqlManager.GetLocalDBCourseMaxViewSec(
				courseBundle.courseCd, 
				courseBundle.takeCourseSeq, 
				courseBundle.chapterNo, 
				courseBundle.userId, 
				courseBundle.frameNo);
	}
	/**
	 * Resumes from the later of the local DB position and the bundle position. For example, DB 120
	 * and bundle 90 give 120. A passed lesson watched up to or beyond maxViewSec restarts from 0.
	 * When offline, a non-zero offline-mode position overrides both, so 45 wins, while 0 keeps the
	 * value found so far.
	 */
	@Override
	public int GetLastViewSec()
	{
		int lastViewSec = m_SqlManager.GetLocalDBCourseLastViewSec(
				courseBundle.courseCd, 
				courseBundle.takeCourseSeq, 
				courseBundle.chapterNo, 
				courseBundle.userId, 
				courseBundle.frameNo);
		
		if(lastViewSec <= courseBundle.lastViewSec)
			lastViewSec = courseBundle.lastViewSec; 
		
		// 통과한 영상을 끝까지 본 경우 처음부터 재생
		if("y".equalsIgnoreCase(courseBundle.passYn) && courseBundle.maxViewSec <= lastViewSec) {
			lastViewSec = 0;
				
		}
		
		if (!network.isConnect()) {
			// 오프라인일 때는 오프라인 모드 기록을 우선 사용
			int tmpLastViewSec = m_SqlManager.GetOfflineModeCourseLastViewSec(
					courseBundle.courseCd, 
					courseBundle.takeCourseSeq, 
					courseBundle.chapterNo, 
					courseBundle.userId, 
					courseBundle.frameNo);
			
			lastViewSec = tmpLastViewSec != 0 ? tmpLastViewSec : lastViewSec;			
		}
		
		return lastViewSec;
	}
	
	@Override
	public float getDefaultRate(){
		return CompanyCustomAction.getStartRate(courseBundle.courseCd);
	}
	/**
	 * When the pass-based rate option is on and the lesson is passed, the default rate limits
	 * replace the restricted ones; getMaxSpeedRate applies the same rule.
	 */
	@Override
	public float getMinSpeedRate(){
		if(CompanyCustomAction.isPassPlayRateCancellation() && "Y".equalsIgnoreCase(courseBundle.passYn))
			return CompanyCustomAction.getPlayerDefaultMinRate();
		else
			return CompanyCustomAction.getPlayerMinRate();
	}
	
	@Override
	public float getMaxSpeedRate(){
		if(CompanyCustomAction.isPassPlayRateCancellation() && "Y".equalsIgnoreCase(courseBundle.passYn))
			return CompanyCustomAction.getPlayerDefaultMaxRate();
		else
			return CompanyCustomAction.getPlayerMaxRate();
	}
	
	/**
	 * Each check below can hide speed control, and it stays visible only if all four pass. The
	 * passYn checks match only "N" or "n", so an empty passYn does not hide it.
	 */
	@Override
	public boolean ShowSpeedControl() {
		// 배속수강 기능 적용 가능 여부 
		if (CompanyCustomAction.isPassCheckCourse(courseBundle.courseCd) 
				&& ("N".equals(courseBundle.passYn) || "n".equals(courseBundle.passYn)))
		{
			return false; 
		}
		
		if (CompanyCustomAction.isHiddenPassCheckPlayRate() 
				&& ("N".equals(courseBundle.passYn) || "n".equals(courseBundle.passYn) ))
		{
			return false;
		}
		
		if(CompanyCustomAction.isEnablePlayRate(courseBundle.courseCd) == false) { 
			return false;
		}
		
		// Speed control is also refused when the take-course record marks the study type "y".
		if("y".equalsIgnoreCase(m_SqlManager.GetDownTakeCourseData(courseBundle.takeCourseSeq).compulsion_study_type.toLowerCase())) {
			// 학습시간 반영 아닐때만 배속플레이 가능
			return false;
		}
		
		return true;
	}
	
	@Override
	public boolean HasPpt() {
		// 할 필요 없음
		return false;
	}
	
	@Override
	public boolean CheckProgressRestriction()
	{
		// The custom progress-control flag always restricts. Otherwise the restriction applies
		// only when passYn is exactly "N" and progressRestrictionYn is exactly "Y", since the
		// comparison is case-sensitive.
		if (courseBundle.progressControlCustom) {
			return true;
		}
		
		if (TextUtils.equals("N", courseBundle.passYn) &&
				TextUtils.equals("Y", courseBundle.progressRestrictionYn))
		{
			return true;
		}
		return false;
	}
	
	/**
	 * The three overlap methods report no overlapping study for this model.
	 */
	@Override
	public void CheckOverlapStudy()
	{
	}
	@Override
	public boolean CheckOverlapStudyRestriction()
	{
		return false;
	}

	@Override
	public boolean IsOverlapStudy()
	{
		return false;
	}
	
	/**
	 * Returns MOVIE when the player moved to a next video frame and NONE when it stayed put. A
	 * frame with no file path is logged and treated as a no-study frame. A no-study frame is
	 * stored as passed and skipped, so frame logging starts one frame later.
	 */
	@Override
	public FrameContentType setNextVideo(boolean isLastFrameNoticable, boolean isNoStudy, String study_guid){
		FrameContentType ret = FrameContentType.MOVIE;
		Map<String, String> addInfoMap = new HashMap<String, String>();
		if(TextUtils.isEmpty(courseBundle.studyGuid))
			courseBundle.studyGuid = study_guid;

		int selectedFrameNo = studyIndex.frame_no;
		if(TextUtils.isEmpty(studyIndex.full_path)){
			writePlayLog(courseBundle.courseCd, courseBundle.chapterNo, selectedFrameNo, courseBundle.takeCourseSeq, courseBundle.userId);
			isNoStudy = true;
		}
		
		if(isNoStudy){
			StudyIndexModel newly = m_SqlManager.GetDownStudyIndexData(courseBundle.takeCourseSeq,
					courseBundle.chapterNo, courseBundle.frameNo);
			newly.pass_yn = "Y";
			m_SqlManager.SetDownHtmlModuleIndexData(newly);
			selectedFrameNo++;
		}
		// 통과하지 않은 프레임은 다음으로 넘어갈 수 없음
		if( (isNoStudy == false && "y".equalsIgnoreCase(studyIndex.pass_yn) == false) && studyIndex.current_study_frame <= studyIndex.frame_no){
			m_ParentActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText( m_ParentActivity, "동영상을 모두 시청하셔야 이동이 가능합니다.", Toast.LENGTH_LONG ).show();
				}
			});
			addInfoMap.put("pass_yn", studyIndex.pass_yn);
			addInfoMap.put("current_study_frame", String.valueOf(studyIndex.current_study_frame));
			addInfoMap.put("frame_no", String.valueOf(studyIndex.frame_no));
			
			LogSendManager.sendLog( m_ParentActivity, "_DEBUG_", "Next버튼_pass되지않아_넘어갈수없음", "B2B_EXCEPTION_DebugException", new DebugException(), addInfoMap);
			
			return FrameContentType.NONE;
		}
		StudyIndexModel newly = m_SqlManager.GetDownStudyIndexNextExistVideoItem(courseBundle.takeCourseSeq, courseBundle.chapterNo, courseBundle.frameNo);
		// A take_course_seq of 0 is how the lookup signals that no later video frame exists.
		if(newly.take_course_seq == 0){
			ret = FrameContentType.NONE;
			// 현재 프레임이 마지막 프레임임을 알림
			if(isLastFrameNoticable){
				m_ParentActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText( m_ParentActivity, "마지막 프레임 입니다.", Toast.LENGTH_LONG ).show();
					}
				});
			}
			
			// 해당 차시의 남은 모든 frame 에 대하여 로그 기록
			for(int i=selectedFrameNo; i<=studyIndex.total_frame_count; i++){
				writePlayLog(courseBundle.courseCd, courseBundle.chapterNo, i, courseBundle.takeCourseSeq, courseBundle.userId); 
				Log.d(TAG, "[IF] write log frame_no : " + i);
				addInfoMap.put("log", "[IF] write log frame_no : " + i);
			}
			if(isNoStudy){
				m_ParentActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText( m_ParentActivity, "다운로드 영상을 모두 시청하셔서\n해당 차시 학습을 완료합니다.", Toast.LENGTH_LONG ).show();
					}
				});
			}
			addInfoMap.put("total_frame_no", String.valueOf(studyIndex.total_frame_count));
			addInfoMap.put("selected_frame_no", String.valueOf(courseBundle.frameNo));
			LogSendManager.sendLog( m_ParentActivity, "_DEBUG_", "다음영상프레임_없음", "B2B_EXCEPTION_DebugException", new DebugException(), addInfoMap);
		}else{
			// After applyStudyIndex, courseBundle.frameNo is the new frame. Frames from the old
			// one up to just before it are logged: moving from 3 to 6 logs 3, 4 and 5.
			applyStudyIndex(newly);
			for(int i=selectedFrameNo; i<courseBundle.frameNo; i++){
				writePlayLog(courseBundle.courseCd, courseBundle.chapterNo, i, courseBundle.takeCourseSeq, courseBundle.userId); 
				Log.d(TAG, "[ELSE] write log frame_no : " + i);
				addInfoMap.put("log", "[ELSE] write log frame_no : " + i);
			}
			addInfoMap.put("selected_frame_no", String.valueOf(courseBundle.frameNo));
			LogSendManager.sendLog( m_ParentActivity, "_DEBUG_", "다음영상프레임_정보", "B2B_EXCEPTION_DebugException", new DebugException(), addInfoMap);
		}
		return ret;
	}
	
	/**
	 * Records a frame as visited with an empty play span (0 to 0 seconds). The start and end rows
	 * are written back to back, using the bundle's study GUID and pass state.
	 */
	public final void writePlayLog(String courseCd, String chapterCd, int frame_no, int take_course_seq, String user_id){
		PlayLogCourseModel playLog = new PlayLogCourseModel();
		playLog.course_cd = courseCd;
		playLog.chapter_no = chapterCd;
		playLog.frame_no = frame_no;
		playLog.take_course_seq = take_course_seq;
		playLog.user_id = user_id;
		playLog.reg_ip = Utilities.getLocalIpAddress();
		if(TextUtils.isEmpty(playLog.reg_ip))
			playLog.reg_ip = "0";
		playLog.start_date = m_SqlManager.GetCurrentTime();
		playLog.start_sec = 0;
		playLog.sync_guid = UUID.randomUUID().toString().toUpperCase();
		playLog.study_guid = courseBundle.studyGuid;
		playLog.synced = 0;
		playLog.end_sec = 0;
		playLog.end_date = m_SqlManager.GetCurrentTime();
		playLog.nocondition_sync = "Y"; // 무조건 업로드되도록 하기 위함
		playLog.movCompleteYn = courseBundle.passYn;
		playLog.play_no = m_SqlManager.SetStartPlayLogCourse(playLog);
		m_SqlManager.SetEndPlayLogCourse(playLog);
	}
	
	/**
	 * Going back marks the target frame passed in memory only, through applyStudyIndex; this
	 * method writes nothing to the DB. With no earlier video frame it returns NONE and can show a
	 * first-page toast.
	 */
	@Override
	public FrameContentType setPrevVideo(boolean isFirstPrompt){
		FrameContentType ret = FrameContentType.MOVIE;
		StudyIndexModel newly = m_SqlManager.GetDownStudyIndexPrevExistVideoItem(courseBundle.takeCourseSeq, courseBundle.chapterNo, courseBundle.frameNo);
		if(newly.take_course_seq == 0){
			ret = FrameContentType.NONE;
			if(isFirstPrompt){
				m_ParentActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText( m_ParentActivity, "첫 페이지 입니다.", Toast.LENGTH_LONG ).show();
					}
				});
			}
		}else{
			// 이전버튼을 누르는 순간 이 프래임은 패스된 거로 간주
			newly.pass_yn = "Y";
			applyStudyIndex(newly);
		}
		return ret;
	}

	/**
	 * Any frame type other than MOVIE collapses to NONE, since this model only plays video.
	 */
	@Override
	public FrameContentType getFrameContentType(){
		FrameContentType frameType = FrameContentType.parse(studyIndex.frame_content_type);
		if(frameType != FrameContentType.MOVIE)
			frameType = FrameContentType.NONE;
		return frameType;
	}
	@Override
	public String getFrameHtmlUrl(String studyStartFrameDay)
	{
		return "";
	}
	/**
	 * Uses the same next-frame lookup as setNextVideo but changes nothing. An empty content type
	 * counts as a movie.
	 */
	@Override
	public boolean hasNextVideo(){
		StudyIndexModel newly = m_SqlManager.GetDownStudyIndexNextExistVideoItem(courseBundle.takeCourseSeq, courseBundle.chapterNo, courseBundle.frameNo);
		if(newly.take_course_seq > 0) {
			if(TextUtils.isEmpty(newly.frame_content_type) || "movie".equals(newly.frame_content_type)) {
				return true;
			} 
		}
		return false;
	}
	@Override
	public boolean isMultiVideo() {
		return courseBundle.showVideoPager;
	}
	
	/**
	 * The alert settings are fixed here: repeat on, zero seconds, type 0 and no message.
	 */
	@Override
	public Boolean getAlertRepeatYN() {
		return true;
	}

	@Override
	public long getAlertSec() {
		return 0;
	}

	@Override
	public int getAlertShowType() {
		return 0;
	}

	@Override
	public String getAlertMessage() {
		return null;
	}
	
	@Override
	public void setMovComplete(boolean complete) {
		movComplete = complete;
	}

	public boolean isMovComplete() {
		return movComplete;
	}

	@Override
	public void setModelForNextChapter(StudyPlayData next) {
	}
	
	

	/**
	 * Snapshot of the bundle for saving player state. indexNo is stored as an int. A non-numeric
	 * indexNo is reported as a warning and the field keeps the CoursePlayData default.
	 */
	@Override
	public StudyPlayData getSavingPlayData() {
		CoursePlayData data = new CoursePlayData();
		
		data.takeCourseSeq = courseBundle.takeCourseSeq;
		data.courseCd = courseBundle.courseCd;
		data.chapterNo = courseBundle.chapterNo;
		data.indexName = courseBundle.indexName;
		data.studySec = courseBundle.studySec;
		data.lastViewSec = courseBundle.lastViewSec;
		data.maxViewSec = courseBundle.maxViewSec;
		data.frameNo = courseBundle.frameNo;
		data.userId = courseBundle.userId;
		data.passYn = courseBundle.passYn;
		data.localFilePath = courseBundle.localFilePath;
		data.showVideoPager = courseBundle.showVideoPager;
		data.progressRestrictionYn = courseBundle.progressRestrictionYn;
		data.progressControlCustom = courseBundle.progressControlCustom;
		
		try { 
			data.indexNo = Integer.valueOf(courseBundle.indexNo);
		} catch(NumberFormatException e ) {
			e.printStackTrace();
			LogSendManager.sendLog(m_ParentActivity, "_WARN_", "저장중_오류",
					"B2B_EXCEPTION_WarnDefaultException", e, "bundleData.index_no : " + courseBundle.indexNo);
		}
		
		return data;
	}

	/**
	 * Expects the CoursePlayData that getSavingPlayData produced; any other StudyPlayData subtype
	 * fails the cast. studyIndex is then reloaded from the DB for the restored frame, and network
	 * is created if it was never set.
	 */
	@Override
	public void restoreSavedPlayData(StudyPlayData data) {
		CoursePlayData cdata = (CoursePlayData) data;
		
		courseBundle.takeCourseSeq = cdata.takeCourseSeq;
		courseBundle.courseCd = cdata.courseCd;
		courseBundle.chapterNo = cdata.chapterNo;
		courseBundle.indexNo = String.valueOf(cdata.indexNo);
		courseBundle.indexName = cdata.indexName;
		courseBundle.studySec = cdata.studySec;
		courseBundle.lastViewSec = cdata.lastViewSec;
		courseBundle.maxViewSec = cdata.maxViewSec;
		courseBundle.frameNo = cdata.frameNo;
		courseBundle.userId = cdata.userId;
		courseBundle.passYn = cdata.passYn;
		courseBundle.localFilePath = cdata.localFilePath;
		courseBundle.showVideoPager = cdata.showVideoPager;
		courseBundle.progressRestrictionYn = cdata.progressRestrictionYn;
		courseBundle.progressControlCustom = cdata.progressControlCustom;
		
		studyIndex = m_SqlManager.GetDownStudyIndexData(courseBundle.takeCourseSeq, courseBundle.chapterNo, courseBundle.frameNo); 
		updateTitle();
		
		if(network == null) {
			network = new Network(m_ParentActivity);
		}
	}

	/**
	 * Loading by explicit ids is not handled by this model, which reports false. Subtitles and the
	 * two custom calls are likewise absent.
	 */
	@Override
	public boolean loadVideo(int takeCourseSeq, String chapterNo, int frameNo) {
		return false;
	}

	@Override
	public boolean hasSubtitle() {
		return false;
	}

	@Override
	public String getSubtitle(long mediaPosition) {
		return null;
	}

	@Override
	public Call getCallCheckRefundProgress() {
		return null;
	}

	@Override
	public Call getCallFirstPlayCustomData() {
		return null;
	}

	/**
	 * Fills the inherited quiz_missing_url template with course, take-course sequence, chapter,
	 * frame (as a string) and user, then runs the call asynchronously through the given callback.
	 */
	@Override
	public void requestQuizMissing(final Callback callback) {
		String methodPath = String.format(quiz_missing_url, courseBundle.courseCd,courseBundle.takeCourseSeq, courseBundle.chapterNo, String.valueOf(courseBundle.frameNo), courseBundle.userId);
		Call call = new Call(methodPath);
		call.call(callback);
	}

	/**
	 * Uses the same argument order as requestQuizMissing but passes frameNo as an int.
	 * getPromiseUrl fills only take-course sequence and course code.
	 */
	@Override
	public String getQuizUrl() {
		return String.format(quiz_url, courseBundle.courseCd, courseBundle.takeCourseSeq, courseBundle.chapterNo, courseBundle.frameNo, courseBundle.userId);
	}

	@Override
	public String getPromiseUrl() {
		return String.format(promise_url, courseBundle.takeCourseSeq, courseBundle.courseCd);
	}

	/**
	 * Both view-time totals are reported as 0 for this model.
	 */
	@Override
	public int getMobileTotalViewSec() {
		return 0;
	}

	@Override
	public int getTotalViewSec() {
		return 0;
	}
}
