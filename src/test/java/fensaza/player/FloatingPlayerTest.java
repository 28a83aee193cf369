/*
 * Checks FloatingViewService, which plays a SangSang movie in an overlay window and can hand it to
 * the full player. It covers a downloaded movie and an online one, and the full
 * FensazaStwPlayerActivity must take over at the position the overlay reached. When the service is
 * destroyed it sends a play log whose player_type is floating. floatingWindow takes the last view
 * added to the window manager and waits until its movie is prepared. tearDown unregisters
 * FloatingUtility's receiver before PlayerRun stops the player and the server.
 */
package fensaza.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.ui.PlayerView;
import com.google.gson.JsonObject;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import fensaza.hdrm.HdrmV2Manager;
import fensaza.hdrm.PlayerRun;
import fensaza.library.Utilities;
import fensaza.player.floating.FloatingUtility;
import fensaza.player.stwplayer.FensazaStwPlayerActivity;
import kr.co.CysaZo.LabActivity;
import kr.co.CysaZo.MenuScreensTest;
import kr.co.fensaza.hnmobileframework.ui.FloatingViewService;
import kr.co.fensaza.mlccustom.pref.LoginPreference;

@RunWith(RobolectricTestRunner.class)
public class FloatingPlayerTest {
	private PlayerRun run;

	@Before
	public void setUp() throws Exception {
		run = new PlayerRun();
	}

	@After
	public void tearDown() {
		// The first test registers this receiver; it is undone before the server stops.
		FloatingUtility.unregisterReceiver(run.app);
		run.stop();
	}

	/**
	 * The first server log whose player_type is floating, or null; the list's lock is held while
	 * scanning.
	 */
	private JsonObject floatingLog() {
		synchronized (run.server.playLogs) {
			for (JsonObject log : run.server.playLogs)
				if ("floating".equals(log.get("player_type").getAsString())) return log;
		}
		return null;
	}

	/** The floating player's window, once its movie is prepared. */
	private FrameLayout floatingWindow() throws InterruptedException {
		// The overlay is the last view added to the window manager; child 0 is the PlayerView and
		// child 1 the button that opens the full player.
		List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(run.app.getSystemService(Context.WINDOW_SERVICE))).getViews();
		FrameLayout window = (FrameLayout) views.get(views.size() - 1);
		PlayerView video = (PlayerView) window.getChildAt(0);
		// The PlayerView's first child turns GONE once the movie is prepared.
		PlayerRun.await(() -> video.getChildAt(0).getVisibility() == View.GONE);
		return window;
	}

	@Test
	public void floatingPlayerPlaysTheDownloadedContentAndOpensTheFullPlayerWhereItStopped() throws Exception {
		// Downloads goods SS100 content 1 and encrypts it for this device and user, as a real
		// download would.
		String path = Utilities.getDownloadPullPath(run.app, "SS100", "1");
		try (InputStream in = new URL(run.server.baseUrl() + "/Upload/ss100_1.mp4").openStream(); FileOutputStream out = new FileOutputStream(path)) {
			HdrmV2Manager.encode(in, out, new LoginPreference(run.app).getDeviceGuid(), "hong01");
		}
		// Player data of type localSangSang, read from the file at path.
		JSONObject json = new JSONObject().put("playerType", "localSangSang").put("company_seq", 25059).put("contract_no", 77)
				.put("goods_id", "SS100").put("contents_seq", 1).put("localFilePath", path);
		FloatingUtility.registerReceiver(run.app);
		// lastViewSec 30 makes the overlay start 30 s into the movie.
		Intent start = new Intent(run.app, FloatingViewService.class).putExtra("playerPath", path).putExtra("lastViewSec", 30)
				.putExtra("userId", "hong01").putExtra("speedRate", 1.0f).putExtra("paramWidth", 480).putExtra("paramHeight", 270)
				.putExtra("jsonData", json.toString()).putExtra("drmType", "hdrmv2");
		ServiceController<FloatingViewService> service = Robolectric.buildService(FloatingViewService.class, start).create().startCommand(0, 1);

		FrameLayout window = floatingWindow();
		// The content description gives the video size, 1280x720.
		assertEquals("1280x720", window.getChildAt(0).getContentDescription());
		// 20 s more of playback brings the position to 30 + 20 = 50.
		ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);

		((Button) window.getChildAt(1)).performClick();
		ShadowLooper.idleMainLooper();
		// The button opens the full player with the same player type, the same company and
		// last_view_sec 50.
		Intent full = shadowOf(run.app).getNextStartedActivity();
		assertEquals(FensazaStwPlayerActivity.class.getName(), full.getComponent().getClassName());
		assertEquals("localSangSang", full.getStringExtra("playerType"));
		assertEquals(50, full.getIntExtra("last_view_sec", 0));
		assertEquals(25059, full.getIntExtra("company_seq", 0));

		// Destroying the service sends the floating log, which ends at the same 50 s.
		service.destroy();
		PlayerRun.await(() -> floatingLog() != null);
		assertEquals(50, floatingLog().get("end_sec").getAsInt());
	}

	@Test
	public void theLabSwitchLetsAnOnlineSangSangPlayFloatUntilACourseOpensAndComeBackToFullScreen() throws Exception {
		// Turns on the floating-player switch in the lab screen by clicking its label.
		LabActivity lab = Robolectric.buildActivity(LabActivity.class).setup().get();
		MenuScreensTest.findText(lab.getWindow().getDecorView(), "플로팅 플레이어").performClick();
		// Overlay permission is granted before the player opens, and the floating button is then
		// expected to be visible.
		ShadowSettings.setCanDrawOverlays(true);
		// The movie URL is encoded so it stays a single query parameter.
		String movie = URLEncoder.encode(run.server.baseUrl() + "/Upload/ss100_1.mp4", "UTF-8");
		FensazaStwPlayerActivity player = run.play(run.tap("sangsangplay://?goods_id=SS100&se_goods_id=SE100&contract_no=77&contents_seq=1&contents_url=" + movie));

		assertEquals(View.VISIBLE, player.controlBar.btnFloating.getVisibility());
		player.controlBar.btnFloating.performClick();
		// The floating button only starts the service, so the test builds the service from the
		// intent that was started.
		ServiceController<FloatingViewService> service = Robolectric.buildService(FloatingViewService.class,
				shadowOf(run.app).getNextStartedService()).create().startCommand(0, 1);
		FrameLayout window = floatingWindow();
		ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
		((Button) window.getChildAt(1)).performClick();
		ShadowLooper.idleMainLooper();
		Intent full = shadowOf(run.app).getNextStartedActivity();
		// Coming back from an online overlay opens the full player as webSangSang.
		assertEquals("webSangSang", full.getStringExtra("playerType"));
		assertFalse(run.play(full).isFinishing());

		// a course opened from the page stops the floating player that runs
		while (shadowOf(run.app).getNextStoppedService() != null) ;
		// Stopped services were drained just before, so the next stopped one is the service this
		// tap stops.
		run.tap("drmplay://NJK001/9001/01/1");
		assertEquals(FloatingViewService.class.getName(), shadowOf(run.app).getNextStoppedService().getComponent().getClassName());
		service.destroy();
		PlayerRun.await(() -> floatingLog() != null);
		// The log sent on destroy names the goods that floated, SS100.
		assertEquals("SS100", floatingLog().get("goods_id").getAsString());
	}
}
