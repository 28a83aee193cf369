package fensaza.drm.models;

/** A downloaded or module-played course enrolment (take course). */
public class TakeCourseModel {
	public int take_course_seq;
	public String course_cd = "";
	public String course_nm = "";
	// yyyy-MM-dd
	public String study_end_date = "";
	// "y" counts study time only at normal speed
	public String compulsion_study_type = "";
}
