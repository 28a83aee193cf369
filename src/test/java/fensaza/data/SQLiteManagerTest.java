/*
 * Exercises SQLiteManager against a real SQLite database in the Robolectric sandbox. It covers
 * downloaded course and chapter-index rows, play logs and their sync state, the neighbour lookups
 * that skip frames without a file, and the study history that quick study reads. Each test opens a
 * new manager in setUp and closes it in tearDown. The play helper writes a log in two steps: a
 * start row, then its end on the returned play_no.
 */
package fensaza.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import fensaza.data.enumdata.StudyType;
import fensaza.data.enumdata.TabLocation;
import fensaza.drm.models.PlayLogCourseModel;
import fensaza.drm.models.StudyIndexModel;
import fensaza.drm.models.TakeCourseModel;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SQLiteManagerTest {
	private SQLiteManager db;

	@Before
	public void setUp() {
		db = new SQLiteManager(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		db.close();
	}

	/**
	 * Every frame shares one course seq, chapter and user, so frames differ only by number, path
	 * and pass flag; an empty path makes a frame count as having no video in the neighbour
	 * lookups.
	 */
	private void saveFrame(int frameNo, String fullPath, String passYn) {
		StudyIndexModel m = new StudyIndexModel();
		m.take_course_seq = 9001;
		m.chapter_no = "01";
		m.frame_no = frameNo;
		m.user_id = "hong01";
		m.index_nm = "과정 소개";
		m.full_path = fullPath;
		m.pass_yn = passYn;
		db.SetDownHtmlModuleIndexData(m);
	}

	/** A play as the player models write it: start row, then its end on the returned play_no. */
	private long play(int frameNo, int startSec, int endSec, String noconditionSync) {
		PlayLogCourseModel log = new PlayLogCourseModel();
		log.course_cd = "NJK001";
		log.take_course_seq = 9001;
		log.chapter_no = "01";
		log.frame_no = frameNo;
		log.user_id = "hong01";
		log.start_date = db.GetCurrentTime();
		log.start_sec = startSec;
		// end_sec starts equal to start_sec, so the row is an open span until SetEndPlayLogCourse
		// writes the real end.
		log.end_sec = startSec;
		// The guid is built from the frame and start second, so frame 1 from second 0 gives G1-0
		// and rows can be told apart.
		log.sync_guid = "G" + frameNo + "-" + startSec;
		log.nocondition_sync = noconditionSync;
		// The end update must carry this play_no to land on the same row.
		log.play_no = db.SetStartPlayLogCourse(log);
		log.end_date = db.GetCurrentTime();
		log.end_sec = endSec;
		log.movCompleteYn = "N";
		db.SetEndPlayLogCourse(log);
		return log.play_no;
	}

	@Test
	public void storesCourseChaptersAndPlayLogsAndGivesBackTheUnsyncedOnes() {
		TakeCourseModel course = db.GetDownTakeCourseData(9001);
		// GetDownTakeCourseData gives an empty model for an unknown seq, which is filled in and
		// saved.
		course.take_course_seq = 9001;
		course.course_cd = "NJK001";
		course.compulsion_study_type = "y";
		db.SetDownTakeCourseData(course);
		// Frames are saved out of order to show that the list comes back sorted by frame number.
		saveFrame(2, "/sdcard/f2.mp4", "N");
		saveFrame(1, "/sdcard/f1.mp4", "N");

		assertEquals("y", db.GetDownTakeCourseData(9001).compulsion_study_type);
		ArrayList<StudyIndexModel> frames = db.GetDownStudyIndexDataList(9001, "01");
		assertEquals(2, frames.size());
		assertEquals(1, frames.get(0).frame_no);
		assertEquals("/sdcard/f2.mp4", db.GetDownStudyIndexData(9001, "01", 2).full_path);

		// Frame 1 is watched from 0 to 120 and then from 120 to 300; frame 2 gets a zero-length
		// play with nocondition_sync set to Y.
		long first = play(1, 0, 120, "");
		long second = play(1, 120, 300, "");
		long skipped = play(2, 0, 0, "Y");
		// The row count matches the last play_no, which holds when play numbers run from 1 without
		// gaps.
		assertEquals(skipped, db.GetPlayLogCourseCount());
		// Items come back as string maps, so end_sec is compared as text.
		assertEquals("120", db.GetPlayLogCourseItem(first).get("end_sec"));
		// The last view second of frame 1 is the end of its latest play, 300; the chapter total is
		// 120 + 180 + 0 = 300.
		assertEquals(300, db.GetLocalDBCourseLastViewSec("NJK001", 9001, "01", "hong01", 1));
		assertEquals(300, db.GetLocalDBCourseMobileTotalViewSec("NJK001", 9001, "01", "hong01"));

		ArrayList<PlayLogCourseModel> unsynced = db.GetNotSyncedPlayLogCourseList();
		// All three rows are unsynced, including the zero-length one because it is flagged Y; the
		// earliest play comes first.
		assertEquals(3, unsynced.size());
		assertEquals("G1-0", unsynced.get(0).sync_guid);
		assertEquals(120, unsynced.get(0).end_sec);

		db.SetSyncedPlayLogCourse(first);
		assertEquals(2, db.GetNotSyncedPlayLogCourseList().size());
		// With only the first play synced, the offline last view of frame 1 is still 300 from the
		// second play; once both are synced it drops to 0, while the max view second over all rows
		// stays 300.
		assertEquals(300, db.GetOfflineModeCourseLastViewSec("NJK001", 9001, "01", "hong01", 1));
		db.SetSyncedPlayLogCourse(second);
		assertEquals(0, db.GetOfflineModeCourseLastViewSec("NJK001", 9001, "01", "hong01", 1));
		assertEquals(300, db.GetLocalDBCourseMaxViewSec("NJK001", 9001, "01", "hong01", 1));
	}

	@Test
	public void anOpenSpanWaitsForItsEndUnlessItMustGoAnyway() {
		// A row with no end written yet has end_sec equal to start_sec; such an open span is held
		// back from the unsynced list, while a zero-length row flagged Y is returned.
		PlayLogCourseModel open = new PlayLogCourseModel();
		open.start_sec = 40;
		open.end_sec = 40;
		db.SetStartPlayLogCourse(open);

		assertTrue(db.GetNotSyncedPlayLogCourseList().isEmpty());
		play(3, 0, 0, "Y");
		assertEquals(1, db.GetNotSyncedPlayLogCourseList().size());
	}

	@Test
	public void absentRowsGiveEmptyModelsAndTheVideoNeighboursSkipFramesWithoutFile() {
		// Missing rows come back as empty models, with 0 for numbers and empty strings for text,
		// and a missing play log comes back as an empty map.
		assertEquals(0, db.GetDownStudyIndexData(9001, "01", 1).take_course_seq);
		assertEquals("", db.GetDownStudyIndexData(9001, "01").download_complete);
		assertEquals("", db.GetDownTakeSangSangData("G100").goods_nm);
		assertTrue(db.GetPlayLogCourseItem(5).isEmpty());

		saveFrame(1, "/sdcard/f1.mp4", "Y");
		saveFrame(2, "", "N");
		saveFrame(3, "/sdcard/f3.mp4", "N");
		// Frame 2 has no path, so the neighbours of frames 1 and 3 skip it; there is nothing after
		// frame 3, which gives an empty model.
		assertEquals(3, db.GetDownStudyIndexNextExistVideoItem(9001, "01", 1).frame_no);
		assertEquals(1, db.GetDownStudyIndexPrevExistVideoItem(9001, "01", 3).frame_no);
		assertEquals(0, db.GetDownStudyIndexNextExistVideoItem(9001, "01", 3).take_course_seq);
		assertEquals(2, db.GetDownStudyIndexDataListExistsVideo(9001, "01").size());

		// the player marks a frame passed by saving the row again
		StudyIndexModel passed = db.GetDownStudyIndexData(9001, "01", 3);
		passed.pass_yn = "Y";
		db.SetDownHtmlModuleIndexData(passed);
		// Saving an existing frame replaces its row, so the chapter still has three frames.
		assertEquals(3, db.GetDownStudyIndexDataList(9001, "01").size());
		assertEquals("Y", db.GetDownStudyIndexData(9001, "01", 3).pass_yn);
	}

	@Test
	public void quickStudyGetsTheLatestHistoryWhichOutlastsTheDeletionOfTheOlderOnes() {
		// Histories are written at times 1000 and 2000; the later one counts as the last study.
		db.insertHistory("http://lms.example/classroom", "player://course/NJK001/9001", 1000L, TabLocation.valueOf(405), StudyType.REGULAR);
		db.insertHistory("http://lms.example/home", "sangsang://goods/G100", 2000L, TabLocation.valueOf(401), StudyType.MICRO);

		HashMap<String, String> last = db.getLastStudyInfo();
		assertEquals("http://lms.example/home", last.get("webview_url"));
		// study_type is stored as its integer code and read back through StudyType.valueOf.
		assertEquals(StudyType.MICRO, StudyType.valueOf(Integer.valueOf(last.get("study_type"))));

		// deleteHistories keeps the newest entry, so quick study still finds it; the entry added
		// at 3000 becomes the one that survives the next deletion.
		db.deleteHistories();
		assertEquals("sangsang://goods/G100", db.getLastStudyInfo().get("scheme"));
		db.insertHistory("http://lms.example/classroom", "player://course/NJK001/9001", 3000L, TabLocation.valueOf(405), StudyType.REGULAR);
		db.deleteHistories();
		assertEquals("player://course/NJK001/9001", db.getLastStudyInfo().get("scheme"));
	}

	@Test
	public void currentTimeReadsAsTimestamp() {
		// GetCurrentTime must be in the form Timestamp.valueOf parses, and close to the system
		// clock; a minute of slack covers slow runs.
		long millis = Timestamp.valueOf(db.GetCurrentTime()).getTime();
		assertTrue(Math.abs(millis - System.currentTimeMillis()) < 60_000);
	}
}
