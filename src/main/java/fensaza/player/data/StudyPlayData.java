/*
 * Holds one lesson's playback state so it can be serialized and restored. The state covers
 * progress and pass flags, view positions in seconds, the local file location and the allowed
 * playback-rate bounds. toString renders most fields for logging.
 */
package fensaza.player.data;

import java.io.Serializable;

public class StudyPlayData implements Serializable {
    public String progressRestrictionYn;
    public String courseName;
    public String indexName;
    public int indexNo;
    public String studyEndDate;
    public int studySec;
    public String compulsionStudyType;
    public String contentsUrl;

    public String title;
    public String passYn;
    public String userId;
    public boolean isCompulsionStudy;
    public int lastViewSec;
    public int maxViewSec;

    public String externalMemory;
    public String localFilePath;

    public String vertical_use_yn;
    public String overlapGuid = "";
    /**
     * These rate bounds of 1.5 and 0.8 apply until a caller assigns other values.
     */
    public float maxPlayRate = 1.5f;
    public float minPlayRate = 0.8f;
    public String refundYn;

    @Override
    public String toString() {
        // overlapGuid is left out of the output, and both rate floats are printed inside quotes as
        // though they were strings.
        return "StudyPlayData{" +
                "progressRestrictionYn='" + progressRestrictionYn + '\'' +
                ", courseName='" + courseName + '\'' +
                ", indexName='" + indexName + '\'' +
                ", indexNo=" + indexNo +
                ", studyEndDate='" + studyEndDate + '\'' +
                ", studySec=" + studySec +
                ", compulsionStudyType='" + compulsionStudyType + '\'' +
                ", contentsUrl='" + contentsUrl + '\'' +
                ", title='" + title + '\'' +
                ", passYn='" + passYn + '\'' +
                ", userId='" + userId + '\'' +
                ", isCompulsionStudy=" + isCompulsionStudy +
                ", lastViewSec=" + lastViewSec +
                ", maxViewSec=" + maxViewSec +
                ", externalMemory='" + externalMemory + '\'' +
                ", localFilePath='" + localFilePath + '\'' +
                ", vertical_use_yn='" + vertical_use_yn + '\'' +
                ", maxPlayRate='" + maxPlayRate + '\'' +
                ", minPlayRate='" + minPlayRate + '\'' +
                ", refundYn='" + refundYn + '\'' +
                '}';
    }
}
