/*
 * Adds course code, chapter number, take-course sequence and frame number to the shared play data.
 */
package fensaza.player.data;

public class NextCoursePlayData extends StudyPlayData {
    public String courseCd;
    public String chapterNo;
    public int takeCourseSeq;
    public int frameNo;
}
