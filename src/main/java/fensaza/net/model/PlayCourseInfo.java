package fensaza.net.model;

/** The answer of /api/Sync/PlayCourseInfoV2: a frame of a course as the learner stands in it. */
public class PlayCourseInfo {
	public String course_nm;
	public String index_nm;
	public int index_no;
	// yyyy-MM-dd'T'HH:mm:ss
	public String study_end_date;
	public String compulsion_study_type;
	public String progress_restriction_yn;
	public String pass_yn;
	public String osha_yn;
	public String vertical_use_yn;
	public String accident_quiz_use_yn;
	public int display_sec;
	// 0 = the accident quiz was not tried yet
	public int attempt_type;
	public int last_view_sec;
	public int view_sec;
}
