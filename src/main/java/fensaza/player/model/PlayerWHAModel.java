/*
 * Player model for a course whose content is a chapter split into numbered frames, with each frame
 * backed by local database rows read and written through m_SqlManager. The constructor reads the
 * launching intent's extras, fills the frame-page query string, loads the take-course and current
 * study-index rows, and builds subtitles and the title. loadVideo, setNextVideo and setPrevVideo
 * replace studyIndex through applyStudyIndex, which rebuilds subtitles and the title and then
 * starts a sync. Play logs are written at start and end of playback, and a start record whose
 * insert failed is kept and retried at the end. The overlap check sends a request whose JSON
 * reply, handled in onResponse, sets isOverlapStudy and overlapGuid for later checks.
 */
package fensaza.player.model;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import fensaza.custom.CompanyCustomAction;
import fensaza.domain.DomainAddress;
import fensaza.drm.models.PlayLogCourseModel;
import fensaza.drm.models.StudyIndexModel;
import fensaza.drm.models.TakeCourseModel;
import fensaza.library.DeviceInfo;
import fensaza.library.SyncUtility;
import fensaza.library.Utilities;
import fensaza.player.data.CoursePlayData;
import fensaza.player.data.StudyPlayData;
import fensaza.player.enums.DirectionButtonType;
import fensaza.player.enums.FrameContentType;
import fensaza.player.tooldata.SubtitleTool;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import kr.co.fensaza.network.Call;
import kr.co.fensaza.network.Callback;
import kr.co.fensaza.network.JsonResponse;
import kr.co.fensaza.network.Response;

public class PlayerWHAModel extends PlayerModelBase implements Callback {
    /**
     * Holds eleven placeholders until the constructor formats it once, then holds the filled query
     * for the object's lifetime. Argument order must match the placeholders, and companySeq and
     * takeCourseSeq are %d, so they need integer arguments.
     */
    public String queryString = "userId=%s&companySeq=%d&processCd=%s&processYear=%s&processTerm=%s&courseCd=%s&takeCourseSeq=%d&chapterNo=%s&indexNo=%s&progressNo=%s&studyStartFirstDay=%s&groupNo=&quizResult=&appYn=Y&drmYn=N&parentMenuNo=0&freeYn=N";

    public TakeCourseModel takeCourse;
    public StudyIndexModel studyIndex;

    public String courseCd;
    public SubtitleTool subtitleTool;

    /**
     * Stays -1 until a start-log insert returns a row number; any value of 0 or less means no
     * start row is known.
     */
    public long playLogNo;
    /**
     * Start record kept when its insert returned 0 or less, so that EndPlayLog can retry it; null
     * once an insert succeeds.
     */
    public PlayLogCourseModel pendingPlayLog;

    /**
     * Completion flag copied into movCompleteYn at the end of each play log; once set true,
     * nothing in this class sets it false.
     */
    public boolean isMovComplete;

    public PlayerWHAModel(Activity parentActivity) {
        super(parentActivity);

        overlapGuid = "";
        isOverlapStudy = false;
        playLogNo = -1;
        pendingPlayLog = null;
        isMovComplete = false;

        // takeCourseSeq arrives as a string and is parsed, so a missing or non-numeric value
        // throws NumberFormatException here, while currentFrame and companySeq are read as ints.
        Bundle extras = parentActivity.getIntent().getExtras();
        String course_cd = extras.getString("courseCd");
        int take_course_seq = Integer.valueOf(extras.getString("takeCourseSeq"));
        String chapter_no = extras.getString("chapterNo");
        int frame_no = extras.getInt("currentFrame");

        // Query 생성
        String user_id = extras.getString("userId");
        int company_seq = extras.getInt("companySeq");
        String process_cd = extras.getString("processCd");
        String process_year = extras.getString("processYear");
        String process_term = extras.getString("processTerm");
        String index_no = extras.getString("indexNo");
        String progress_no = extras.getString("progressNo");
        // Left empty if the encoding step throws, so the query then carries an empty
        // studyStartFirstDay.
        String study_start_first_day = "";
        try {
            study_start_first_day = URLEncoder.encode(extras.getString("studyStartFirstDay"),"utf-8");
        } catch(UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The values are substituted in the order of the template's keys, from userId through
        // studyStartFirstDay.
        queryString = String.format(queryString, user_id, company_seq, process_cd, process_year, process_term,
                course_cd, take_course_seq, chapter_no, index_no, progress_no, study_start_first_day);

        this.courseCd = course_cd;
        // Both rows are keyed by take_course_seq, and the study index also by chapter and frame;
        // later methods dereference them without null checks.
        takeCourse = m_SqlManager.GetDownTakeCourseData(take_course_seq);
        studyIndex = m_SqlManager.GetDownModulerIndexData(take_course_seq, chapter_no, frame_no);
        subtitleTool = new SubtitleTool(this.courseCd, chapter_no, frame_no);

        // Must run after studyIndex is loaded, because the title is built from its chapter, frame
        // and index name.
        updateTitle();
    }

    @Override
    public String GetPlayerUrl() {
        return studyIndex.full_path;
    }

    @Override
    public float getDefaultRate() {
        return CompanyCustomAction.getStartRate(courseCd);
    }

    @Override
    public float getMinSpeedRate() {
        // A negative course rate means no course-specific limit: for example getMinRate returning
        // -1 falls back to getPlayerMinRate. When pass-rate cancellation is on and the index is
        // passed, the player default minimum replaces even a non-negative course rate.
        float minRate = CompanyCustomAction.getMinRate(courseCd);
        if(CompanyCustomAction.isPassPlayRateCancellation() && "Y".equalsIgnoreCase(studyIndex.pass_yn))
            minRate = CompanyCustomAction.getPlayerDefaultMinRate();
        else if(minRate < 0)
            minRate = CompanyCustomAction.getPlayerMinRate();

        return minRate;
    }
    @Override
    public float getMaxSpeedRate() {
        // Mirrors getMinSpeedRate: a passed index under pass-rate cancellation returns the player
        // default maximum, and otherwise a negative course rate falls back to the player maximum.
        float maxRate = CompanyCustomAction.getMaxRate(courseCd);
        if(CompanyCustomAction.isPassPlayRateCancellation() && "Y".equalsIgnoreCase(studyIndex.pass_yn)) {
            maxRate = CompanyCustomAction.getPlayerDefaultMaxRate();
            return maxRate;
        }
        if(maxRate < 0)
            maxRate = CompanyCustomAction.getPlayerMaxRate();

        return maxRate;
    }
    @Override
    public boolean ShowSpeedControl() {
        // Under either company switch, speed control is hidden only when pass_yn is exactly "N" or
        // "n"; a null or other value falls through to the compulsion check.
        if(CompanyCustomAction.isPassCheckCourse(courseCd))
        {
            if("N".equals(studyIndex.pass_yn)|| "n".equals(studyIndex.pass_yn))
                return false;
        }

        if(CompanyCustomAction.isHiddenPassCheckPlayRate())
        {
            if("N".equals(studyIndex.pass_yn)|| "n".equals(studyIndex.pass_yn))
                return false;
        }
        // Compulsory study, with type y in either case, also hides speed control.
        return !"y".equalsIgnoreCase(takeCourse.compulsion_study_type);
    }

    @Override
    public void StartPlayLog(int start_sec, String study_guid, long length_info, String movie_path, float study_speed) {
        PlayLogCourseModel playLog = new PlayLogCourseModel();
        playLog.course_cd = courseCd;
        playLog.chapter_no = studyIndex.chapter_no;
        playLog.frame_no = studyIndex.frame_no;
        playLog.take_course_seq = studyIndex.take_course_seq;
        playLog.user_id = studyIndex.user_id;
        playLog.reg_ip = Utilities.getLocalIpAddress();
        // Falls back to "0" when no local IP address can be found.
        if (TextUtils.isEmpty(playLog.reg_ip))
            playLog.reg_ip = "0";
        playLog.start_date = m_SqlManager.GetCurrentTime();
        playLog.start_sec = start_sec;
        // Each start record gets a fresh upper-case random GUID, and synced starts at 0.
        playLog.sync_guid = UUID.randomUUID().toString().toUpperCase();
        playLog.study_guid = study_guid;
        playLog.synced = 0;
        playLog.movie_path = movie_path;
        playLog.movCompleteYn = studyIndex.pass_yn;

        // The insert's return value decides whether the record is kept in pendingPlayLog for a
        // retry in EndPlayLog.
        playLogNo = m_SqlManager.SetStartPlayLogCourse(playLog);
        if (playLogNo <= 0)
            pendingPlayLog = playLog;
        else
            pendingPlayLog = null;
    }

    @Override
    public void EndPlayLog(int end_sec) {
        // Retries a failed start insert first, so the end record can refer to a real row number.
        if (playLogNo <= 0 && pendingPlayLog != null) {
            playLogNo = m_SqlManager.SetStartPlayLogCourse(pendingPlayLog);
            if (playLogNo > 0) pendingPlayLog = null;
        }

        // If the retry also failed, the pending record, which carries all start fields, is reused;
        // otherwise a fresh record carrying only the end fields is enough.
        PlayLogCourseModel playLog = pendingPlayLog == null ? new PlayLogCourseModel() : pendingPlayLog;
        // Without a row number, play_no falls back to the play-log count from the database.
        if (playLogNo > 0)
            playLog.play_no = playLogNo;
        else
            playLog.play_no = m_SqlManager.GetPlayLogCourseCount();
        playLog.end_date = m_SqlManager.GetCurrentTime();
        playLog.end_sec = end_sec;
        // A passed index marks completion, so movCompleteYn is "Y" for any log ending on a passed
        // frame.
        if ("Y".equalsIgnoreCase(studyIndex.pass_yn))
            setMovComplete(true);
        playLog.movCompleteYn = isMovComplete() ? "Y" : "N";
        // The end record is written only for a non-negative play_no.
        if (playLog.play_no >= 0) m_SqlManager.SetEndPlayLogCourse(playLog);
    }

    @Override
    public void SavePlayLogProgress() {
        // Starts a full sync with both flags false; applyStudyIndex also calls this on every frame
        // change.
        SyncUtility.get(m_ParentActivity).syncAll(false, false);
    }

    @Override
    public String getSubtitle(long playSec) {
        // Returns an empty string, never null, when there is no subtitle tool or no cue at
        // playSec.
        if (subtitleTool != null) {
            SubtitleTool.SubtitleData subtitle = subtitleTool.getCurrentSubtitle(playSec);
            return subtitle == null ? "" : subtitle.subtitle;
        }

        return "";
    }

    @Override
    public int getMobileTotalViewSec() {
        return m_SqlManager.GetLocalDBModulerMobileTotalViewSec(courseCd, studyIndex.take_course_seq, studyIndex.chapter_no, studyIndex.user_id, studyIndex.frame_no);
    }

    @Override
    public int getMaxViewSec() {
        return m_SqlManager.GetLocalDBModulerMaxViewSec(courseCd, studyIndex.take_course_seq, studyIndex.chapter_no, studyIndex.user_id, studyIndex.frame_no);
    }

    @Override
    public int getTotalViewSec() {
        return studyIndex.study_sec;
    }

    @Override
    public int GetLastViewSec() {
        // Resume point is the larger of the local log value and the row's last_view_sec: for
        // example local 120 and row 90 give 120.
        int viewSec = m_SqlManager.GetLocalDBCourseLastViewSec(courseCd, studyIndex.take_course_seq, studyIndex.chapter_no, studyIndex.user_id, studyIndex.frame_no);

        if (viewSec <= studyIndex.last_view_sec)
            viewSec = studyIndex.last_view_sec;

        // A passed index whose max_view_sec is below the resume point restarts at 0: for example
        // pass Y, max 100 and resume 120 give 0.
        if("y".equalsIgnoreCase(studyIndex.pass_yn) && studyIndex.max_view_sec < viewSec)
            viewSec = 0;

        return viewSec;
    }

    @Override
    public boolean HasPpt() {
        return false;
    }

    @Override
    public String getQuizUrl() {
        // quiz_url is filled in the order course code, take-course seq, chapter, frame, user.
        return String.format(quiz_url, courseCd, studyIndex.take_course_seq, studyIndex.chapter_no, studyIndex.frame_no, studyIndex.user_id);
    }

    @Override
    public void requestQuizMissing(Callback cb) {
        String url = quiz_missing_url;
        url = String.format(url, courseCd, studyIndex.take_course_seq, studyIndex.chapter_no, studyIndex.frame_no, studyIndex.user_id);

        // The request's result is delivered to cb, not to this model.
        new Call(url).call(cb);
    }

    @Override
    public Boolean getAlertRepeatYN() {
        return Boolean.TRUE;
    }

    @Override
    public boolean CheckProgressRestriction() {
        // Unlike the case-insensitive checks elsewhere, only an exact upper-case "N" turns the
        // restriction on.
        return "N".equals(studyIndex.pass_yn);
    }

    public String getFrameHtmlBaseUrl() {
        // Base page URL without the frame-specific parameters that getFrameHtmlUrl appends.
        return frame_html_url + "?" + queryString;
    }

    @Override
    public String getFrameHtmlUrl(String studyStartFrameDay) {
        try {
            // If encoding throws, the raw value is appended unchanged.
            studyStartFrameDay = URLEncoder.encode(studyStartFrameDay,"utf-8");
        } catch(UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        // Adds the current frame's number and type and the encoded day to the query filled in the
        // constructor.
        return frame_html_url + "?" + queryString + "&frameNo=" + studyIndex.frame_no + "&frameType=" + studyIndex.frame_type + "&studyStartFrameDay=" + studyStartFrameDay;
    }

    @Override
    public FrameContentType getFrameContentType() {
        return FrameContentType.parse(studyIndex.frame_content_type);
    }

    @Override
    public DirectionButtonType showDirectionButton() {
        return DirectionButtonType.TEXT;
    }

    @Override
    public StudyPlayData getSavingPlayData() {
        // Snapshot of the current frame state; restoreSavedPlayData writes the same fields back.
        CoursePlayData data = new CoursePlayData();
        data.contentsUrl = studyIndex.full_path;
        data.title = title;
        data.courseCd = courseCd;
        data.takeCourseSeq = studyIndex.take_course_seq;
        data.chapterNo = studyIndex.chapter_no;
        data.frameNo = studyIndex.frame_no;
        data.isCompulsionStudy = "y".equalsIgnoreCase(takeCourse.compulsion_study_type);
        data.userId = studyIndex.user_id;
        data.courseName = takeCourse.course_nm;
        data.indexName = studyIndex.index_nm;
        data.indexNo = studyIndex.index_no;
        data.lastViewSec = studyIndex.last_view_sec;
        data.studySec = studyIndex.study_sec;
        data.passYn = studyIndex.pass_yn;
        data.currentFrame = studyIndex.current_study_frame;
        data.totalFrame = studyIndex.total_frame_count;
        data.studyEndDate = takeCourse.study_end_date;

        return data;
    }

    @Override
    public void restoreSavedPlayData(StudyPlayData baseData) {
        // baseData must be a CoursePlayData or the cast throws, and the values are written into
        // the existing studyIndex and takeCourse objects, so both must be loaded.
        CoursePlayData data = (CoursePlayData) baseData;
        studyIndex.full_path = data.contentsUrl;
        title = data.title;
        courseCd = data.courseCd;
        studyIndex.take_course_seq = data.takeCourseSeq;
        studyIndex.chapter_no = data.chapterNo;
        studyIndex.frame_no = data.frameNo;
        // The boolean is turned back into lowercase "y" or "n", which ShowSpeedControl and
        // getSavingPlayData compare without regard to case.
        takeCourse.compulsion_study_type = data.isCompulsionStudy ? "y" : "n";
        studyIndex.user_id = data.userId;
        takeCourse.course_nm = data.courseName;
        studyIndex.index_nm = data.indexName;
        studyIndex.index_no = data.indexNo;
        studyIndex.last_view_sec = data.lastViewSec;
        studyIndex.study_sec = data.studySec;
        studyIndex.pass_yn = data.passYn;
        studyIndex.current_study_frame = data.currentFrame;
        studyIndex.total_frame_count = data.totalFrame;
        takeCourse.study_end_date = data.studyEndDate;

        // Subtitles are rebuilt for the restored frame before the title is refreshed.
        subtitleTool = new SubtitleTool(data.courseCd, data.chapterNo, data.frameNo);

        updateTitle();
    }

    @Override
    public boolean hasSubtitle() {
        return subtitleTool != null ? subtitleTool.hasSubtitle() : false;
    }

    @Override
    public boolean IsOverlapStudy() {
        return isOverlapStudy;
    }

    @Override
    public boolean CheckOverlapStudyRestriction() {
        // Uses the same flag that onResponse sets from the last overlap reply.
        return isOverlapStudy;
    }

    @Override
    public void CheckOverlapStudy() {
        checkCourseOverlap();
    }

    @Override
    public boolean loadVideo(int takeCourseSeq, String chapterNo, int frameNo) {
        // A lookup is treated as found only when its take_course_seq is positive; otherwise the
        // current frame is kept and false is returned.
        StudyIndexModel studyIndex = m_SqlManager.GetDownStudyIndexData(takeCourseSeq, chapterNo, frameNo);
        if (studyIndex.take_course_seq > 0) {
            applyStudyIndex(studyIndex);
            return true;
        }

        return false;
    }

    @Override
    public boolean isMultiVideo() {
        return true;
    }

    @Override
    public boolean hasNextVideo() {
        // Assumes frame numbers within a chapter are consecutive, so the next frame is frame_no +
        // 1.
        StudyIndexModel nextIndex = m_SqlManager.GetDownStudyIndexData(studyIndex.take_course_seq, studyIndex.chapter_no, studyIndex.frame_no + 1);
        return nextIndex.take_course_seq > 0;
    }

    @Override
    public FrameContentType setNextVideo(boolean forcePlay, boolean isReplay, String studyGuid) {
        int startFrame = studyIndex.frame_no;
        // On replay the current frame's stored row is marked passed and saved before moving on.
        if (isReplay) {
            // 재생완료
            StudyIndexModel model = m_SqlManager.GetDownStudyIndexData(
                    studyIndex.take_course_seq, studyIndex.chapter_no, startFrame);
            model.pass_yn = "Y";
            m_SqlManager.SetDownHtmlModuleIndexData(model);

            startFrame++;
        }

        // Forward moves are free after a replay or on a passed frame; otherwise the move is
        // blocked while current_study_frame is not beyond frame_no. For example
        // current_study_frame 3 on frame 3 shows the notice and returns NONE, while 4 on frame 3
        // moves on.
        if (isReplay || "y".equalsIgnoreCase(studyIndex.pass_yn)) {
            // Skip
        } else if (studyIndex.current_study_frame <= studyIndex.frame_no) {
            // The notice is posted to the UI thread so it can be shown when this runs on another
            // thread.
            m_ParentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(m_ParentActivity, "동영상을 모두 시청하셔야 이동이 가능합니다.", Toast.LENGTH_LONG).show();
                }
            });

            return FrameContentType.NONE;
        }

        StudyIndexModel nextIndex = m_SqlManager.GetDownStudyIndexData(
                studyIndex.take_course_seq, studyIndex.chapter_no, studyIndex.frame_no + 1);
        if (nextIndex.take_course_seq != 0) {
            applyStudyIndex(nextIndex);
            for(int i = startFrame;i < studyIndex.frame_no;i++) {
            }

            // Only the exact content type "etc" yields ETC; any other type is treated as a movie.
            if("etc".equals(nextIndex.frame_content_type))
                return FrameContentType.ETC;

            return FrameContentType.MOVIE;
        }

        // When no next frame exists, a forced move shows the last-frame notice, a replay also
        // shows the chapter-complete notice, and NONE is returned.
        if (forcePlay) {
            m_ParentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(m_ParentActivity, "마지막 프레임 입니다.", Toast.LENGTH_LONG).show();
                }
            });
        }

        for(int i = startFrame;i <= studyIndex.total_frame_count;i++) {
        }

        if(isReplay){
            m_ParentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(m_ParentActivity, "해당 차시 학습을 완료합니다.", Toast.LENGTH_LONG).show();
                }
            });
        }

        return FrameContentType.NONE;
    }

    @Override
    public FrameContentType setPrevVideo(boolean forcePlay) {

        // The previous frame is marked passed only in memory before it is applied, so speed
        // limits, progress restriction and resume rules treat a revisited frame as passed.
        StudyIndexModel prevIndex = m_SqlManager.GetDownStudyIndexData(studyIndex.take_course_seq, studyIndex.chapter_no, studyIndex.frame_no - 1);
        if (prevIndex.take_course_seq != 0) {
            prevIndex.pass_yn = "Y";
            applyStudyIndex(prevIndex);

            if("etc".equals(prevIndex.frame_content_type))
                return FrameContentType.ETC;

            return FrameContentType.MOVIE;
        }

        if (forcePlay) {
            m_ParentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(m_ParentActivity, "첫번째 페이지 입니다.", Toast.LENGTH_LONG).show();
                }
            });
        }

        return FrameContentType.NONE;
    }

    public final void updateTitle() {
        int pageIndex = 0, pageCount = 0;
        // Title shows the frame's 1-based position among the chapter's rows: for example frame 7
        // as the third of five rows gives "Name (3/5)". If the frame is not in the list, only the
        // index name is used.
        ArrayList<StudyIndexModel> indexModels = m_SqlManager.GetDownStudyIndexDataList(studyIndex.take_course_seq, studyIndex.chapter_no);
        pageCount = indexModels.size();
        for(int i = 0; i < indexModels.size(); i++) {
            if(indexModels.get(i).frame_no == studyIndex.frame_no) {
                pageIndex = i+1;
                break;
            }
        }
        if(pageIndex > 0) {
            title = String.format("%s (%d/%d)", studyIndex.index_nm, pageIndex, pageCount);
        }
        else
            title = studyIndex.index_nm;
    }

    public String overlapGuid;
    public boolean isOverlapStudy;

    public final void checkCourseOverlap() {
        // Skipped on a local IP, and a request is sent only on the real server with
        // isCourseOverlap set.
        if (DeviceInfo.isLocalIp(m_ParentActivity)) return;
        Log.i("HDRM", "CheckCourseOverlapInfo : " + isCourseOverlap);

        if (DomainAddress.isRealServer() && isCourseOverlap) {
            // The reply is handled by onResponse on this instance, which updates the overlap state
            // asynchronously.
            String urlBase = DomainAddress.getUrlMoc(m_ParentActivity) + "/api.aspx";
            String param = String.format(
                    "action=CoursePlayerOverlapCheck&user_id=%s&guid=%s"
                    , studyIndex.user_id
                    , overlapGuid
            );

            Call call = new Call(urlBase + "?" + param);
            call.call(this);
        }
    }

    public final void applyStudyIndex(StudyIndexModel studyIndex) {
        // The field is assigned first because updateTitle reads this.studyIndex, and the sync runs
        // last so it follows the new frame.
        this.studyIndex = studyIndex;
        subtitleTool = new SubtitleTool(courseCd, studyIndex.chapter_no, studyIndex.frame_no);

        updateTitle();

        SavePlayLogProgress();
    }

    @Override
    public String getPromiseUrl() {
        return String.format(promise_url, studyIndex.take_course_seq, courseCd);
    }

    @Override
    public void onResponse(Call call, int statusCode, Response response) {
        if (response instanceof JsonResponse) {
            JsonResponse respdata = (JsonResponse) response;
            // ResultCode 0 means an overlap was found. The returned guid is stored and sent with
            // the next check, so successive checks are chained.
            isOverlapStudy = respdata.getInt("ResultCode") == 0;
            overlapGuid = respdata.getString("Data");
            Log.i("OverLap", "isOverlapStudy : " + isOverlapStudy + " / guid : " + overlapGuid);
        }
    }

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

    public boolean isMovComplete() {
        return this.isMovComplete;
    }

    @Override
    public void setMovComplete(boolean isMovComplete) {
        this.isMovComplete = isMovComplete;
    }
    @Override
    public void setModelForNextChapter(StudyPlayData data) {
        return;
    }

    @Override
    public Call getCallFirstPlayCustomData() {
        // Returns null; callers must handle the absence of a first-play call.
        return null;
    }


    @Override
    public Call getCallCheckRefundProgress() {
        // Query values are filled in the order course code, take-course seq, chapter.
        String url = DomainAddress.getUrlMoc(m_ParentActivity) + "/fensaza_player/android.aspx?action=GetStudySecInfo&courseCd=%s&takeCourseSeq=%s&chapterNo=%s";
        url =  String.format(url, courseCd, String.valueOf(studyIndex.take_course_seq), studyIndex.chapter_no);

        Map<String , String> headers = new HashMap<>();
        Call call = null;
        // A request is built only when courseCd and chapter_no are non-empty; the sequence number
        // turned into text is never empty. Otherwise null is returned.
        if(!Utilities.isStringEmpty(courseCd) && !Utilities.isStringEmpty(studyIndex.take_course_seq +"") && !Utilities.isStringEmpty(studyIndex.chapter_no)) {
            call = new Call(url);
            call.setMethod("GET").setRequestType("application/json");
        }
        return call;
    }

}
