/*
 * Checks SyncUtility, which sends the play logs kept in SQLite to the LMS server and reports the
 * outcome. The first test stores two course logs and expects both sent, the server's progress
 * updated, the rows marked synced and the completion action broadcast both locally and app-wide.
 * The second test stops the server first and expects the failure toast, the row still unsynced and
 * no local broadcast. setUp starts a new server and a receiver that records local actions.
 * tearDown closes the database, stops the server if it still runs and clears the fensaza.server
 * property.
 */
package fensaza.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import fensaza.data.SQLiteManager;
import fensaza.drm.models.PlayLogCourseModel;
import fensaza.drm.models.PlayLogImagineModel;
import standin.LmsServer;

/**
 * Runs on the plain Application class rather than the app's own.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SyncUtilityTest {
	private LmsServer server;
	private Application app;
	private SQLiteManager db;
	/**
	 * Actions that arrive through LocalBroadcastManager, in the order received.
	 */
	private final List<String> localActions = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		server = LmsServer.start();
		app = RuntimeEnvironment.getApplication();
		db = new SQLiteManager(app);
		// Both completion actions go to one receiver, so an empty list means that none arrived.
		IntentFilter filter = new IntentFilter(SyncUtility.ACTION_COURSE_COMPLETED);
		filter.addAction(SyncUtility.ACTION_IMAGINE_COMPLETED);
		LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				localActions.add(intent.getAction());
			}
		}, filter);
	}

	@After
	public void tearDown() {
		db.close();
		// The second test stops the server itself and sets the field to null.
		if (server != null)
			server.stop();
		// The second test sets this property, so it is cleared before later tests run.
		System.clearProperty("fensaza.server");
	}

	/**
	 * Stores one unsynced NJK001 chapter 01 log for frameNo from startSec to endSec and returns
	 * its row number; sync_guid joins frame and start, for example G1-0 and G1-120, so the two
	 * segments differ.
	 */
	private long playCourse(int frameNo, int startSec, int endSec) {
		PlayLogCourseModel log = new PlayLogCourseModel();
		log.course_cd = "NJK001";
		log.take_course_seq = 9001;
		log.chapter_no = "01";
		log.frame_no = frameNo;
		log.user_id = "hong01";
		log.start_date = db.GetCurrentTime();
		log.end_date = db.GetCurrentTime();
		log.start_sec = startSec;
		log.end_sec = endSec;
		log.sync_guid = "G" + frameNo + "-" + startSec;
		return db.SetStartPlayLogCourse(log);
	}

	/** Runs the main looper until done holds (10 s at most). */
	private static void await(BooleanSupplier done) throws InterruptedException {
		// Gives up after 1000 rounds without failing, which leaves the failure to the assertions
		// that follow.
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
	}

	@Test
	public void sendsUnsyncedLogsMarksThemSyncedAndTellsTheScreens() throws Exception {
		// Two back-to-back segments, 0–120 and 120–300.
		playCourse(1, 0, 120);
		playCourse(1, 120, 300);

		SyncUtility.get(app).syncAll(false, false);
		// The first local action marks the sync as finished.
		await(() -> !localActions.isEmpty());

		assertEquals(2, server.playLogs.size());
		JsonObject progress = server.progress.get("hong01/NJK001/9001/01/1");
		// Both the last and the viewed seconds are 300, because the segments add up to 120 + 180.
		assertEquals(300, progress.get("last_view_sec").getAsInt());
		assertEquals(300, progress.get("view_sec").getAsInt());
		assertTrue(db.GetNotSyncedPlayLogCourseList().isEmpty());
		// The local receiver gets the course action, and it is also the last app-wide broadcast.
		assertEquals(SyncUtility.ACTION_COURSE_COMPLETED, localActions.get(0));
		List<Intent> global = shadowOf(app).getBroadcastIntents();
		assertEquals(SyncUtility.ACTION_COURSE_COMPLETED, global.get(global.size() - 1).getAction());
	}

	@Test
	public void logsStayUnsyncedWhenTheServerIsDown() throws Exception {
		// An unsynced Imagine log of 90 s.
		PlayLogImagineModel log = new PlayLogImagineModel();
		log.goods_id = "G100";
		log.company_seq = 25059;
		log.contents_seq = 3;
		log.user_id = "hong01";
		log.sync_guid = "I-1";
		log.start_sec = 0;
		log.end_sec = 90;
		db.SetStartPlayLogImagine(log);
		// the server is gone, its address stays
		String base = server.baseUrl();
		server.stop();
		server = null;
		// Points the sync at the address where nothing listens any more.
		System.setProperty("fensaza.server", base);

		SyncUtility util = SyncUtility.get(app);
		// The success and failure texts that the sync's toast uses.
		util.setMessage("동기화가 완료되었습니다.", "동기화가 실패 하였습니다.");
		util.syncImagine(true, false);
		await(() -> ShadowToast.shownToastCount() > 0);

		assertEquals("동기화가 실패 하였습니다.", ShadowToast.getTextOfLatestToast());
		// The row stays unsynced for a later sync.
		assertEquals(1, db.GetNotSyncedPlayLogImagineList().size());
		assertTrue(localActions.isEmpty());
	}
}
