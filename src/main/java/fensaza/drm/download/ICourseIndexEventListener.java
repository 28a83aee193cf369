package fensaza.drm.download;

/** The buttons of a CourseIndexLayout row. */
public interface ICourseIndexEventListener {
	void OnClickPlay(CourseIndexLayout layout);

	void OnClickSync(CourseIndexLayout layout);

	void OnClickRemove(CourseIndexLayout layout);
}
