/*
 * Checks the per-company play rules. Each test registers a user with a company code on the local
 * LMS server and logs in through NewjkLoginActivity. It then builds PlayerOGModel from intent
 * extras shaped like a downloaded course and reads the speed cap and the speed-control flag. The
 * max-rate map is static state in CompanyCustomAction, so tearDown empties it to keep one test's
 * company from leaking into the next.
 */
package fensaza.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.JsonObject;

import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import fensaza.player.model.PlayerOGModel;
import kr.co.fensaza.MobileLearningCenterForNewjk.NewjkLoginActivity;
import standin.LmsServer;

/**
 * The play rules NewjkLoginActivity sets after a login for its two companies, as the player of a
 * downloaded course (PlayerOGModel) reads them.
 */
@RunWith(RobolectricTestRunner.class)
public class CompanyCustomActionTest {
	/**
	 * Started fresh for each test; its users map holds the accounts the login request is checked
	 * against.
	 */
	private LmsServer server;

	@Before
	public void setUp() throws Exception {
		server = LmsServer.start();
	}

	@After
	public void tearDown() {
		server.stop();
		CompanyCustomAction.setMaxRate(new HashMap<String, Float>());
	}

	private void logIn(String id, int companySeq) throws InterruptedException {
		JsonObject user = new JsonObject();
		user.addProperty("id", id);
		user.addProperty("pwd", "pw!2345");
		user.addProperty("name", "홍길동");
		user.addProperty("company_seq", companySeq);
		// The user is put on the server before logging in so the login request can find it.
		server.users.put(id, user);

		NewjkLoginActivity login = Robolectric.buildActivity(NewjkLoginActivity.class).get();
		login.DoLoginAction(id, "pw!2345");
		// The login answer comes back through main-thread callbacks, so the loop drains the main
		// looper for up to 1000 rounds of 10 ms, about ten seconds; the activity finishing marks
		// success.
		for (int i = 0; i < 1000 && !login.isFinishing(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
		assertTrue("login did not finish", login.isFinishing());
	}

	/** The extras HtmlCourseActivity and the download centre give the player, as Strings. */
	private PlayerOGModel downloadedCourse(String courseCd, String passYn) {
		Intent intent = new Intent();
		intent.putExtra("course_cd", courseCd);
		intent.putExtra("take_course_seq", "9001");
		intent.putExtra("chapter_no", "01");
		intent.putExtra("frame_no", "1");
		intent.putExtra("pass_yn", passYn);
		// PlayerOGModel reads its values from the activity's intent, so a bare Activity built with
		// these extras is enough.
		Activity player = Robolectric.buildActivity(Activity.class, intent).create().get();
		return new PlayerOGModel(player);
	}

	@Test
	public void htmrCoursesPlayAtMost1_5EvenWhenPassed() throws Exception {
		logIn("htmr02", NewjkLoginActivity.HTMR);

		assertEquals(1.5f, downloadedCourse("HLSC54062", "Y").getMaxSpeedRate(), 0f);
		assertEquals(1.5f, downloadedCourse("HLSC68155", "N").getMaxSpeedRate(), 0f);
		// A course without a cap of its own falls back to the player maximum.
		assertEquals(CompanyCustomAction.getPlayerMaxRate(), downloadedCourse("HLSC10000", "N").getMaxSpeedRate(), 0f);
		// The HTMR cap limits speed but still leaves the speed control shown.
		assertTrue(downloadedCourse("HLSC54062", "N").ShowSpeedControl());
	}

	@Test
	public void ssylogisHidesTheSpeedControlOfOneCourse() throws Exception {
		logIn("ssy01", NewjkLoginActivity.SSYLOGIS);

		// For SSYLOGIS only this course hides the control, and its speed cap stays at the player
		// maximum.
		assertFalse(downloadedCourse("HLSC29014", "Y").ShowSpeedControl());
		assertTrue(downloadedCourse("HLSC29015", "Y").ShowSpeedControl());
		assertEquals(CompanyCustomAction.getPlayerMaxRate(), downloadedCourse("HLSC29014", "Y").getMaxSpeedRate(), 0f);
	}
}
