package fensaza.drm.models;

import android.content.Context;

import fensaza.library.Utilities;
import fensaza.net.model.PlayCourseInfo;

/**
 * A frame (or a whole chapter) of a course kept on the device: its file and the learner's state.
 * take_course_seq 0 means "no such row".
 */
public class StudyIndexModel {
	public int take_course_seq;
	public int frame_no;
	public int index_no;
	public int last_view_sec;
	public int max_view_sec;
	public int max_mark_sec;
	public int study_sec;
	public int view_index;
	public int current_study_frame;
	public int total_frame_count;
	public String chapter_no = "";
	public String user_id = "";
	public String index_nm = "";
	public String full_path = "";
	// storage code of full_path, "2" = external
	public String external_memory = "";
	// "Y" once the file is complete
	public String download_complete = "";
	public String pass_yn = "";
	// "movie", "etc" or "" (movie)
	public String frame_content_type = "";
	public String frame_type = "";

	/**
	 * The row of an HTML-module frame from the PlayCourseInfoV2 answer. Its file goes where the
	 * download of this chapter is kept.
	 */
	public static StudyIndexModel parseData(Context context, PlayCourseInfo info, int takeCourseSeq, String chapterNo, String indexNo, int currentFrame, String userId) {
		StudyIndexModel model = new StudyIndexModel();
		model.take_course_seq = takeCourseSeq;
		model.chapter_no = chapterNo;
		model.frame_no = currentFrame;
		model.current_study_frame = currentFrame;
		model.user_id = userId;
		try {
			model.index_no = Integer.parseInt(indexNo);
		} catch (NumberFormatException e) {
			model.index_no = 0;
		}
		model.index_nm = info.index_nm;
		model.pass_yn = info.pass_yn;
		model.last_view_sec = info.last_view_sec;
		model.study_sec = info.view_sec;
		model.full_path = Utilities.getDownloadPullPath(context, String.valueOf(takeCourseSeq), chapterNo);
		model.external_memory = Utilities.getExternalMemorySettingValue(context);
		return model;
	}
}
