/*
 * Covers the download centre end to end on a PlayerRun, which provides the application, a local
 * server, network switching and a way to play an intent. It downloads a chapter from a classroom
 * link, plays a stored chapter offline, removes one, rolls back a half-failed download and refuses
 * a chapter past its study end date. Stored chapters are made by fetching the server's movie,
 * encrypting it with HdrmV2Manager for this device and user, and writing the course and frame rows
 * through SQLiteManager. onlyRow reads the centre's list and fails if more than one chapter row is
 * shown.
 */
package fensaza.drm.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import fensaza.data.SQLiteManager;
import fensaza.drm.models.StudyIndexModel;
import fensaza.drm.models.TakeCourseModel;
import fensaza.hdrm.HdrmV2Manager;
import fensaza.hdrm.PlayerRun;
import fensaza.library.Utilities;
import fensaza.library.hunetplayer.R;
import fensaza.player.stwplayer.FensazaStwPlayerActivity;
import kr.co.CysaZo.ClassroomActivity;
import kr.co.fensaza.mlccustom.pref.LoginPreference;

@RunWith(RobolectricTestRunner.class)
public class DownloadCourseActivityTest {
	private PlayerRun run;
	private SQLiteManager db;

	@Before
	public void setUp() throws Exception {
		run = new PlayerRun();
		// Uses the run's application, so the rows it writes are the ones the activities read.
		db = new SQLiteManager(run.app);
	}

	@After
	public void tearDown() {
		run.stop();
	}

	/** The classroom page asks for a download as its web links do. */
	private void clickInClassroom(String url) throws Exception {
		ClassroomActivity classroom = run.classroom();
		// The download permission is granted first so the link does not stop at a permission
		// request.
		shadowOf(run.app).grantPermissions(Utilities.getDownloadPermission());
		shadowOf(classroom.m_WebView).getWebViewClient().shouldOverrideUrlLoading(classroom.m_WebView, url);
		// Confirms the download dialog, then waits for a toast, which marks the end of the
		// download on both success and failure.
		PlayerRun.press(DialogInterface.BUTTON_POSITIVE);
		PlayerRun.await(() -> ShadowToast.shownToastCount() > 0);
	}

	/** A chapter already on the device: the server's movie in the container of hong01 on this device, and its rows. */
	private byte[] storeDownloaded(int takeCourseSeq, String courseCd, String chapterNo, String studyEndDate) throws Exception {
		byte[] media;
		// The same bytes the server serves are kept so the test can compare them with what the
		// player later serves.
		try (InputStream in = new URL(run.server.baseUrl() + "/Upload/njk001_01.mp4").openStream()) {
			media = in.readAllBytes();
		}
		String path = Utilities.getDownloadPullPath(run.app, String.valueOf(takeCourseSeq), chapterNo);
		try (FileOutputStream out = new FileOutputStream(path)) {
			// Encrypted with this device's guid and the user's id, as a download leaves the file,
			// so the player can decrypt it on this device.
			HdrmV2Manager.encode(new ByteArrayInputStream(media), out, new LoginPreference(run.app).getDeviceGuid(), "hong01");
		}
		TakeCourseModel course = new TakeCourseModel();
		course.take_course_seq = takeCourseSeq;
		course.course_cd = courseCd;
		course.course_nm = "직무 역량 기초";
		course.study_end_date = studyEndDate;
		db.SetDownTakeCourseData(course);
		StudyIndexModel frame = new StudyIndexModel();
		frame.take_course_seq = takeCourseSeq;
		frame.chapter_no = chapterNo;
		frame.frame_no = 1;
		frame.user_id = "hong01";
		frame.index_nm = "과정 소개";
		frame.full_path = path;
		// external_memory 1 and download_complete Y mark the frame as a finished download that the
		// centre lists.
		frame.external_memory = "1";
		frame.download_complete = "Y";
		frame.frame_content_type = "movie";
		db.SetDownHtmlModuleIndexData(frame);
		return media;
	}

	private CourseIndexLayout onlyRow(DownloadCourseActivity centre) {
		LinearLayout list = centre.findViewById(R.id.llCourseIndexList);
		// Stays null when no chapter row is shown; the assertNull fails the test if a second row
		// turns up.
		CourseIndexLayout row = null;
		for (int i = 0; i < list.getChildCount(); i++) {
			if (list.getChildAt(i) instanceof CourseIndexLayout) {
				assertNull(row);
				row = (CourseIndexLayout) list.getChildAt(i);
			}
		}
		return row;
	}

	@Test
	public void downloadsAChapterFromItsLinkAndListsItInTheCentre() throws Exception {
		clickInClassroom("download://?course_cd=NJK001&take_course_seq=9001&chapter_no=01");

		assertEquals("다운로드가 완료되었습니다.", ShadowToast.getTextOfLatestToast());
		// The progress dialog is picked out from all shown dialogs, since the confirmation dialog
		// was shown too; a finished download leaves it at 100.
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ProgressDialog).findFirst().get();
		assertEquals(100, progress.getProgress());
		String path = Utilities.getDownloadPullPath(run.app, "9001", "01");
		assertTrue(HdrmV2Manager.isRightDrmFile(path));
		// The stored file is the 65536-byte movie plus the DRM header.
		assertEquals(65536 + HdrmV2Manager.HEADER_LENGTH, new File(path).length());
		StudyIndexModel row = db.GetDownStudyIndexData(9001, "01", 1);
		assertEquals("Y", row.download_complete);
		assertEquals(path, row.full_path);
		assertEquals("hong01", row.user_id);
		// The course row carries the study end date that came from the server.
		assertEquals("2099-12-31", db.GetDownTakeCourseData(9001).study_end_date);

		DownloadCourseActivity centre = Robolectric.buildActivity(DownloadCourseActivity.class).setup().get();
		assertEquals("과정 소개", onlyRow(centre).title.getText().toString());
	}

	@Test
	public void playsADownloadedChapterOfflineThroughThePlayer() throws Exception {
		byte[] media = storeDownloaded(9001, "NJK001", "01", "2099-12-31");
		// Wi-Fi is reported as disconnected so the centre takes its offline path.
		run.network(ConnectivityManager.TYPE_WIFI, false);
		DownloadCourseActivity centre = Robolectric.buildActivity(DownloadCourseActivity.class).setup().get();

		onlyRow(centre).playButton.performClick();

		Intent intent = shadowOf(centre).getNextStartedActivity();
		assertEquals(FensazaStwPlayerActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("local", intent.getStringExtra("playerType"));
		FensazaStwPlayerActivity player = run.play(intent);
		// If the player finishes, the latest toast holds its message, so it is shown in the
		// failure.
		assertFalse(ShadowToast.getTextOfLatestToast(), player.isFinishing());
		assertEquals(600_000, player.player.getDuration());
		// The player serves the decrypted file over a local port by file name; the bytes read back
		// must equal the original movie.
		try (InputStream in = new URL("http://localhost:8083/" + new File(intent.getStringExtra("localFilePath")).getName()).openStream()) {
			assertArrayEquals(media, in.readAllBytes());
		}
	}

	@Test
	public void removesADownloadedChapterWithItsFile() throws Exception {
		storeDownloaded(9001, "NJK001", "01", "2099-12-31");
		DownloadCourseActivity centre = Robolectric.buildActivity(DownloadCourseActivity.class).setup().get();

		onlyRow(centre).removeButton.performClick();
		// Confirms the removal dialog.
		PlayerRun.press(DialogInterface.BUTTON_POSITIVE);

		// Both the file and its row go, and with no chapter left the centre shows its empty
		// message.
		assertFalse(new File(Utilities.getDownloadPullPath(run.app, "9001", "01")).exists());
		assertEquals(0, db.GetDownStudyIndexData(9001, "01", 1).take_course_seq);
		assertNull(onlyRow(centre));
		assertEquals("다운로드한 강의가 없습니다.", ((TextView) centre.findViewById(R.id.tvCourseDescription)).getText().toString());
	}

	@Test
	public void aDownloadFailingHalfWayKeepsNothing() throws Exception {
		// the second file of this chapter is lost on the server
		clickInClassroom("download://?course_cd=NJK002&take_course_seq=9002&chapter_no=02");

		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("다운로드에 실패하였습니다."));
		assertEquals(0, db.GetDownStudyIndexData(9002, "02", 1).take_course_seq);
		assertEquals(0, db.GetDownTakeCourseData(9002).take_course_seq);
		// No file named after this seq and chapter may remain, so partly written files are caught
		// as well.
		String[] left = new File(Utilities.getDownloadPullPath(run.app, "9002", "02")).getParentFile().list((dir, name) -> name.startsWith("9002_02"));
		assertEquals(0, left.length);
	}

	@Test
	public void aChapterPastItsStudyPeriodDoesNotPlay() throws Exception {
		// This end date is already past, so pressing play shows the expired message and starts
		// nothing.
		storeDownloaded(9003, "NJK003", "01", "2020-12-31");
		DownloadCourseActivity centre = Robolectric.buildActivity(DownloadCourseActivity.class).setup().get();

		onlyRow(centre).playButton.performClick();

		assertEquals(run.app.getString(R.string.message_cannot_study_expired), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(centre).getNextStartedActivity());
	}
}
