/*
 * Drives the full player through its control bar. It covers play and pause, seeking, a playback
 * rate held within the company's per-course maximum, and moving between the frames of an HTML
 * module chapter. Some of those frames are pages that open over the player and send back where to
 * go next. The rate limits live in CompanyCustomAction's static map, which tearDown resets to
 * empty so a limit does not carry into later tests.
 */
package fensaza.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.SeekBar;

import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import fensaza.activities.HtmlOnPlayerActivity;
import fensaza.custom.CompanyCustomAction;
import fensaza.hdrm.PlayerRun;
import fensaza.player.controls.ControlBar;
import fensaza.player.model.PlayerWHAModel;
import fensaza.player.stwplayer.FensazaStwPlayerActivity;

@RunWith(RobolectricTestRunner.class)
public class PlayerControlTest {
	private PlayerRun run;

	@Before
	public void setUp() throws Exception {
		run = new PlayerRun();
	}

	@After
	public void tearDown() {
		run.stop();
		// A static map would otherwise keep the 1.5 limit for later tests.
		CompanyCustomAction.setMaxRate(new HashMap<String, Float>());
	}

	@Test
	public void controlBarPlaysPausesSeeksAndKeepsTheRateInTheCourseLimits() throws Exception {
		HashMap<String, Float> rates = new HashMap<>();
		// NJK001 may play at most at 1.5x.
		rates.put("NJK001", 1.5f);
		CompanyCustomAction.setMaxRate(rates);
		FensazaStwPlayerActivity player = run.play(run.tap("drmplay://NJK001/9001/01/1"));
		PlayerRun.await(() -> player.playing);
		ControlBar bar = player.controlBar;

		// btnPlay toggles playWhenReady each time it is clicked.
		bar.btnPlay.performClick();
		assertFalse(player.player.getPlayWhenReady());
		bar.btnPlay.performClick();
		assertTrue(player.player.getPlayWhenReady());

		// Seeks as a drag would: start tracking, set the progress, stop tracking; progress counts
		// seconds, so 300 lands at 300 s.
		SeekBar.OnSeekBarChangeListener seek = shadowOf(bar.seekBar).getOnSeekBarChangeListener();
		seek.onStartTrackingTouch(bar.seekBar);
		bar.seekBar.setProgress(300);
		seek.onStopTrackingTouch(bar.seekBar);
		assertEquals(300, player.getCurrentTime());

		// Eight taps are more than the limit allows, and the rate stays at the 1.5 course maximum.
		for (int i = 0; i < 8; i++) bar.btnSpeedUp.performClick();
		assertEquals(1.5f, player.player.getPlaybackParameters().speed, 0.001f);
		assertEquals("x1.5", bar.txtRate.getText().toString());
		// Twelve taps down stop at the player's minimum rate.
		for (int i = 0; i < 12; i++) bar.btnSpeedDown.performClick();
		assertEquals(CompanyCustomAction.getPlayerMinRate(), player.player.getPlaybackParameters().speed, 0.001f);
	}

	@Test
	public void movesThroughTheFramesOfAnHtmlModuleChapter() throws Exception {
		// Opens frame 3 of NJK002 chapter 01, the last of 3, from an htmlplayonapp link.
		FensazaStwPlayerActivity player = run.play(run.tap("htmlplayonapp://?courseCd=NJK002&takeCourseSeq=9002&chapterNo=01&currentFrame=3"
				+ "&processCd=P1&processYear=2024&processTerm=1&indexNo=1&progressNo=1&studyStartFirstDay=2024-03-04"));
		assertTrue(player.playerModel instanceof PlayerWHAModel);
		assertEquals("안전 보건 기초 (3/3)", player.controlBar.txtIndexNm.getText().toString());
		assertEquals(View.VISIBLE, player.controlBar.btnPrevText.getVisibility());

		// frame 2 is a page: the player opens it over itself
		player.controlBar.btnPrevText.performClick();
		// The page frame opens for a result, and its URL names frameNo=2 and frameType=etc.
		Intent page = shadowOf(player).getNextStartedActivityForResult().intent;
		assertEquals(HtmlOnPlayerActivity.class.getName(), page.getComponent().getClassName());
		assertTrue(page.getStringExtra("intent_key_url").contains("frameNo=2&frameType=etc"));

		// the page sends the learner to frame 1
		HtmlOnPlayerActivity html = Robolectric.buildActivity(HtmlOnPlayerActivity.class, page).setup().get();
		// The page handles a moveframe link to frame 1, and its result intent goes back to the
		// player as RESULT_OK.
		shadowOf((WebView) html.findViewById(fensaza.library.hunetplayer.R.id.wvHtml)).getWebViewClient()
				.shouldOverrideUrlLoading(null, "moveframe://?takeCourseSeq=9002&chapterNo=01&frameNo=1");
		shadowOf(player).receiveResult(page, Activity.RESULT_OK, shadowOf(html).getResultIntent());
		// Frame 1 is a 300 000 ms movie.
		PlayerRun.await(() -> player.player != null && player.player.getDuration() == 300_000);
		assertEquals("안전 보건 기초 (1/3)", player.controlBar.txtIndexNm.getText().toString());

		// frame 1 is not watched yet, so there is no moving on
		player.controlBar.btnNextText.performClick();
		// The next button shows this toast instead of moving on, and the title stays on frame 1.
		assertEquals("동영상을 모두 시청하셔야 이동이 가능합니다.", ShadowToast.getTextOfLatestToast());
		assertEquals("안전 보건 기초 (1/3)", player.controlBar.txtIndexNm.getText().toString());
	}
}
