/*
 * Robolectric tests of page actions that reach past the web view: file uploads through the
 * document picker and the gallery, a download opened through FileProvider, a share, a QR read,
 * player launches, and plays refused by device or MOTP checks. setUp logs in through
 * NewjkLoginActivity until a session cookie is saved, grants download and camera permissions, and
 * opens a UserTabWebviewActivity on a board page with no tab bar. Work done off the main thread is
 * awaited with waitFor. Results are read from LmsServer's recorded files, uploaders and users, and
 * from the view's last loaded URL, toasts, dialogs and started activities.
 */
package kr.co.CysaZo.Common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.SparseArray;
import android.webkit.WebView;

import androidx.core.content.FileProvider;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.barcode.Barcode;

import fensaza.library.Utilities;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.concurrent.Callable;

import kr.co.CysaZo.GalleryActivity;
import kr.co.CysaZo.R;
import kr.co.CysaZo.UserTabWebviewActivity;
import kr.co.fensaza.MobileLearningCenterForNewjk.NewjkLoginActivity;
import fensaza.player.stwplayer.FensazaStwPlayerActivity;
import kr.co.fensaza.hnmobileframework.qr.HNQRCodeActivity;
import kr.co.fensaza.mlccustom.pref.LoginPreference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.LmsServer;

/**
 * What the LMS pages ask of the app: each page action is given to the web view's
 * WebViewClient as the URL the page would load, in a logged-in menu web screen, against the
 * stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class WebPageJobsTest {
	private LmsServer server;
	private Application app;
	private UserTabWebviewActivity activity;
	private WebView webView;

	/** The device's photo index for GalleryActivity: the paths given to it. */
	public static class MediaImages extends ContentProvider {
		/**
		 * The test fills paths after the provider is set up, and an empty array gives an empty
		 * cursor.
		 */
		String[] paths = {};

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// Each query ignores its arguments and returns one DATA column with one row per path.
			// Registered under the media authority, it answers MediaStore image queries.
			MatrixCursor rows = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
			for (String path : paths) rows.addRow(new Object[]{path});
			return rows;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// The provider is only read from, so every write operation throws.
			throw new UnsupportedOperationException();
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			throw new UnsupportedOperationException();
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			throw new UnsupportedOperationException();
		}
	}

	@Before
	public void setUp() throws Exception {
		server = LmsServer.start();
		app = RuntimeEnvironment.getApplication();
		LoginPreference pref = new LoginPreference(app);
		pref.setLoginInfo("hong01", 25059, "hong!2345", true, true);
		// the app's start logs the saved user in and keeps the session cookie the uploads send;
		// no player (whose process-wide cookie store would keep it too) has run in this process yet
		java.net.CookieHandler.setDefault(null);
		// Building the login screen logs the saved user in, and waitFor holds until a non-empty
		// cookie has been saved.
		Activity login = Robolectric.buildActivity(NewjkLoginActivity.class).setup().get();
		waitFor("login", () -> !pref.getCookie().isEmpty());
		shadowOf(login).getNextStartedActivity(); // the home screen the login goes on to
		// The download permission set and the camera permission are granted so the upload,
		// download and QR flows do not stop at a permission request.
		shadowOf(app).grantPermissions(Utilities.getDownloadPermission());
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA);

		// LOAD_URL is passed URL-encoded, and SHOW_TAB N opens the screen without a tab bar.
		Intent intent = new Intent(app, UserTabWebviewActivity.class)
				.putExtra("LOAD_URL", URLEncoder.encode("https://mlc.example/Mobile/Board", "UTF-8"))
				.putExtra("SHOW_TAB", "N");
		activity = Robolectric.buildActivity(UserTabWebviewActivity.class, intent).setup().get();
		webView = activity.m_WebView;
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private boolean page(String url) {
		return shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
	}

	private String lastScript() {
		return shadowOf(webView).getLastLoadedUrl();
	}

	/**
	 * The deadline is 10000 ms. Each round idles the main looper, so callbacks posted from
	 * background threads run before the condition is checked, then sleeps 10 ms. On timeout it
	 * throws an AssertionError naming what was awaited, and an exception thrown by the condition
	 * stops the wait at once.
	 */
	private static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) return;
			Thread.sleep(10);
		}
		throw new AssertionError("timed out waiting for " + what);
	}

	/** Starts the page's upload and hands back the file the document picker returns. */
	private void pickForUpload(String command, Uri picked) {
		assertTrue(page(command));
		ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
		// The upload must open ACTION_OPEN_DOCUMENT for request 601. receiveResult then delivers
		// RESULT_OK with the picked URI to the screen.
		assertEquals(Intent.ACTION_OPEN_DOCUMENT, chooser.intent.getAction());
		assertEquals(601, chooser.requestCode);
		shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
	}

	private File file(String name, byte[] bytes) throws Exception {
		// The file is written into the app's files directory and replaces any earlier file of that
		// name.
		File f = new File(app.getFilesDir(), name);
		Files.write(f.toPath(), bytes);
		return f;
	}

	private LmsServer.Part stored(String suffix) {
		// The first stored file whose name ends in the suffix is returned, or null. Suffixes start
		// with _ because stored names carry a prefix before the original name.
		for (LmsServer.Part p : server.files.values()) if (p.fileName.endsWith(suffix)) return p;
		return null;
	}

	@Test
	public void uploadFileReachesServerAndPageCallback() throws Exception {
		byte[] bytes = "%PDF-1.4 수료 보고서".getBytes("UTF-8");
		pickForUpload("uploadfile://?type=commonfilev2&fileType=pdf&callback=onUploaded&boardSeq=7", Uri.fromFile(file("report.pdf", bytes)));

		waitFor("upload callback", () -> lastScript() != null && lastScript().startsWith("javascript:onUploaded("));
		// The callback receives the upload type first and then a JSON string, which carries
		// boardSeq from the command and a file_nm ending in _report.pdf.
		assertTrue(lastScript(), lastScript().startsWith("javascript:onUploaded('commonfilev2', '{"));
		assertTrue(lastScript(), lastScript().contains("\"boardSeq\":\"7\""));
		assertTrue(lastScript(), lastScript().contains("\"file_nm\":\"") && lastScript().contains("_report.pdf\""));
		assertArrayEquals(bytes, stored("_report.pdf").bytes);
		// The server recorded the stored file under the logged-in user, which the session cookie
		// from setUp identifies.
		assertEquals("hong01", server.uploaders.get(stored("_report.pdf").fileName));

		pickForUpload("uploadfile://?type=ftp&fileType=pdf&callback=onFtpUploaded", Uri.fromFile(file("plan.pdf", bytes)));
		waitFor("ftp upload callback", () -> lastScript() != null && lastScript().startsWith("javascript:onFtpUploaded('ftp', '{"));
		assertEquals("hong01", server.uploaders.get(stored("_plan.pdf").fileName));
	}

	@Test
	public void fileOfOneGigabyteIsRefusedBeforeUpload() throws Exception {
		File big = new File(app.getFilesDir(), "lecture.mp4");
		try (RandomAccessFile raf = new RandomAccessFile(big, "rw")) {
			// setLength makes a file of 1024*1024*1024 = 1,073,741,824 bytes without writing any
			// data.
			raf.setLength(1024L * 1024 * 1024);
		}
		pickForUpload("uploadfile://?type=aws_trans&fileType=mov&callback=onUploaded&source=NJK001&subRemotePath=movie", Uri.fromFile(big));
		// The file is deleted right after the picker result and the toast is read without waitFor,
		// so the size check must happen while the result is handled, before any upload starts.
		big.delete();

		assertEquals(app.getString(R.string.toast_cannot_upload_big_file), ShadowToast.getTextOfLatestToast());
		assertNull(stored("lecture.mp4"));
	}

	@Test
	public void movieUploadGoesInChunksToServer() throws Exception {
		// The data is 2*1048576+5 = 2,097,157 bytes from a fixed seed, and the server copy must
		// match byte for byte, so the pieces must be joined in order with the last 5 bytes kept.
		byte[] bytes = new byte[2 * 1024 * 1024 + 5];
		new java.util.Random(6).nextBytes(bytes);
		pickForUpload("uploadfile://?type=aws_trans&fileType=mov&callback=onUploaded&source=NJK001&subRemotePath=movie",
				Uri.fromFile(file("intro.mp4", bytes)));

		waitFor("movie upload callback", () -> lastScript() != null && lastScript().startsWith("javascript:onUploaded("));
		assertTrue(lastScript(), lastScript().contains("\"courseCode\":\"NJK001\"") && lastScript().contains("\"subPath\":\"movie\""));
		assertArrayEquals(bytes, stored("_intro.mp4").bytes);
	}

	@Test
	public void serverRefusesTypeOutsideThePickersAndUploadWithoutSession() throws Exception {
		// fileType=all lets the picker return a .exe file, and the server's refusal message
		// appears in the toast.
		pickForUpload("uploadfile://?type=commonfilev2&fileType=all&callback=onUploaded", Uri.fromFile(file("setup.exe", new byte[]{77, 90})));

		waitFor("refusal toast", () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("업로드에 실패했습니다.\n지원하지 않는 형식입니다.", ShadowToast.getTextOfLatestToast());
		assertNull(stored("setup.exe"));

		// An empty cookie leaves the upload without a session. The toasts are reset so the wait
		// sees the new refusal, not the previous one.
		new LoginPreference(app).saveCookie("");
		ShadowToast.reset();
		pickForUpload("uploadfile://?type=commonfilev2&fileType=pdf&callback=onUploaded", Uri.fromFile(file("memo.pdf", new byte[]{37, 80})));
		waitFor("refusal toast", () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("업로드에 실패했습니다.\n로그인이 필요합니다.", ShadowToast.getTextOfLatestToast());
		assertNull(stored("memo.pdf"));
	}

	@Test
	public void galleryPicksUpToTheLimitAndUploads() throws Exception {
		String[] photos = new String[3];
		for (int i = 0; i < 3; i++) {
			File f = new File(app.getFilesDir(), "photo" + i + ".jpg");
			try (FileOutputStream out = new FileOutputStream(f)) {
				// Each photo is a real 40x30 JPEG, and the paths are then handed to MediaImages so
				// the gallery lists all three.
				Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
			}
			photos[i] = f.getAbsolutePath();
		}
		Robolectric.setupContentProvider(MediaImages.class, "media").paths = photos;

		// count=2 is the selection limit the gallery enforces, and it is started for request 600.
		assertTrue(page("jscall://callphotoview?count=2&pathFolderType=Community"));
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(GalleryActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(600, started.requestCode);

		GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, started.intent).setup().get();
		assertEquals(3, gallery.gridView.getAdapter().getCount());
		// Clicking a third photo is refused with the limit toast. complete() returns the first two
		// paths joined by a comma in checkData.
		for (int i = 0; i < 3; i++) gallery.gridView.performItemClick(null, i, i);
		assertEquals("사진은 최대 2장까지 선택할 수 있습니다.", ShadowToast.getTextOfLatestToast());
		gallery.complete();
		Intent result = shadowOf(gallery).getResultIntent();
		assertEquals(photos[0] + "," + photos[1], result.getStringExtra("checkData"));

		shadowOf(activity).receiveResult(started.intent, shadowOf(gallery).getResultCode(), result);
		waitFor("photo callback", () -> lastScript() != null && lastScript().startsWith("javascript:ReadingPhoto("));
		// After the photos are uploaded, ReadingPhoto gets one string in which each stored path,
		// under /Upload/Community/ and named digits_tempN.jpg, is preceded by |.
		assertTrue(lastScript(), lastScript().matches("javascript:ReadingPhoto\\('\\|/Upload/Community/\\d+_temp\\d\\.jpg\\|/Upload/Community/\\d+_temp\\d\\.jpg'\\);"));
	}

	@Test
	public void downloadFileIsSavedAndOpened() throws Exception {
		byte[] bytes = "한글 문서 내용".getBytes("UTF-8");
		// the public Downloads folder lies under external storage, as FileProvider's external-path expects
		ShadowEnvironment.setExternalStoragePublicDirectory(android.os.Environment.getExternalStorageDirectory().toPath());
		// FileProvider keeps its path settings per authority in the static sCache. Clearing it
		// makes the settings be read again after the external storage directory was changed above.
		java.lang.reflect.Field cache = FileProvider.class.getDeclaredField("sCache");
		cache.setAccessible(true);
		((java.util.Map<?, ?>) cache.get(null)).clear();
		server.files.put("guide.hwp", new LmsServer.Part("file", "guide.hwp", "application/x-hwp", bytes));

		// the second link names its file
		for (String link : new String[]{"https://mlc.example/Upload/guide.hwp", "https://mlc.example/Upload/guide.hwp?fileName=guide.hwp"}) {
			// The file address is URL-encoded into url=. peekNextStartedActivity waits for the
			// viewer intent without consuming it.
			assertTrue(page("downloadfile://?url=" + URLEncoder.encode(link, "UTF-8")));
			waitFor("viewer intent", () -> shadowOf(activity).peekNextStartedActivity() != null);

			Intent view = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			// The opened URI comes from the app's fileprovider authority and ends in the file's
			// name.
			assertEquals(app.getPackageName() + ".fileprovider", view.getData().getAuthority());
			assertTrue(view.getData().getPath().endsWith("/guide.hwp"));
			// Both links save the file to the public Downloads folder as guide.hwp. Deleting it
			// makes the second round start without that file.
			File saved = new File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DOWNLOADS), "guide.hwp");
			assertArrayEquals(bytes, Files.readAllBytes(saved.toPath()));
			saved.delete();
		}

		// a download link that gives no file address
		assertTrue(page("https://mlc.example/Board/download.aspx?seq=3&returnurl=%2FBoard"));
		// A download link that gives no file address shows the failure toast.
		assertEquals("다운로드에 실패하였습니다.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void kakaoShareHandsTheLinkToAShareIntent() {
		// The parameters are URL-encoded, and thumb and linkTitle are left empty.
		assertTrue(page("kakaotalkshare://?&title=NJK%20%EC%8B%A0%EA%B7%9C%20%EA%B3%BC%EC%A0%95&thumb=&desc=%EC%A7%81%EB%AC%B4%20%EC%97%AD%EB%9F%89"
				+ "&link=https%3A%2F%2Fmlc.example%2FCourse%3FcourseCd%3DNJK001&linkTitle=&linkType=1"));

		Intent chooser = shadowOf(activity).getNextStartedActivity();
		// The share is a chooser wrapping ACTION_SEND. Its subject is the title, and its text runs
		// title, description and link, then an install line and an open-in-app line.
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("NJK 신규 과정", send.getStringExtra(Intent.EXTRA_SUBJECT));
		String text = send.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.startsWith("NJK 신규 과정\n직무 역량\nhttps://mlc.example/Course?courseCd=NJK001"));
		assertTrue(text, text.contains("앱설치하기 : http://portal.learning.example/areas/"));
		assertTrue(text, text.endsWith("앱에서보기 : https://mlc.example/Course?courseCd=NJK001"));
	}

	@Test
	public void qrCodeReadGoesBackToThePage() {
		assertTrue(page("qrcoderead://"));
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		// The QR reader is started for request 4097.
		assertEquals(4097, started.requestCode);

		HNQRCodeActivity reader = Robolectric.buildActivity(HNQRCodeActivity.class, started.intent).setup().get();
		Barcode code = new Barcode();
		code.valueFormat = Barcode.TEXT;
		code.rawValue = "출석 NJK001";
		SparseArray<Barcode> frame = new SparseArray<>();
		frame.put(0, code);
		// A single TEXT barcode is handed to the reader as one detection. Idling the main looper
		// lets the reader finish with its result.
		reader.receiveDetections(new Detector.Detections<>(frame, new Frame.Metadata(), true));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(reader.isFinishing());

		shadowOf(activity).receiveResult(started.intent, shadowOf(reader).getResultCode(), shadowOf(reader).getResultIntent());
		// The scanned value comes back to the page URL-encoded, with the space as +, through
		// window.OnQrcodeResult.
		assertEquals("javascript:window.OnQrcodeResult('%EC%B6%9C%EC%84%9D+NJK001');", lastScript());
	}

	@Test
	public void sangSangUrlPlaysInThePlayer() {
		String url = "sangsangplay://?goods_id=SS100&se_goods_id=SE100&contract_no=77&contents_seq=2&contents_nm=%EC%A7%88%EB%AC%B8";
		// The query parameters become player extras. contents_seq and contract_no are parsed as
		// ints, and the whole URL is saved as scheme in the last study info.
		assertTrue(page(url));

		Intent player = shadowOf(activity).getNextStartedActivity();
		assertEquals(FensazaStwPlayerActivity.class.getName(), player.getComponent().getClassName());
		assertEquals("webSangSang", player.getStringExtra("playerType"));
		assertEquals("hong01", player.getStringExtra("userId"));
		assertEquals("SS100", player.getStringExtra("goods_id"));
		assertEquals(2, player.getIntExtra("contents_seq", 0));
		assertEquals(77, player.getIntExtra("contract_no", 0));
		assertEquals(url, new fensaza.data.SQLiteManager(app).getLastStudyInfo().get("scheme"));
	}

	private void assertRefused(String message) throws Exception {
		// ProgressDialog extends AlertDialog, so the wait skips a loading spinner and stops at the
		// first real alert. The check also requires that no screen was started.
		waitFor("refusal", () -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(message, shadowOf(dialog).getMessage().toString());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void deviceNotAuthorisedStopsPlay() throws Exception {
		// With the device check on and only another device listed for the user, drmplay is refused
		// with CheckDeviceAuth's message.
		new LoginPreference(app).setCheckAuthDevice(true);
		com.google.gson.JsonArray devices = new com.google.gson.JsonArray();
		devices.add("other-phone");
		server.users.get("hong01").add("auth_devices", devices);

		assertTrue(page("drmplay://NJK002/9002/01/1"));
		assertRefused(new kr.co.CysaZo.Lib.CheckDeviceAuth().refusalMessage);
	}

	@Test
	public void oneDayMotpNotPassedStopsPlay() throws Exception {
		// With the one-day MOTP check on and no MOTP date stored for the user, htmlplay is
		// refused.
		new LoginPreference(app).setCheckOneDayMotp(true);

		assertTrue(page("htmlplay://https://mlc.example/course/NJK002?osha_yn=N"));
		assertRefused(new kr.co.CysaZo.Lib.CheckOneDayMotp().refusalMessage);
	}

	@Test
	public void oneDayMotpPassedTodayPlays() throws Exception {
		new LoginPreference(app).setCheckOneDayMotp(true);
		// LocalDate.toString gives today's date as yyyy-MM-dd, which counts as passed today, so
		// the course screen opens for request 10006.
		server.users.get("hong01").addProperty("motp_auth_date", LocalDate.now().toString());

		assertTrue(page("htmlplay://https://mlc.example/course/NJK002?osha_yn=N"));
		waitFor("course screen", () -> shadowOf(activity).peekNextStartedActivityForResult() != null);
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals("fensaza.activities.HtmlCourseActivity", started.intent.getComponent().getClassName());
		assertEquals(10006, started.requestCode);
	}
}
