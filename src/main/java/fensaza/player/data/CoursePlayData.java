package fensaza.player.data;

/**
 * The saved state of a course player model: the course keys of NextCoursePlayData plus the frame
 * counters and flags of the HTML-module and downloaded course players.
 */
public class CoursePlayData extends NextCoursePlayData {
	public int currentFrame;
	public int totalFrame;
	public int progressNo;
	public Boolean htmlLanguageType = false;
	public boolean progressControlCustom;
	public boolean showVideoPager;
}
