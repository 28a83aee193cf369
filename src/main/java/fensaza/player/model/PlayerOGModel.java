/*
 * Player model for a downloaded course video. The constructor reads launch parameters from the
 * activity's intent extras and loads the matching downloaded index row from SQLite. Speed and
 * progress restrictions come from the pass and restriction flags combined with CompanyCustomAction
 * settings. StartPlayLog inserts a local play-log row and keeps its number, EndPlayLog closes that
 * row, and SavePlayLogProgress starts a sync. getSavingPlayData and restoreSavedPlayData
 * round-trip the state through CoursePlayData, while the navigation, alert and subtitle hooks
 * return fixed defaults.
 */
package fensaza.player.model;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import fensaza.custom.CompanyCustomAction;
import fensaza.drm.models.PlayLogCourseModel;
import fensaza.drm.models.StudyIndexModel;
import fensaza.library.BundleUtility;
import fensaza.library.ExceptionReporter;
import fensaza.library.SyncUtility;
import fensaza.library.Utilities;
import fensaza.log.FensazaLog;
import fensaza.net.Network;
import fensaza.player.data.CoursePlayData;
import fensaza.player.data.StudyPlayData;
import fensaza.player.enums.DirectionButtonType;
import fensaza.player.enums.FrameContentType;

import java.util.HashMap;
import java.util.UUID;

import kr.co.fensaza.network.Call;
import kr.co.fensaza.network.Callback;

public class PlayerOGModel extends PlayerModelBase {
    /**
     * When true, CheckProgressRestriction returns true whatever the pass flags say.
     */
    public boolean progressControlCustom;
    public String playerUrl = "";
    public int takeCourseSeq = 0;
    public String chapterNo = "";
    public int lastViewSec = 0;
    public int maxViewSec = 0;
    public String externalMemory = "";
    public String courseCd = "";
    public String userId = "";
    public int frameNo = 0;
    public String passYn = "N";
    /**
     * "N" or "n" turns StartPlayLog and EndPlayLog into no-ops. SavePlayLogProgress syncs only on
     * "Y" or "y", so any other value such as "" logs without syncing.
     */
    public String saveProgressYn = "Y";
    public String progressRestrictionYn = "";
    public boolean movComplete = false;

    public String indexName = "";
    /**
     * Kept as a String; getSavingPlayData parses it back to an int.
     */
    public String indexNo = "";
    public int studySec = 0;

    /**
     * Row number returned by SetStartPlayLogCourse. Any value of zero or below means no row is
     * inserted for the current play.
     */
    public long playLogNo = -1;
    /**
     * Holds a play log whose insert failed so that EndPlayLog can retry it.
     */
    public PlayLogCourseModel pendingPlayLog;
    public Network network;

    public final static String TAG = "PlayerOGModel";
    public StudyIndexModel studyIndexModel;

    public PlayerOGModel(Activity context) {
        super(context);
        pendingPlayLog = null;
        Bundle bundle = context.getIntent().getExtras();
        // Without extras the constructor stops here, leaving network and studyIndexModel null;
        // restoreSavedPlayData creates network later if it is still null.
        if (bundle == null)
            return;

        network = new Network(context);

        takeCourseSeq = BundleUtility.getValue(bundle, "take_course_seq", 0);
        courseCd = BundleUtility.getValue(bundle, "course_cd", "");
        chapterNo = BundleUtility.getValue(bundle, "chapter_no", "");
        indexNo = BundleUtility.getValue(bundle, "index_no", "");
        indexName = BundleUtility.getValue(bundle, "index_nm", "");
        BundleUtility.getValue(bundle, "max_mark_sec", 0);
        studySec = BundleUtility.getValue(bundle, "study_sec", 0);
        lastViewSec = BundleUtility.getValue(bundle, "last_view_sec", 0);
        maxViewSec = BundleUtility.getValue(bundle, "max_view_sec", 0);
        BundleUtility.getValue(bundle, "view_index", 0);
        frameNo = BundleUtility.getValue(bundle, "frame_no", 0);
        userId = BundleUtility.getValue(bundle, "user_id", "");
        // A missing pass_yn yields "", which replaces the field default of "N".
        passYn = BundleUtility.getValue(bundle, "pass_yn", "");
        externalMemory = BundleUtility.getValue(bundle, "external_memory", "");
        // The player URL is the local file path passed in the extras.
        playerUrl = BundleUtility.getValue(bundle, "localFilePath", "");
        // Progress restriction defaults to "Y" when the extra is absent.
        progressRestrictionYn = BundleUtility.getValue(bundle, "progress_restriction_yn", "Y");
        progressControlCustom = BundleUtility.getValue(bundle, "progress_control_custom_yn", false);
        saveProgressYn = BundleUtility.getValue(bundle, "save_progress_yn", "Y");

        // The stored index row is loaded first, and then its sequence and chapter are overwritten
        // with the values from the extras.
        studyIndexModel = m_SqlManager.GetDownStudyIndexData(takeCourseSeq, chapterNo, externalMemory);
        title = indexName;
        studyIndexModel.take_course_seq = takeCourseSeq;
        studyIndexModel.chapter_no = chapterNo;
    }

    @Override
    public boolean ShowSpeedControl() {
        // Checks run in order, and the first match hides speed control. Only "N" or "n" counts as
        // not passed here. For example, with passYn "n" on a pass-check course the method returns
        // false before the play-rate setting is consulted.
        if (CompanyCustomAction.isPassCheckCourse(courseCd) && ("N".equals(passYn) || "n".equals(passYn))) {
            return false;
        } else if (CompanyCustomAction.isHiddenPassCheckPlayRate() && ("N".equals(passYn) || "n".equals(passYn))) {
            return false;
        }
        if(!CompanyCustomAction.isEnablePlayRate(courseCd))
            return false;

        // A compulsion study type of "y" in either case hides speed control for the whole
        // take-course.
        if ("y".equalsIgnoreCase(m_SqlManager.GetDownTakeCourseData(takeCourseSeq).compulsion_study_type))
            return false;

        return true;
    }

    @Override
    public void CheckOverlapStudy() {
    }

    @Override
    public boolean IsOverlapStudy() {
        return false;
    }

    @Override
    public boolean HasPpt() {
        return false;
    }

    @Override
    public boolean CheckOverlapStudyRestriction() {
        return false;
    }

    @Override
    public boolean CheckProgressRestriction() {
        // The custom flag wins outright. Otherwise progress is restricted only when passYn is
        // exactly "N" and the restriction flag is exactly "Y". Unlike ShowSpeedControl this test
        // is case-sensitive, so "n" leaves progress unrestricted.
        if (progressControlCustom)
            return true;

        if ("N".equals(passYn)) {
            return "Y".equals(progressRestrictionYn);
        }
        return false;
    }

    @Override
    public int GetLastViewSec() {
        // The larger of the DB value and the launch value is used. Offline, any nonzero
        // offline-mode value replaces it even if smaller. For example, DB 120 and launch 90 give
        // 120, and an offline value of 60 then gives 60.
        int DBViewSec = m_SqlManager.GetLocalDBCourseLastViewSec(courseCd, takeCourseSeq, chapterNo, userId, frameNo);
        int ViewSec = (DBViewSec > lastViewSec ? DBViewSec : lastViewSec);

        if (!network.isConnect()) {//오프라인 모드
            int offLineLastViewSec = m_SqlManager.GetOfflineModeCourseLastViewSec(courseCd, takeCourseSeq, chapterNo, userId, frameNo);

            if (offLineLastViewSec != 0)
                ViewSec = offLineLastViewSec;
        }
        return ViewSec;
    }

    @Override
    public int getMobileTotalViewSec() {
        return m_SqlManager.GetLocalDBCourseMobileTotalViewSec(courseCd, takeCourseSeq, chapterNo, userId);
    }

    @Override
    public int getTotalViewSec() {
        // Returns the study_sec launch value rather than a DB total.
        return studySec;
    }

    @Override
    public int getMaxViewSec() {
        return m_SqlManager.GetLocalDBCourseMaxViewSec(courseCd, takeCourseSeq, chapterNo, userId, frameNo);
    }

    @Override
    public String GetPlayerUrl() {
        return playerUrl;
    }

    @Override
    public void StartPlayLog(int curFramePos, String studyGuid, long durationSec, String localUrl, float playrate) {
        if ("N".equals(saveProgressYn) || "n".equals(saveProgressYn)) {
            return;
        }

        PlayLogCourseModel playLog = new PlayLogCourseModel();

        FensazaLog.get(m_ParentActivity).d(TAG, "StartPlayLog startSec : " + curFramePos);

        playLog.course_cd = courseCd;
        playLog.chapter_no = chapterNo;
        playLog.frame_no = frameNo;
        playLog.take_course_seq = takeCourseSeq;
        playLog.user_id = userId;

        playLog.reg_ip = Utilities.getLocalIpAddress();
        // An empty local IP is stored as "0".
        if (TextUtils.isEmpty(playLog.reg_ip))
            playLog.reg_ip = "0";

        // Start and end start out equal in time and seconds, so a log that is never closed covers
        // zero seconds.
        playLog.start_date = m_SqlManager.GetCurrentTime();
        playLog.end_date = m_SqlManager.GetCurrentTime();
        playLog.start_sec = curFramePos;
        playLog.end_sec = curFramePos;//0으로 넣지 않는다.
        // Each new log gets a fresh upper-case random UUID as its sync guid.
        playLog.sync_guid = UUID.randomUUID().toString().toUpperCase();//등록할때마다 새로 만들어야한다.
        playLog.study_guid = studyGuid;
        playLog.synced = 0;
        playLog.movie_path = localUrl;
        // This is provisional; EndPlayLog recomputes movCompleteYn from the movComplete flag.
        playLog.movCompleteYn = passYn;

        playLogNo = m_SqlManager.SetStartPlayLogCourse(playLog);
        // A result of zero or below means the insert failed, so the model is kept for a retry.
        if (playLogNo <= 0) {
            pendingPlayLog = playLog;
        } else {
            pendingPlayLog = null;
        }
    }

    @Override
    public void EndPlayLog(int seconds) {
        if ("N".equals(saveProgressYn) || "n".equals(saveProgressYn)) {
            return;
        }

        // The failed insert is retried first, so the end update can target a real row number.
        if (playLogNo <= 0 && pendingPlayLog != null) {
            playLogNo = m_SqlManager.SetStartPlayLogCourse(pendingPlayLog);
            if (playLogNo > 0)
                pendingPlayLog = null;
        }

        // If the retry also failed, the pending model is updated directly. Its play number falls
        // back to the row count from GetPlayLogCourseCount.
        PlayLogCourseModel playLogModel = (pendingPlayLog != null ? pendingPlayLog : new PlayLogCourseModel());
        long playNo = (playLogNo > 0 ? playLogNo : m_SqlManager.GetPlayLogCourseCount());
        playLogModel.play_no = playNo;
        playLogModel.end_date = m_SqlManager.GetCurrentTime();
        // The end position is clamped so it is never below the stored start. For example,
        // start_sec "300" with seconds 250 records 300. A non-numeric start_sec makes parseInt
        // throw NumberFormatException.
        HashMap<String, String> playData = m_SqlManager.GetPlayLogCourseItem(playLogModel.play_no);

        if (!playData.isEmpty()) {
            if (playData.containsKey("start_sec")) {
                int startSecond = Integer.parseInt(playData.get("start_sec"));

                if (seconds < startSecond)
                    seconds = startSecond;
            }
        }

        playLogModel.end_sec = seconds;
        // A "Y" pass flag in either case forces movComplete to true; otherwise the flag keeps
        // whatever setMovComplete last set.
        if ("Y".equalsIgnoreCase(passYn))
            setMovComplete(true);
        playLogModel.movCompleteYn = isMovComplete() ? "Y" : "N";
        m_SqlManager.SetEndPlayLogCourse(playLogModel);
    }

    @Override
    public void SavePlayLogProgress() {
        if (!"Y".equals(saveProgressYn) && !"y".equals(saveProgressYn))
            return;

        // Syncs all pending local data, including the play logs written above.
        SyncUtility.get(m_ParentActivity).syncAll(false, false);
    }

    /**
     * The alert hooks report no message, zero seconds, type 0 and repeat true.
     */
    @Override
    public String getAlertMessage() {
        return null;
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
    public Boolean getAlertRepeatYN() {
        return true;
    }

    @Override
    public DirectionButtonType showDirectionButton() {
        return DirectionButtonType.NONE;
    }

    @Override
    public boolean hasSubtitle() {
        return false;
    }

    @Override
    public String getSubtitle(long curPos) {
        return "";
    }

    @Override
    public void setModelForNextChapter(StudyPlayData playData) {

    }

    @Override
    public void restoreSavedPlayData(StudyPlayData playData) {
        // Throws ClassCastException if playData is not a CoursePlayData.
        CoursePlayData coursePlayData = (CoursePlayData)playData;

        this.takeCourseSeq = coursePlayData.takeCourseSeq;
        this.courseCd = coursePlayData.courseCd;
        this.chapterNo = coursePlayData.chapterNo;
        // indexNo is stored as an int in play data and converted back to a String here.
        this.indexNo = String.valueOf(coursePlayData.indexNo);
        this.indexName = coursePlayData.indexName;
        this.studySec = coursePlayData.studySec;
        this.lastViewSec = coursePlayData.lastViewSec;
        this.maxViewSec = coursePlayData.maxViewSec;
        this.frameNo = coursePlayData.frameNo;
        this.userId = coursePlayData.userId;
        this.passYn = coursePlayData.passYn;
        this.externalMemory = coursePlayData.externalMemory;
        this.playerUrl = coursePlayData.localFilePath;
        this.title = coursePlayData.title;
        this.progressRestrictionYn = coursePlayData.progressRestrictionYn;
        this.progressControlCustom = coursePlayData.progressControlCustom;

        // As in the constructor, the index row is reloaded and re-keyed, and title is reset to
        // indexName, which replaces the restored title.
        studyIndexModel = m_SqlManager.GetDownStudyIndexData(takeCourseSeq, chapterNo, externalMemory);
        title = indexName;
        studyIndexModel.take_course_seq = takeCourseSeq;
        studyIndexModel.chapter_no = chapterNo;

        // Covers a model whose constructor returned early because there were no extras.
        if (network == null)
            network = new Network(m_ParentActivity);
    }

    @Override
    public StudyPlayData getSavingPlayData() {
        // movComplete, saveProgressYn and playLogNo are not saved, so a restored model keeps its
        // own values for them.
        StudyPlayData playData = new CoursePlayData();
        ((CoursePlayData)playData).takeCourseSeq = takeCourseSeq;
        ((CoursePlayData)playData).courseCd = courseCd;
        ((CoursePlayData)playData).chapterNo = chapterNo;
        playData.indexName = indexName;
        playData.studySec = studySec;
        playData.lastViewSec = lastViewSec;
        playData.maxViewSec = maxViewSec;
        ((CoursePlayData)playData).frameNo = frameNo;
        playData.userId = userId;
        playData.passYn = passYn;
        playData.externalMemory = externalMemory;
        playData.localFilePath = playerUrl;
        playData.title = title;
        playData.progressRestrictionYn = progressRestrictionYn;
        ((CoursePlayData)playData).progressControlCustom = progressControlCustom;

        try {
            // When parsing fails, for example on an empty indexNo, playData.indexNo stays 0 and
            // the exception is logged and reported.
            playData.indexNo = Integer.valueOf(indexNo);
        } catch (NumberFormatException e){
            FensazaLog.get(m_ParentActivity).printStackTrace(e);
            ExceptionReporter.getReporter(m_ParentActivity.getApplicationContext()).printException("index_no : " + indexNo, e);
        }
        return playData;
    }

    /**
     * The frame type and navigation hooks treat this model as a single video with no next or
     * previous frame.
     */
    @Override
    public FrameContentType getFrameContentType() {
        return FrameContentType.NONE;
    }

    @Override
    public boolean isMultiVideo() {
        return false;
    }

    @Override
    public boolean hasNextVideo() {
        return false;
    }

    @Override
    public FrameContentType setNextVideo(boolean fromNext, boolean movieEnded, String studyGuid) { return FrameContentType.NONE; }

    @Override
    public FrameContentType setPrevVideo(boolean fromPrev) { return FrameContentType.NONE; }

    @Override
    public float getMaxSpeedRate() {
        // A passed learner under play-rate cancellation gets the default maximum. Otherwise a
        // negative course rate falls back to the player-wide maximum.
        float maxRate = CompanyCustomAction.getMaxRate(courseCd);
        if (CompanyCustomAction.isPassPlayRateCancellation() && "Y".equalsIgnoreCase(passYn)) {
            return CompanyCustomAction.getPlayerDefaultMaxRate();
        }
        
        if (maxRate < 0)
            maxRate = CompanyCustomAction.getPlayerMaxRate();

        return maxRate;
    }

    @Override
    public float getMinSpeedRate() {
        // Mirrors getMaxSpeedRate, using the minimum-rate settings.
        float minRate = CompanyCustomAction.getMinRate(courseCd);
        if (CompanyCustomAction.isPassPlayRateCancellation() && "Y".equalsIgnoreCase(passYn)) {
            return CompanyCustomAction.getPlayerDefaultMinRate();
        }

        if (minRate < 0)
            minRate = CompanyCustomAction.getPlayerMinRate();
        
        return minRate;
    }

    @Override
    public float getDefaultRate() {
        // The starting rate comes straight from the course's company setting.
        return CompanyCustomAction.getStartRate(courseCd);
    }

    @Override
    public Call getCallFirstPlayCustomData() {
        return null;
    }

    @Override
    public void setMovComplete(boolean state) {
        movComplete = state;
    }

    public boolean isMovComplete() {return movComplete;}

    @Override
    public void requestQuizMissing(Callback callback) {
        // frameNo is passed as a String to match the %s placeholder in the quiz-missing template.
        new Call(String.format(quiz_missing_url, courseCd, takeCourseSeq, chapterNo, String.valueOf(frameNo), userId)).call(callback);
    }

    @Override
    public Call getCallCheckRefundProgress() {
        return null;
    }

    @Override
    public boolean loadVideo(int takeCourseSeq, String chapterNo, int frameNo) {
        return false;
    }

    @Override
    public String getQuizUrl() {
        // Arguments follow the template order: course code, sequence, chapter, frame and user.
        return String.format(quiz_url, courseCd, takeCourseSeq, chapterNo, frameNo, userId);
    }

    @Override
    public String getPromiseUrl() {
        // The sequence goes before the course code to match the promise template.
        return String.format(promise_url, takeCourseSeq, courseCd);
    }

    @Override
    public String getFrameHtmlUrl(String studyStartFrameDay) {
        // Returns an empty string regardless of the day argument.
        return "";
    }
}
