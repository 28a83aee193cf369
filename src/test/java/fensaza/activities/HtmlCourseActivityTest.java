package fensaza.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import fensaza.data.SQLiteManager;
import fensaza.hdrm.PlayerRun;
import fensaza.library.hunetplayer.R;
import fensaza.player.stwplayer.FensazaStwPlayerActivity;
import kr.co.CysaZo.ClassroomActivity;

@RunWith(RobolectricTestRunner.class)
public class HtmlCourseActivityTest {
	private PlayerRun run;
	private ClassroomActivity classroom;
	private String chapterPage;
	/**
	 * Kept so that a test can recreate the course screen.
	 */
	private ActivityController<HtmlCourseActivity> courseController;

	@Before
	public void setUp() throws Exception {
		run = new PlayerRun();
		classroom = run.classroom();
	}

	@After
	public void tearDown() {
		run.stop();
	}

	private static void click(WebView webView, String url) {
		// Calls the web view client's URL hook directly, as a tapped link would, and ignores
		// whether it handled the URL.
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
	}

	/** The classroom page's htmlplay:// link of a chapter page of the server. */
	private HtmlCourseActivity openChapter(String courseCd, int takeCourseSeq, String chapterNo) {
		// For "NJK002", 9002, "01" this gives
		// <base>/Study/Module/Chapter.aspx?course_cd=NJK002&take_course_seq=9002&chapter_no=01&osha_yn=N.
		chapterPage = String.format("%s/Study/Module/Chapter.aspx?course_cd=%s&take_course_seq=%d&chapter_no=%s&osha_yn=N",
				run.server.baseUrl(), courseCd, takeCourseSeq, chapterNo);
		click(classroom.m_WebView, chapterPage.replace("http://", "htmlplay://"));
		Intent intent = shadowOf(classroom).getNextStartedActivityForResult().intent;
		courseController = Robolectric.buildActivity(HtmlCourseActivity.class, intent).setup();
		return courseController.get();
	}

	/** The player:// links of the chapter page, as the course screen's web view gets them. */
	private List<String> playerLinks(WebView webView) throws Exception {
		String page;
		// The page is fetched from the server directly, not read from the web view, so openChapter
		// must have set chapterPage first.
		try (InputStream in = new URL(chapterPage).openStream()) {
			page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		List<String> links = new ArrayList<>();
		Matcher m = Pattern.compile("href=\"(player://[^\"]+)\"").matcher(page);
		while (m.find()) links.add(m.group(1));
		return links;
	}

	@Test
	public void stepsThroughTheMovieFramesWithProgressOnTheServerAndTellsThePageEachResult() throws Exception {
		HtmlCourseActivity course = openChapter("NJK002", 9002, "01");
		WebView webView = course.findViewById(R.id.wvHtml);
		List<String> links = playerLinks(webView);
		// The test expects this chapter page to offer two frames.
		assertEquals(2, links.size());

		for (String link : links) {
			click(webView, link);
			// Waits until the click has led to a screen started for a result.
			PlayerRun.await(() -> shadowOf(course).peekNextStartedActivityForResult() != null);
			ShadowActivity.IntentForResult started = shadowOf(course).getNextStartedActivityForResult();
			assertEquals(FensazaStwPlayerActivity.class.getName(), started.intent.getComponent().getClassName());
			assertEquals("htmlWeb", started.intent.getStringExtra("playerType"));
			String frame = started.intent.getStringExtra("currentFrame");
			assertEquals("hong01", started.intent.getStringExtra("user_id"));
			// The frame named in the intent must have an index row in the local database for seq
			// 9002, chapter 01.
			assertNotNull(new SQLiteManager(run.app).GetDownStudyIndexData(9002, "01", Integer.parseInt(frame)).index_nm);

			FensazaStwPlayerActivity player = run.play(started.intent);
			PlayerRun.await(() -> player.playing);
			// Advances the main looper past the movie's length plus one second so that playback
			// can reach its end.
			ShadowLooper.idleMainLooper(player.player.getDuration() + 1000, TimeUnit.MILLISECONDS);
			PlayerRun.awaitDialog(player.getString(R.string.play_msg_study_end_alert_nhis_health_message));
			PlayerRun.press(DialogInterface.BUTTON_POSITIVE);
			run.controller.pause().stop().destroy();
			// Hands the player's result intent back to the course screen as RESULT_OK, as Android
			// would when the player returns.
			shadowOf(course).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(player).getResultIntent());

			// After each finished frame, the page is told to move on to its next movie.
			assertEquals("javascript:if(window.main.fnMobileNextCheck){window.main.fnMobileNextCheck();}window.main.fnMobileNext('movie');",
					shadowOf(webView).getLastLoadedUrl());
			// The progress key joins the user, course code, seq, chapter and frame.
			PlayerRun.await(() -> run.server.progress.containsKey("hong01/NJK002/9002/01/" + frame));
			assertTrue(run.server.progress.get("hong01/NJK002/9002/01/" + frame).get("view_sec").getAsInt() > 0);
		}
	}

	@Test
	public void closingBeforeTheMinimumStudyTimeSaysWhatIsLeft() throws Exception {
		closeBeforeTheMinimumStudyTime(false);
	}

	@Test
	public void aCourseScreenRecreatedOverThePlayerStillKnowsItsChapterAtClosing() throws Exception {
		closeBeforeTheMinimumStudyTime(true);
	}

	private void closeBeforeTheMinimumStudyTime(boolean recreate) throws Exception {
		JsonObject progress = new JsonObject();
		progress.addProperty("view_sec", 70);
		// Seeds 70 seconds already studied on frame 1. That is below the 2-minute minimum the
		// message names, and it shows there as 1 minute.
		run.server.progress.put("hong01/NJK002/9002/01/1", progress);
		HtmlCourseActivity course = openChapter("NJK002", 9002, "01");
		WebView webView = course.findViewById(R.id.wvHtml);
		// the course screen knows the chapter once a frame was opened
		click(webView, playerLinks(webView).get(0));
		PlayerRun.await(() -> shadowOf(course).peekNextStartedActivityForResult() != null);
		// recreated e.g. when rotated while the player runs on top
		HtmlCourseActivity shown = recreate ? courseController.recreate().get() : course;

		click(shown.findViewById(R.id.wvHtml), "close://");
		// A ProgressDialog is also an AlertDialog, so loading dialogs are skipped while waiting
		// for the message dialog.
		PlayerRun.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
		assertTrue(message, message.startsWith("본 차시는 2분 이상 학습") && message.endsWith("현재 학습시간은 1분입니다."));
		PlayerRun.press(DialogInterface.BUTTON_POSITIVE);
		// Confirming the dialog closes the course screen.
		assertTrue(shown.isFinishing());
	}

	@Test
	public void aCoursePastItsStudyPeriodDoesNotPlay() throws Exception {
		// NJK003 is the course this test expects the server to hold as past its study period.
		HtmlCourseActivity course = openChapter("NJK003", 9003, "01");
		WebView webView = course.findViewById(R.id.wvHtml);

		click(webView, playerLinks(webView).get(0));
		// The refusal shows only as a toast.
		PlayerRun.await(() -> ShadowToast.shownToastCount() > 0);

		assertEquals(run.app.getString(R.string.message_cannot_study_expired), ShadowToast.getTextOfLatestToast());
		// No player screen was started for the frame.
		assertNull(shadowOf(course).getNextStartedActivityForResult());
	}

	@Test
	public void aModalPageCanSendTheAppToAnotherPage() {
		HtmlCourseActivity course = openChapter("NJK002", 9002, "01");
		// The url parameter is URL-encoded, and the modal screen loads it decoded.
		click(course.findViewById(R.id.wvHtml), "modal://?url=http%3A%2F%2Flms.example%2Fnotice");
		ShadowActivity.IntentForResult started = shadowOf(course).getNextStartedActivityForResult();
		ModalActivity modal = Robolectric.buildActivity(ModalActivity.class, started.intent).setup().get();
		assertEquals("http://lms.example/notice", shadowOf((WebView) modal.findViewById(R.id.wvHtml)).getLastLoadedUrl());

		click(modal.findViewById(R.id.wvHtml), "main://?url=http%3A%2F%2Flms.example%2Fhome");
		shadowOf(course).receiveResult(started.intent, shadowOf(modal).getResultCode(), shadowOf(modal).getResultIntent());

		assertTrue(course.isFinishing());
		// The course screen finishes too and passes the decoded target URL on in its result under
		// _intent_key_move_to_url_.
		assertEquals("http://lms.example/home", shadowOf(course).getResultIntent().getStringExtra("_intent_key_move_to_url_"));
	}
}
