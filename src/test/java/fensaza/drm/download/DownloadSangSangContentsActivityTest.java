/*
 * Covers downloaded goods made of several short contents: the centre lists the goods as one entry,
 * opening it lists its contents, and playing one passes the learner's position and the content's
 * DRM type to FensazaStwPlayerActivity. The fixture inserts the goods row with raw SQL and stores
 * two encrypted contents with their rows. The server's progress map is keyed by user, goods,
 * company seq, contract number and contents seq, and it both supplies and receives viewing
 * seconds. Offline play, the sync of offline logs on reconnection and a link to contents not on
 * the device are also checked.
 */
package fensaza.drm.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import fensaza.data.SQLiteManager;
import fensaza.drm.models.PlayLogImagineModel;
import fensaza.drm.models.StudySangSangModel;
import fensaza.hdrm.HdrmV2Manager;
import fensaza.hdrm.PlayerRun;
import fensaza.library.Utilities;
import fensaza.library.hunetplayer.R;
import fensaza.player.stwplayer.FensazaStwPlayerActivity;
import kr.co.CysaZo.Stw.SangSangStw;
import kr.co.fensaza.mlccustom.pref.LoginPreference;

@RunWith(RobolectricTestRunner.class)
public class DownloadSangSangContentsActivityTest {
	private PlayerRun run;
	private SQLiteManager db;

	@Before
	public void setUp() throws Exception {
		run = new PlayerRun();
		db = new SQLiteManager(run.app);
	}

	@After
	public void tearDown() {
		run.stop();
	}

	/** Goods SS100 as its download leaves it on the device: the goods row and two contents in hong01's container. */
	private void storeDownloadedGoods() throws Exception {
		// no SQLiteManager method writes the goods row; the downloader's row as it stands in the table
		db.getWritableDatabase().execSQL("INSERT INTO take_sangsang (goods_id, se_goods_id, goods_nm, study_end_date) VALUES (?, ?, ?, ?)",
				new Object[]{"SS100", "SE100", "상상 마이크로러닝: 소통의 기술", "2099-12-31"});
		// Titles are picked by seq minus one, with seq running from 1 to 2.
		String[] names = {"경청의 힘", "질문하는 법"};
		for (int seq = 1; seq <= 2; seq++) {
			StudySangSangModel content = new StudySangSangModel();
			content.user_id = "hong01";
			content.goods_id = "SS100";
			content.se_goods_id = "SE100";
			content.company_seq = 25059;
			content.contract_no = 77;
			content.contents_seq = seq;
			content.contents_nm = names[seq - 1];
			// Each content gets its own path from the goods id and seq, so the two files never
			// overwrite each other.
			content.full_path = Utilities.getDownloadPullPath(run.app, "SS100", String.valueOf(seq));
			content.external_memory = "1";
			// drm_type is read back later and passed to the player as drmType.
			content.drm_type = "hdrmv2";
			content.download_complete = "Y";
			try (InputStream in = new URL(run.server.baseUrl() + "/Upload/ss100_" + seq + ".mp4").openStream();
					FileOutputStream out = new FileOutputStream(content.full_path)) {
				HdrmV2Manager.encode(in, out, new LoginPreference(run.app).getDeviceGuid(), "hong01");
			}
			db.SetDownStudySangSangData(content);
		}
	}

	@Test
	public void listsTheContentsOfAGoodsFromTheCentreAndPlaysOneWhereTheLearnerLeftIt() throws Exception {
		storeDownloadedGoods();
		JsonObject progress = new JsonObject();
		progress.addProperty("last_view_sec", 95);
		progress.addProperty("max_view_sec", 120);
		progress.addProperty("view_sec", 130);
		// Progress exists only for content 2, so playing it should resume at last_view_sec 95.
		run.server.progress.put("hong01/SS100/25059/77/2", progress);

		DownloadCourseActivity centre = Robolectric.buildActivity(DownloadCourseActivity.class).setup().get();
		LinearLayout centreList = centre.findViewById(R.id.llCourseIndexList);
		// The goods entry is the last child of the list and shows the goods name with its content
		// count, two here.
		View goods = centreList.getChildAt(centreList.getChildCount() - 1);
		assertEquals("상상 마이크로러닝: 소통의 기술 (2차시)", ((TextView) goods).getText().toString());
		goods.performClick();
		DownloadSangSangContentsActivity contents = Robolectric.buildActivity(DownloadSangSangContentsActivity.class,
				shadowOf(centre).getNextStartedActivity()).setup().get();

		LinearLayout list = contents.findViewById(R.id.llCourseIndexList);
		List<CharSequence> titles = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) titles.add(((CourseIndexLayout) list.getChildAt(i)).title.getText());
		assertEquals("[경청의 힘, 질문하는 법]", titles.toString());
		((CourseIndexLayout) list.getChildAt(1)).playButton.performClick();
		// The player starts asynchronously, so the test polls until an intent is queued.
		PlayerRun.await(() -> shadowOf(contents).peekNextStartedActivity() != null);

		Intent intent = shadowOf(contents).getNextStartedActivity();
		assertEquals("localSangSang", intent.getStringExtra("playerType"));
		assertEquals(25059, intent.getIntExtra("company_seq", 0));
		assertEquals(95, intent.getIntExtra("last_view_sec", 0));
		// contents_view_sec of 240 matches the 240000 ms duration the player reports later.
		assertEquals(240, new JSONObject(intent.getStringExtra("jsonString")).getInt("contents_view_sec"));
		// The position fetched from the server is also written to the content's row.
		assertEquals(95, db.GetDownStudySangSangData("SS100", 2).last_view_sec);
		FensazaStwPlayerActivity player = run.play(intent);
		assertFalse(ShadowToast.getTextOfLatestToast(), player.isFinishing());
		assertEquals(240_000, player.player.getDuration());
	}

	@Test
	public void offlineAContentPlaysWithItsDrmTypeAndReconnectingSyncsWhatWasStudied() throws Exception {
		storeDownloadedGoods();
		// While offline, the contents screen is opened directly with a goodsId extra.
		run.network(ConnectivityManager.TYPE_WIFI, false);
		DownloadSangSangContentsActivity contents = Robolectric.buildActivity(DownloadSangSangContentsActivity.class,
				new Intent().putExtra("goodsId", "SS100")).setup().get();

		LinearLayout list = contents.findViewById(R.id.llCourseIndexList);
		((CourseIndexLayout) list.getChildAt(1)).playButton.performClick();
		Intent intent = shadowOf(contents).getNextStartedActivity();
		assertEquals(2, intent.getIntExtra("contents_seq", 0));
		assertEquals("hdrmv2", intent.getStringExtra("drmType"));
		FensazaStwPlayerActivity player = run.play(intent);
		assertFalse(ShadowToast.getTextOfLatestToast(), player.isFinishing());
		assertEquals(240_000, player.player.getDuration());
		run.controller.pause().stop().destroy();
		// what an earlier offline play of the first content left unsynced
		PlayLogImagineModel log = new PlayLogImagineModel();
		log.goods_id = "SS100";
		log.company_seq = 25059;
		log.contract_no = 77;
		log.contents_seq = 1;
		log.user_id = "hong01";
		log.sync_guid = "OFFLINE-1";
		log.end_sec = 40;
		// A start row with end_sec 40 represents an earlier offline play of the first content that
		// was never synced.
		db.SetStartPlayLogImagine(log);

		run.network(ConnectivityManager.TYPE_WIFI, true);
		// Marking Wi-Fi connected and broadcasting the change starts the sync; after its toast,
		// the server holds view_sec 40 for content 1.
		run.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		PlayerRun.await(() -> ShadowToast.showedToast("오프라인에서 학습한 내역이 반영 되었습니다."));
		assertTrue(ShadowToast.showedToast("오프라인에서 학습한 내역이 반영 되었습니다."));
		assertEquals(40, run.server.progress.get("hong01/SS100/25059/77/1").get("view_sec").getAsInt());
	}

	@Test
	public void aLinkToContentsNotOnTheDeviceSaysTheFileIsMissing() throws Exception {
		DownloadCourseActivity centre = Robolectric.buildActivity(DownloadCourseActivity.class).setup().get();
		// No goods are stored here, so this link should start the contents screen, which reports
		// the missing file in a toast during setup.
		new SangSangStw(centre, null, "hong01").openDownloaded(Uri.parse("sangsangdownplay://?goods_id=SS100&contents_seq=1"));

		Robolectric.buildActivity(DownloadSangSangContentsActivity.class, shadowOf(centre).getNextStartedActivity()).setup();
		assertTrue(ShadowToast.showedToast("파일이 존재 하지 않습니다. 확인 후 다시 시도해 주세요."));
	}
}
