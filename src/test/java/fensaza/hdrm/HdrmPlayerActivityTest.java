/*
 * Drives the course player online, from drmplay and other links tapped in the classroom, against
 * the LMS server that PlayerRun starts. Tests advance playback by idling the main looper for a
 * span of seconds. They then read the player's fields, the dialogs it shows, its result intent,
 * and the logs and progress that the server received. quit closes a session the way a learner does
 * and, with serverHasLog, waits for the play log to reach the server. The server keys progress
 * entries by learner, course and the path of the drmplay link.
 */
package fensaza.hdrm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;

import com.google.gson.JsonObject;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import fensaza.SharedPreference.PlayerPreference;
import fensaza.library.hunetplayer.R;
import fensaza.player.model.PlayerWGModel;
import fensaza.player.stwplayer.FensazaStwPlayerActivity;
import kr.co.fensaza.hnmobileframework.log.LogUploader;
import kr.co.fensaza.hnmobileframework.vision.HNFaceDetect;
import standin.LmsServer;

@RunWith(RobolectricTestRunner.class)
public class HdrmPlayerActivityTest {
	/**
	 * Built again for each test and stopped in tearDown.
	 */
	private PlayerRun run;

	@Before
	public void setUp() throws Exception {
		run = new PlayerRun();
	}

	@After
	public void tearDown() {
		run.stop();
	}

	/**
	 * True when some NJK001 log on the server ends at endSec; the scan holds the list's lock so
	 * the list is not read while it changes.
	 */
	private boolean serverHasLog(int endSec) {
		synchronized (run.server.playLogs) {
			for (JsonObject log : run.server.playLogs)
				if ("NJK001".equals(log.get("course_cd").getAsString()) && log.get("end_sec").getAsInt() == endSec) return true;
		}
		return false;
	}

	/** Back, then Quit, and waits until the stand-in has the log that ends at endSec. */
	private void quit(FensazaStwPlayerActivity player, int endSec) throws InterruptedException {
		// Back must pause playback before the quit dialog is answered, which the next line checks.
		player.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(player.player.getPlayWhenReady());
		// The positive button confirms quitting.
		PlayerRun.press(DialogInterface.BUTTON_POSITIVE);
		PlayerRun.await(player::isFinishing);
		// Pausing the controller runs onPause, which closes the session's play log; the next line
		// waits until that log is on the server.
		run.controller.pause();
		PlayerRun.await(() -> serverHasLog(endSec));
	}

	@Test
	public void playsAnOnlineChapterFromDrmplayAndQuitsPast95Percent() throws Exception {
		// Online, chapter 01 streams from the server, so the model is PlayerWGModel.
		FensazaStwPlayerActivity player = run.play(run.tap("drmplay://NJK001/9001/01/1"));

		assertTrue(player.playerModel instanceof PlayerWGModel);
		assertEquals("과정 소개", player.controlBar.txtIndexNm.getText().toString());
		PlayerRun.await(() -> player.playing);
		assertEquals(600_000, player.player.getDuration());

		// 580 s is past 95 % of the 600 s chapter, which is 570 s.
		ShadowLooper.idleMainLooper(580, TimeUnit.SECONDS);
		quit(player, 580);

		// The 95per extra records the threshold, the length and the end position: 570/600<=580.
		assertEquals("570/600<=580", shadowOf(player).getResultIntent().getStringExtra("95per"));
		assertTrue(serverHasLog(580));
		// The server's progress for this link keeps 580 as the last viewed second.
		assertEquals(580, run.server.progress.get("hong01/NJK001/9001/01/1").get("last_view_sec").getAsInt());
	}

	@Test
	public void aFaceReportDuringPlayReachesTheLogServer() throws Exception {
		// The analytics setting, the camera permission and the log token are all set before the
		// player opens.
		new PlayerPreference(run.app).setUseStudyAnalytics(true);
		shadowOf(run.app).grantPermissions(Manifest.permission.CAMERA);
		new LogUploader(run.app).refreshAccessToken(); // the app log's token, as LogUploader gets it
		FensazaStwPlayerActivity player = run.play(run.tap("drmplay://NJK001/9001/01/1"));
		PlayerRun.await(() -> player.playing);

		// One HNFaceDetect sample period is enough for the first report.
		ShadowLooper.idleMainLooper(HNFaceDetect.SAMPLE_MS, TimeUnit.MILLISECONDS);
		PlayerRun.await(() -> !run.server.logRecords.isEmpty());
		JsonObject face = run.server.logRecords.get(0);
		// The report goes out under the face topic with the course code, and it reports face as
		// false.
		assertEquals("fensaza_xapi_face", face.get("p_topic").getAsString());
		assertEquals("NJK001", face.getAsJsonObject("p_field").get("course_cd").getAsString());
		assertEquals("false", face.getAsJsonObject("p_field").get("face").getAsString());
	}

	@Test
	public void aChapterWithoutMovieCompletesAtOnce() throws Exception {
		// NJK002 frame 2 has no movie, so the player finishes at once with completed=true and
		// never creates an ExoPlayer.
		FensazaStwPlayerActivity player = run.play(run.tap("drmplay://NJK002/9002/01/2"));

		assertTrue(player.isFinishing());
		assertTrue(shadowOf(player).getResultIntent().getBooleanExtra("completed", false));
		assertNull(player.player);
	}

	@Test
	public void asksToResumeAtTheLastPositionTheServerKnows() throws Exception {
		// Server progress of 120 s for this link, so the player asks where to start before it
		// plays.
		JsonObject progress = new JsonObject();
		progress.addProperty("last_view_sec", 120);
		progress.addProperty("max_view_sec", 120);
		progress.addProperty("view_sec", 120);
		run.server.progress.put("hong01/NJK001/9001/01/1", progress);

		FensazaStwPlayerActivity player = run.play(run.tap("drmplay://NJK001/9001/01/1"));
		// Playback waits for the learner's answer.
		assertFalse(player.playing);
		PlayerRun.awaitDialog(player.getString(R.string.message_move_last_play_position));

		// Yes resumes at the 120 s the server holds.
		PlayerRun.press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(player.playing);
		assertEquals(120, player.getCurrentTime());
	}

	@Test
	public void aFailingMovieServerClosesThePlayerAfterTellingTheLearner() throws Exception {
		// The server answers 500 for the chapter's movie, so preparing it fails.
		run.server.route("/Upload/njk001_01.mp4", r -> LmsServer.Reply.json(500, "down"));

		FensazaStwPlayerActivity player = run.play(run.tap("drmplay://NJK001/9001/01/1"));
		PlayerRun.awaitDialog(player.getString(R.string.message_quit_for_player_error));

		// The player stops and shows the error message; confirming it closes the player.
		assertFalse(player.playing);
		PlayerRun.press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(player.isFinishing());
	}

	@Test
	public void anEndedChapterMovesOnToTheNextOneTheServerNames() throws Exception {
		// Turns the completion alert off so the end of the movie leads straight to the
		// next-chapter prompt.
		run.app.getSharedPreferences("Player", Context.MODE_PRIVATE).edit().putBoolean("show_alert_movie_complete", false).commit();
		FensazaStwPlayerActivity player = run.play(run.tap("drmplay://NJK001/9001/01/1"));
		PlayerRun.await(() -> player.playing);

		// 601 s runs past the 600 s end of chapter 01.
		ShadowLooper.idleMainLooper(601, TimeUnit.SECONDS);
		PlayerRun.awaitDialog(player.getString(R.string.message_next_move));
		PlayerRun.press(DialogInterface.BUTTON_POSITIVE);
		PlayerRun.await(() -> "02".equals(player.chapterNo) && player.player != null && player.player.getDuration() > 0);

		// The title, the 900 000 ms length and the movie path of chapter 02 all come from the
		// server.
		assertEquals("업무 계획 세우기", player.playerModel.title);
		assertEquals(900_000, player.player.getDuration());
		assertTrue(player.moviePath.endsWith("/Upload/njk001_02.mp4"));
	}

	@Test
	public void anIndexJumpClosesTheWatchedSegmentSoTheSkippedTimeIsNotStudied() throws Exception {
		FensazaStwPlayerActivity player = run.play(run.tap("drmplay://NJK001/9001/01/1"));
		PlayerRun.await(() -> player.playing);

		// After 100 s, OnIndexChnaged jumps to 300 000 ms, which is 300 s.
		ShadowLooper.idleMainLooper(100, TimeUnit.SECONDS);
		player.OnIndexChnaged(300_000);
		assertEquals(300, player.getCurrentTime());
		// Another 50 s puts the end at 300 + 50 = 350.
		ShadowLooper.idleMainLooper(50, TimeUnit.SECONDS);
		quit(player, 350);

		// The jump closed the 0–100 segment as its own log, so view_sec counts 100 + 50 = 150 s
		// and not the 200 s that were skipped.
		assertTrue(serverHasLog(100));
		assertEquals(150, run.server.progress.get("hong01/NJK001/9001/01/1").get("view_sec").getAsInt());
	}
}
