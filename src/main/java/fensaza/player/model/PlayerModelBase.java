/*
 * Base class for player models. It holds the parent activity, a SQLiteManager built from that
 * activity, and URL templates. The constructor prefixes each template with a host taken from
 * DomainAddress. Subclasses fill the templates with String.format and implement the abstract hooks
 * for speed limits, restrictions, play logging, alerts, subtitles, video navigation and saving or
 * restoring play data. getMaxByPassPercent is the only rule implemented here.
 */
package fensaza.player.model;

import android.app.Activity;

import fensaza.data.SQLiteManager;
import fensaza.domain.DomainAddress;
import fensaza.player.data.StudyPlayData;
import fensaza.player.enums.DirectionButtonType;
import fensaza.player.enums.FrameContentType;

import java.util.ArrayList;

import kr.co.fensaza.network.Call;
import kr.co.fensaza.network.Callback;

public abstract class PlayerModelBase {
    public boolean isCourseOverlap = true;
    public Activity m_ParentActivity;
    public SQLiteManager m_SqlManager;

    /**
     * Placeholder order is course code (%s), take-course sequence (%d), chapter (%s), frame (%d)
     * and user (%s). Passing a String where %d is expected throws
     * IllegalFormatConversionException.
     */
    public String quiz_url = "/study/module/page/accidentquiz.aspx?coursecd=%s&takecourseseq=%d&chapterno=%s&frameno=%d&userid=%s";
    public String frame_html_url = "/GateWayForCookie.aspx";
    /**
     * frame_no is a %s here, unlike in quiz_url, so callers must pass the frame number as a
     * String.
     */
    public String quiz_missing_url = "/quiz/AccidentQuizInsert/AccidentQuizMissing?course_cd=%s&take_course_seq=%d&chapter_no=%s&frame_no=%s&user_id=%s";
    /**
     * Both promise templates take the take-course sequence (%d) first and the course code (%s)
     * second.
     */
    public String promise_info_url = "/Custom/Popup3823/GetEduPromiseInfo?take_course_seq=%d&course_cd=%s";
    public String promise_url = "/My/Popup/Popup_3823.aspx?take_course_seq=%d&course_cd=%s";

    public MarkDataModel m_CurMarkData;
    public ArrayList<MarkDataModel> m_arMarkList;
    public StudyPlayData playData;

    public String title = "";
    public boolean isAlertAlreadyShown = false;
    public int alertShowType = 0;

    /**
     * Field initializers run again for each instance, so each new model prefixes fresh templates
     * exactly once.
     */
    public PlayerModelBase(Activity parentActivity) {
        m_ParentActivity = parentActivity;
        m_SqlManager = new SQLiteManager(parentActivity);
        // The quiz and gateway paths use the study host, quiz-missing and promise-info use the API
        // host, and the promise page uses the MLC host.
        quiz_url = DomainAddress.getUrlStudy(parentActivity) + quiz_url;
        frame_html_url = DomainAddress.getUrlStudy(parentActivity) + frame_html_url;
        quiz_missing_url = DomainAddress.getUrlApi(parentActivity) + quiz_missing_url;
        promise_info_url = DomainAddress.getUrlApi(parentActivity) + promise_info_url;
        promise_url = DomainAddress.getUrlMLC(parentActivity) + promise_url;
    }

    abstract public boolean ShowSpeedControl();
    abstract public void CheckOverlapStudy();
    abstract public boolean CheckOverlapStudyRestriction();
    abstract public boolean CheckProgressRestriction();
    abstract public int GetLastViewSec();
    abstract public String GetPlayerUrl();
    abstract public void StartPlayLog(int startSec, String study_guid, long durationSec, String url, float playrate);
    abstract public void EndPlayLog(int end_pos);
    abstract public void SavePlayLogProgress();
    abstract public String getAlertMessage();
    abstract public long getAlertSec();
    abstract public Boolean getAlertRepeatYN();
    abstract public int getAlertShowType();

    abstract public int getMobileTotalViewSec();
    abstract public int getTotalViewSec();
    abstract public int getMaxViewSec();

    abstract public DirectionButtonType showDirectionButton();
    abstract public boolean hasSubtitle();
    abstract public String getSubtitle(long curPos);
    abstract public void setModelForNextChapter(StudyPlayData playData);
    abstract public void restoreSavedPlayData(StudyPlayData playData);
    abstract public StudyPlayData getSavingPlayData();
    abstract public boolean IsOverlapStudy();
    abstract public boolean HasPpt();
    abstract public boolean isMultiVideo();
    abstract public FrameContentType getFrameContentType();
    abstract public boolean hasNextVideo();
    abstract public FrameContentType setPrevVideo(boolean isResume);
    abstract public FrameContentType setNextVideo(boolean isNext, boolean movieEnded, String studyGuid);
    abstract public float getMaxSpeedRate();
    abstract public float getMinSpeedRate();
    abstract public float getDefaultRate();
    abstract public Call getCallFirstPlayCustomData();
    abstract public void setMovComplete(boolean state);
    abstract public void requestQuizMissing(Callback callback);
    abstract public Call getCallCheckRefundProgress();
    abstract public boolean loadVideo(int takeCourseSeq, String chapterNo, int frameNo);
    abstract public String getQuizUrl();
    abstract public String getFrameHtmlUrl(String studyStartFrameDay);
    /**
     * Maps a percentage to a maximum playback rate using inclusive bands: 92–100 gives 1.0, 84–91
     * gives 1.1, 77–83 gives 1.2, 72–76 gives 1.3 and 67–71 gives 1.4. Any other value, including
     * below 67, above 100 or negative, gives 1.5. For example, 80 falls in 77–83 and returns 1.2f,
     * while 66 returns 1.5f.
     */
    public float getMaxByPassPercent(int percent) {
        if (92 <= percent && percent <= 100) {
            return 1f;
        } else if (84 <= percent && percent <= 91) {
            return 1.1f;
        } else if (77 <= percent && percent <= 83) {
            return 1.2f;
        } else if (72 <= percent && percent <= 76) {
            return 1.3f;
        } else if (67 <= percent && percent <= 71) {
            return 1.4f;
        } else {
            return 1.5f;
        }
    }
    abstract public String getPromiseUrl();
}
