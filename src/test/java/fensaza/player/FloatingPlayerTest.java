package fensaza.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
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
import org.robolectric.shadows.ShadowWindowManagerImpl;

import fensaza.hdrm.HdrmV2Manager;
import fensaza.hdrm.PlayerRun;
import fensaza.library.Utilities;
import fensaza.player.floating.FloatingUtility;
import fensaza.player.stwplayer.FensazaStwPlayerActivity;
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
		FloatingUtility.unregisterReceiver(run.app);
		run.stop();
	}

	private boolean serverHasFloatingLog(int endSec) {
		synchronized (run.server.playLogs) {
			for (JsonObject log : run.server.playLogs)
				if ("floating".equals(log.get("player_type").getAsString()) && log.get("end_sec").getAsInt() == endSec) return true;
		}
		return false;
	}

	@Test
	public void floatingPlayerPlaysTheDownloadedContentAndOpensTheFullPlayerWhereItStopped() throws Exception {
		String path = Utilities.getDownloadPullPath(run.app, "SS100", "1");
		try (InputStream in = new URL(run.server.baseUrl() + "/Upload/ss100_1.mp4").openStream(); FileOutputStream out = new FileOutputStream(path)) {
			HdrmV2Manager.encode(in, out, new LoginPreference(run.app).getDeviceGuid(), "hong01");
		}
		JSONObject json = new JSONObject().put("playerType", "localSangSang").put("company_seq", 25059).put("contract_no", 77)
				.put("goods_id", "SS100").put("contents_seq", 1).put("localFilePath", path);
		FloatingUtility.registerReceiver(run.app);
		Intent start = new Intent(run.app, FloatingViewService.class).putExtra("playerPath", path).putExtra("lastViewSec", 30)
				.putExtra("userId", "hong01").putExtra("speedRate", 1.0f).putExtra("paramWidth", 480).putExtra("paramHeight", 270)
				.putExtra("jsonData", json.toString()).putExtra("drmType", "hdrmv2");
		ServiceController<FloatingViewService> service = Robolectric.buildService(FloatingViewService.class, start).create().startCommand(0, 1);

		FrameLayout window = (FrameLayout) ((ShadowWindowManagerImpl) Shadow.extract(run.app.getSystemService(Context.WINDOW_SERVICE))).getViews().get(0);
		PlayerView video = (PlayerView) window.getChildAt(0);
		PlayerRun.await(() -> video.getChildAt(0).getVisibility() == View.GONE);
		assertEquals("1280x720", video.getContentDescription());
		ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);

		((Button) window.getChildAt(1)).performClick();
		ShadowLooper.idleMainLooper();
		Intent full = shadowOf(run.app).getNextStartedActivity();
		assertEquals(FensazaStwPlayerActivity.class.getName(), full.getComponent().getClassName());
		assertEquals("localSangSang", full.getStringExtra("playerType"));
		assertEquals(50, full.getIntExtra("last_view_sec", 0));
		assertEquals(25059, full.getIntExtra("company_seq", 0));

		service.destroy();
		PlayerRun.await(() -> serverHasFloatingLog(50));
		assertTrue(serverHasFloatingLog(50));
	}
}
