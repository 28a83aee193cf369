/*
 * Checks how the course player handles chapters that were downloaded into the DRM container. Each
 * test writes the chapter movie through HdrmV2Manager.encode and registers it in the local SQLite
 * tables. It then opens the player from a drmplay link tapped in the classroom and asserts how the
 * player plays, logs or refuses the file. PlayerRun supplies the logged-in learner, the LMS server
 * with the source movies and the player controller. setUp builds a new PlayerRun and tearDown
 * stops it, so every test starts on a new server and player.
 */
package fensaza.hdrm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import fensaza.data.SQLiteManager;
import fensaza.drm.models.PlayLogCourseModel;
import fensaza.drm.models.StudyIndexModel;
import fensaza.drm.models.TakeCourseModel;
import fensaza.library.Utilities;
import fensaza.library.hunetplayer.R;
import fensaza.player.model.PlayerOGModel;
import fensaza.player.stwplayer.FensazaStwPlayerActivity;
import kr.co.CysaZo.ClassroomActivity;
import kr.co.fensaza.mlccustom.pref.LoginPreference;

@RunWith(RobolectricTestRunner.class)
public class HdrmDrmFileTest {
	/**
	 * Built again for each test; it holds the app and the LMS server, and it holds the player
	 * controller once play has run.
	 */
	private PlayerRun run;

	@Before
	public void setUp() throws Exception {
		run = new PlayerRun();
	}

	@After
	public void tearDown() {
		// Closes the player if play built one, then stops the LMS server.
		run.stop();
	}

	/** Chapter NJK001/01 (or another) as the download keeps it: its movie in the DRM container of that device and user. */
	private File download(String deviceGuid, String userId) throws Exception {
		// Writes chapter 01 under the index name the player shows for it online.
		return download(deviceGuid, userId, "01", "과정 소개");
	}

	private File download(String deviceGuid, String userId, String chapterNo, String indexName) throws Exception {
		// The download path for take course 9001 and this chapter; index.full_path below records
		// the same absolute path.
		File file = new File(Utilities.getDownloadPullPath(run.app, "9001", chapterNo));
		try (OutputStream out = new FileOutputStream(file)) {
			// Encrypts the plain movie that the server keeps as njk001_<chapter>.mp4 for the given
			// device guid and user, so a guid other than the login's makes the file unplayable on
			// this device.
			HdrmV2Manager.encode(new ByteArrayInputStream(run.server.files.get("njk001_" + chapterNo + ".mp4").bytes), out, deviceGuid, userId);
		}
		SQLiteManager db = new SQLiteManager(run.app);
		// Registers take course 9001 of NJK001 as downloaded, with a study end date far in the
		// future.
		TakeCourseModel take = new TakeCourseModel();
		take.take_course_seq = 9001;
		take.course_cd = "NJK001";
		take.study_end_date = "2099-12-31";
		db.SetDownTakeCourseData(take);
		// The index row of frame 1 of the chapter, marked complete and pointing at the encrypted
		// file, with the external-memory setting the app uses now.
		StudyIndexModel index = new StudyIndexModel();
		index.take_course_seq = 9001;
		index.chapter_no = chapterNo;
		index.frame_no = 1;
		index.user_id = userId;
		index.index_nm = indexName;
		index.external_memory = Utilities.getExternalMemorySettingValue(run.app);
		index.full_path = file.getAbsolutePath();
		index.download_complete = "Y";
		db.SetDownHtmlModuleIndexData(index);
		return file;
	}

	@Test
	public void playsTheDownloadedFileOfflineThroughTheLocalServer() throws Exception {
		// Encrypted for this device's own guid and the logged-in user, so decryption should
		// succeed.
		download(new LoginPreference(run.app).getDeviceGuid(), "hong01");
		ClassroomActivity classroom = run.classroom();
		// Wi-Fi goes down and the server stops only after the classroom was built, so the player
		// can only use the downloaded file.
		run.network(ConnectivityManager.TYPE_WIFI, false);
		run.server.stop();

		FensazaStwPlayerActivity player = run.play(run.tap(classroom, "drmplay://NJK001/9001/01/1"));
		// Waits for playback or for the player to give up; await stops after 1000 rounds of 10 ms
		// even if neither happens.
		PlayerRun.await(() -> player.playing || player.isFinishing());

		// If the player closed, the latest toast carries its reason as the failure message.
		assertFalse(ShadowToast.getTextOfLatestToast(), player.isFinishing());
		assertTrue(player.playerModel instanceof PlayerOGModel);
		// The decrypted movie is served by the player's own HTTP server on localhost port 8083,
		// named <take course>_<chapter>.mp4.
		assertEquals("http://localhost:8083/9001_01.mp4", player.moviePath);
		// 600 000 ms is the ten-minute length of chapter 01, the same length it has online.
		assertEquals(600_000, player.player.getDuration());
		assertTrue(player.player.getPlayWhenReady());
	}

	@Test
	public void aPauseClosesThePlayersOwnLogRowThoughAnotherWasWrittenSince() throws Exception {
		download(new LoginPreference(run.app).getDeviceGuid(), "hong01");
		run.network(ConnectivityManager.TYPE_WIFI, false);
		FensazaStwPlayerActivity player = run.play(run.tap("drmplay://NJK001/9001/01/1"));
		PlayerRun.await(() -> player.playing || player.isFinishing());
		// The row number the player got when it began logging this session.
		long own = ((PlayerOGModel) player.playerModel).playLogNo;
		// a row of another chapter written meanwhile
		SQLiteManager db = new SQLiteManager(run.app);
		PlayLogCourseModel other = new PlayLogCourseModel();
		other.course_cd = "NJK002";
		other.end_sec = 5;
		// Inserted after the player's row, so it is now the newest row in the table.
		long otherNo = db.SetStartPlayLogCourse(other);

		// Advances the main looper clock by 30 s of playback before the pause.
		ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
		run.controller.pause();

		// The other row keeps its end_sec of 5, while the player's own row records at least the 30
		// s that passed.
		assertEquals("5", db.GetPlayLogCourseItem(otherNo).get("end_sec"));
		assertTrue(Integer.parseInt(db.GetPlayLogCourseItem(own).get("end_sec")) >= 30);
	}

	@Test
	public void theNextChapterPlaysFromItsDownloadedFile() throws Exception {
		// Only chapter 02 is downloaded; chapter 01 still streams from the server while the device
		// is online.
		download(new LoginPreference(run.app).getDeviceGuid(), "hong01", "02", "업무 계획 세우기");
		// With the movie-complete alert off, the next dialog after the movie ends is expected to
		// be the next-chapter prompt.
		run.app.getSharedPreferences("Player", Context.MODE_PRIVATE).edit().putBoolean("show_alert_movie_complete", false).commit();
		FensazaStwPlayerActivity player = run.play(run.tap("drmplay://NJK001/9001/01/1"));
		PlayerRun.await(() -> player.playing);
		assertTrue(player.moviePath.endsWith("/Upload/njk001_01.mp4"));

		// 601 s runs past the 600 s end of chapter 01.
		ShadowLooper.idleMainLooper(601, TimeUnit.SECONDS);
		PlayerRun.awaitDialog(player.getString(R.string.message_next_move));
		PlayerRun.press(DialogInterface.BUTTON_POSITIVE);
		// The duration is not positive until chapter 02 is prepared, so the wait checks it as well
		// as the chapter number.
		PlayerRun.await(() -> "02".equals(player.chapterNo) && player.player != null && player.player.getDuration() > 0);

		// Chapter 02 comes from the local server although chapter 01 streamed, and it runs 900 000
		// ms, that is 15 minutes.
		assertEquals("http://localhost:8083/9001_02.mp4", player.moviePath);
		assertEquals(900_000, player.player.getDuration());
	}

	@Test
	public void refusesAFileDownloadedOnAnotherDevice() throws Exception {
		// A guid that differs from the login's device guid.
		download("0F9B7C52-OTHER-DEVICE", "hong01");

		FensazaStwPlayerActivity player = run.play(run.tap("drmplay://NJK001/9001/01/1"));

		// The player closes without playing and shows the toast that begins with the text above.
		assertTrue(player.isFinishing());
		assertFalse(player.playing);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("이 기기에서 다운로드한 학습 파일이 아닙니다."));
		// the local server let go of its port
		new ServerSocket(8083, 1, InetAddress.getByName("localhost")).close();
	}
}
