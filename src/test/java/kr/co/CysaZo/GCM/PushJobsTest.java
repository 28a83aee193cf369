/*
 * Robolectric tests of push handling through FCMessagingService and the older GCMLibIntentService,
 * against a local LmsServer started in setUp with a saved login. Messages are Bundles of string
 * pairs; the tests check the notification, the badge and in-app broadcasts, and the intent a tap
 * opens. Each receipt goes into the SQLite event queue (SQLiteManager) and is uploaded as an
 * app_event record, which appears in server.logRecords, and a new token is registered in
 * server.company. idleUntil polls because uploads and logins finish off the main thread.
 */
package kr.co.CysaZo.GCM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;

import fensaza.SharedPreference.AppPreference;
import fensaza.library.AppEventUploader;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

import kr.co.CysaZo.ClassroomActivity;
import kr.co.CysaZo.R;
import kr.co.CysaZo.SQLite.AppEventModel;
import kr.co.CysaZo.SQLite.SQLiteManager;
import kr.co.fensaza.MobileLearningCenterForNewjk.FCMessagingService;
import kr.co.fensaza.MobileLearningCenterForNewjk.NewjkHomeActivity;
import kr.co.fensaza.MobileLearningCenterForNewjk.NewjkLoginActivity;
import kr.co.fensaza.mlccustom.pref.LoginPreference;
import standin.LmsServer;

/**
 * Push jobs: data messages through the app's FCMessagingService and the legacy GCM
 * service, the push receipt queued and reported to the stand-in, and the token registration.
 */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {
	/**
	 * Two different page URLs, so the tests can show that each notification keeps its own.
	 */
	private static final String PUSHED_URL = "http://lms.example/Classroom/Online";
	private static final String OTHER_URL = "http://lms.example/Counsel/Survey";

	private LmsServer server;
	private Application app;

	@Before
	public void setUp() throws Exception {
		server = LmsServer.start();
		app = RuntimeEnvironment.getApplication();
		// A saved account, so a tapped push can log in before it opens its page.
		new LoginPreference(app).setLoginInfo("hong01", 0, "hong!2345", true, true);
	}

	@After
	public void tearDown() {
		// A test sets server to null while it is down, hence the check.
		if (server != null) server.stop();
		System.clearProperty("fensaza.server");
	}

	private static void idleUntil(BooleanSupplier done) throws InterruptedException {
		// At most 1000 rounds with 10 ms sleeps, roughly ten seconds plus looper time, before the
		// final check fails.
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
		// One last idle so work posted by the final round runs before the check.
		ShadowLooper.idleMainLooper();
		assertTrue("timed out", done.getAsBoolean());
	}

	private static Bundle message(String... keyValues) {
		Bundle data = new Bundle();
		// Arguments are read as key, value pairs: ("a","1","b","2") gives a=1 and b=2; an odd
		// count throws on keyValues[i + 1].
		for (int i = 0; i < keyValues.length; i += 2) data.putString(keyValues[i], keyValues[i + 1]);
		return data;
	}

	private void receiveFcm(Bundle data) {
		// A fresh service for each message, given the bundle as the RemoteMessage's data.
		FCMessagingService service = Robolectric.buildService(FCMessagingService.class).create().get();
		service.onMessageReceived(new RemoteMessage(data));
	}

	private ShadowNotificationManager notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE));
	}

	private Intent lastBroadcast(String action) {
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// Searched from newest to oldest, so the latest broadcast of the action is returned, or
		// null if there is none.
		for (int i = sent.size() - 1; i >= 0; i--)
			if (action.equals(sent.get(i).getAction())) return sent.get(i);
		return null;
	}

	private List<AppEventModel> queued() {
		SQLiteManager db = new SQLiteManager(app);
		// The receipts still waiting in the local queue; an empty list means they were uploaded
		// and removed.
		List<AppEventModel> events = db.GetAppEventList();
		db.close();
		return events;
	}

	private JsonObject appEventRecord() {
		// Server threads add to logRecords, so it is read under the same lock.
		synchronized (server.logRecords) {
			for (JsonObject record : server.logRecords)
				if (record.has("topic") && "app_event".equals(record.get("topic").getAsString())) return record.getAsJsonObject("field");
		}
		return null;
	}

	@Test
	public void pushTapOpensThePushedPageOnItsTabAfterLogin() throws Exception {
		// key 7 becomes the notification id, looked up below; tabIndex 2 decides which tab screen
		// the tap opens.
		receiveFcm(message("type", "1", "key", "7", "tabIndex", "2", "title", "새 강의",
				"message", "오늘 열린 강의를 확인하세요.", "nextUrl", PUSHED_URL, "badgeCnt", "3"));

		Notification shown = notifications().getNotification(7);
		assertEquals("새 강의", shown.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("오늘 열린 강의를 확인하세요.", shown.extras.getString(Notification.EXTRA_TEXT));
		// The channel must already exist; the next line checks that it was created when the app
		// started.
		assertEquals("NOTI_CHANEL_ID", shown.getChannelId());
		assertNotNull("the channel exists from the app's start", ((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE)).getNotificationChannel("NOTI_CHANEL_ID"));
		Intent badge = lastBroadcast("android.intent.action.BADGE_COUNT_UPDATE");
		// badgeCnt "3" becomes the int badge_count 3, with the login activity as the badge's
		// class.
		assertEquals(3, badge.getIntExtra("badge_count", 0));
		assertEquals(NewjkLoginActivity.class.getName(), badge.getStringExtra("badge_count_class_name"));
		// Screens that are open learn of the push through this broadcast.
		assertEquals(PUSHED_URL, lastBroadcast("PushReceivedInActivity").getStringExtra("pushedUrl"));
		// a second push beside it keeps its own page, and the first keeps its own
		receiveFcm(message("type", "1", "key", "9", "title", "설문", "message", "설문에 참여하세요.", "nextUrl", OTHER_URL));
		// Notification 9 carries its own NEXT_URL, so the second push did not overwrite the first.
		assertEquals(OTHER_URL, shadowOf(notifications().getNotification(9).contentIntent).getSavedIntent().getStringExtra("NEXT_URL"));

		// the tap: the app is not running, so the login screen logs in with the saved account first
		Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
		Activity login = Robolectric.buildActivity(NewjkLoginActivity.class, tap).setup().get();
		// The login screen first logs in with the saved account, then starts home.
		idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
		Intent homeIntent = shadowOf(login).getNextStartedActivity();
		assertEquals(NewjkHomeActivity.class.getName(), homeIntent.getComponent().getClassName());

		Activity home = Robolectric.buildActivity(NewjkHomeActivity.class, homeIntent).setup().get();
		// Home forwards at once to the tab named by the push, here the classroom.
		Intent tab = shadowOf(home).getNextStartedActivity();
		assertEquals(ClassroomActivity.class.getName(), tab.getComponent().getClassName());
		ClassroomActivity classroom = Robolectric.buildActivity(ClassroomActivity.class, tab).setup().get();
		WebView page = classroom.findViewById(R.id.main_webView);
		// Robolectric's WebView loads nothing, so the test reports the first page as finished; the
		// classroom then loads the pushed URL.
		shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
		assertEquals(PUSHED_URL, shadowOf(page).getLastLoadedUrl());
		// The classroom's tab control must have tab 405 selected after the push.
		assertEquals(405, classroom.m_TabControl.getSelectTab());
	}

	@Test
	public void pushOnAnOpenScreenAsksAndOpensThePushedPage() throws Exception {
		NewjkHomeActivity home = Robolectric.buildActivity(NewjkHomeActivity.class).setup().get();
		// the screen hears the app's own push broadcast, and no other app's
		int heard = 0;
		for (ShadowApplication.Wrapper receiver : shadowOf(app).getRegisteredReceivers()) {
			// Receivers for other actions are skipped; the one for the push broadcast must not be
			// exported, so no other app reaches it.
			if (!receiver.intentFilter.hasAction("PushReceivedInActivity")) continue;
			assertEquals(Context.RECEIVER_NOT_EXPORTED, receiver.flags & Context.RECEIVER_NOT_EXPORTED);
			heard++;
		}
		// Exactly one such receiver, the open home screen's.
		assertEquals(1, heard);

		receiveFcm(message("type", "1", "key", "7", "tabIndex", "1", "title", "새 강의", "message", "오늘 열린 강의를 확인하세요.", "nextUrl", PUSHED_URL));
		ShadowLooper.idleMainLooper();
		// On an open screen the push asks first, in an alert titled with the push title.
		AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("새 강의", shadowOf(asked).getTitle().toString());
		asked.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// Confirming loads the pushed page in the screen that is already open.
		assertEquals(PUSHED_URL, shadowOf(home.m_WebView).getLastLoadedUrl());
	}

	@Test
	public void pushReceiptIsQueuedAndReportedEvenWithPushOff() throws Exception {
		// With push turned off no notification is shown, yet the receipt is still queued and
		// reported.
		new AppPreference(app).setAllowPush(false);

		receiveFcm(message("type", "1", "key", "8", "title", "공지", "message", "새 공지", "userSeq", "1234"));

		assertTrue(notifications().getAllNotifications().isEmpty());
		// Both conditions together mean the record reached the server and the queued row was
		// deleted.
		idleUntil(() -> appEventRecord() != null && queued().isEmpty());
		JsonObject event = appEventRecord();
		assertEquals("recv", event.get("eventType").getAsString());
		assertEquals("1234", event.get("userSeq").getAsString());
		// The server receives exactly this result text.
		assertEquals("loginYn_N,pushType_0", event.get("result").getAsString());
	}

	@Test
	public void badgeCountThatIsNoNumberLeavesBothServicesStanding() throws Exception {
		receiveFcm(message("type", "1", "key", "3", "message", "새 공지", "badgeCnt", "N"));
		// badgeCnt "N" is not a number, so badge_count falls to 0 and the service keeps running.
		assertEquals(0, lastBroadcast("android.intent.action.BADGE_COUNT_UPDATE").getIntExtra("badge_count", -1));

		// 3000000000 is larger than the int maximum 2147483647, so it cannot be read as an int;
		// the legacy service still sends its badge broadcast, for two in all.
		Intent gcm = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtras(message("type", "1", "key", "4", "message", "새 공지", "badgeCnt", "3000000000"));
		Robolectric.buildService(GCMLibIntentService.class, gcm).create().startCommand(0, 1);
		assertEquals(2, shadowOf(app).getBroadcastIntents().stream().filter(i -> "android.intent.action.BADGE_COUNT_UPDATE".equals(i.getAction())).count());
	}

	@Test
	public void receiptTheServerCouldNotTakeWaitsForTheNextUpload() throws Exception {
		String base = server.baseUrl();
		server.stop();
		server = null;
		// The app still aims at the old address, where nothing answers, so the upload fails.
		System.setProperty("fensaza.server", base);

		receiveFcm(message("type", "1", "title", "공지", "message", "새 공지", "userSeq", "1234"));
		// After the failed send, the queued row's max_count reads 9 and the row stays in the
		// queue.
		idleUntil(() -> queued().get(0).max_count == 9);

		server = LmsServer.start();
		// A manual upload drains the queue once the server is back.
		AppEventUploader.get(app).upload();
		idleUntil(() -> queued().isEmpty());
		// This receipt's result text differs from the push-off case above in its pushType part.
		assertEquals("loginYn_N,pushType_1", appEventRecord().get("result").getAsString());
	}

	@Test
	public void newTokenIsRegisteredWithThePushServer() throws Exception {
		LoginPreference pref = new LoginPreference(app);
		pref.setLoginInfo("hong01", 25059, "hong!2345", true, true);

		// onNewToken alone sends the registration; the test only waits for it.
		Robolectric.buildService(FCMessagingService.class).create().get().onNewToken("fcm-token-1");

		idleUntil(() -> server.company.has("push_tokens"));
		// The server stores tokens by the device's GUID, with the saved user id and company number
		// beside each.
		JsonObject entry = server.company.getAsJsonObject("push_tokens").getAsJsonObject(pref.getDeviceGuid());
		assertEquals("fcm-token-1", entry.get("token").getAsString());
		assertEquals("hong01", entry.get("userId").getAsString());
		assertEquals("25059", entry.get("companySeq").getAsString());
		assertEquals("YOUR_APP_SERVER_APP_ID", entry.get("appId").getAsString());
	}

	@Test
	public void gcmMessageShowsTheNotificationThroughTheLegacyService() throws Exception {
		Intent received = new Intent("com.google.android.c2dm.intent.RECEIVE");
		received.putExtras(message("from", "1234567890", "type", "1", "key", "5", "tabIndex", "1",
				"message", "복습할 차시가 있습니다.", "nextUrl", PUSHED_URL, "badgeCnt", "2"));

		// startCommand hands the received intent to the legacy service.
		Robolectric.buildService(GCMLibIntentService.class, received).create().startCommand(0, 1);
		Intent second = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtras(message("type", "1", "key", "6", "message", "설문", "nextUrl", OTHER_URL));
		Robolectric.buildService(GCMLibIntentService.class, second).create().startCommand(0, 2);
		// Notification 6 carries its own NEXT_URL, so the first message's URL survives beside it.
		assertEquals(OTHER_URL, shadowOf(notifications().getNotification(6).contentIntent).getSavedIntent().getStringExtra("NEXT_URL"));

		Notification shown = notifications().getNotification(5);
		// The message has no title, so the notification shows this title instead.
		assertEquals("SMART 연수원", shown.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("복습할 차시가 있습니다.", shown.extras.getString(Notification.EXTRA_BIG_TEXT));
		Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
		assertEquals(NewjkLoginActivity.class.getName(), tap.getComponent().getClassName());
		assertEquals(1, tap.getIntExtra("TAB_INDEX", 0));
		assertEquals(PUSHED_URL, tap.getStringExtra("NEXT_URL"));
		// The tap intent carries tab and URL extras but no UNIQUE_SEQ.
		assertFalse(tap.hasExtra("UNIQUE_SEQ"));
		assertEquals(NewjkLoginActivity.class.getName(), lastBroadcast("android.intent.action.BADGE_COUNT_UPDATE").getStringExtra("badge_count_class_name"));

		// type "2" with key "5" removes notification 5 instead of showing a new one.
		Intent cancel = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtras(message("type", "2", "key", "5"));
		Robolectric.buildService(GCMLibIntentService.class, cancel).create().startCommand(0, 3);
		assertNull(notifications().getNotification(5));
	}
}
