/*
 * Robolectric tests of two background paths, each run with a login saved and the login flag set.
 * Saving weekday checks on the schedule screen sets one AlarmManager alarm per checked day, and
 * firing an alarm posts a notification that opens the login screen and vibrates the device. A
 * broadcast carrying a callback name makes the home web view reload, and the next finished page
 * load runs that callback as a javascript: URL. tearDown stops LmsServer and clears the callback
 * name on PlayAfterAction.CALLBACK, so a name set here does not carry into another test.
 */
package kr.co.CysaZo.Common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Vibrator;
import android.webkit.WebView;

import fensaza.library.PlayAfterAction;
import fensaza.library.SyncUtility;

import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import kr.co.CysaZo.LoginActivity;
import kr.co.CysaZo.R;
import kr.co.CysaZo.ScheduleActivity;
import kr.co.fensaza.MobileLearningCenterForNewjk.NewjkHomeActivity;
import kr.co.fensaza.mlccustom.pref.LoginPreference;
import standin.LmsServer;

/**
 * Study alarms from the schedule screen (FensazaAlarmManager, FensazaReceiver) and the page
 * callback a finished progress sync queues (SyncedReceiver).
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmAndSyncTest {
	private LmsServer server;
	private Application app;

	@Before
	public void setUp() throws Exception {
		server = LmsServer.start();
		app = RuntimeEnvironment.getApplication();
		// The saved login and the AppMain.CompanyInfo login flag make the screens built below
		// behave as they do for a logged-in user.
		new LoginPreference(app).setLoginInfo("hong01", 25059, "hong!2345", true, true);
		AppMain.CompanyInfo.setLoginBoolean(true);
	}

	@After
	public void tearDown() {
		server.stop();
		PlayAfterAction.CALLBACK.setCallbackName(null);
	}

	@Test
	public void studyAlarmIsSetCancelledAndFiredFromTheScheduleScreen() {
		// setup() runs create, start and resume, so the day checkboxes exist before they are
		// ticked.
		ScheduleActivity schedule = Robolectric.buildActivity(ScheduleActivity.class).setup().get();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Application.ALARM_SERVICE));
		// Two days are checked, so the first save must leave exactly two alarms.
		schedule.dayChecks[0].setChecked(true);
		schedule.dayChecks[4].setChecked(true);
		schedule.saveSchedule();
		assertEquals(2, alarms.getScheduledAlarms().size());

		// The second save runs after a day is unchecked and must cancel that day's alarm rather
		// than add to the list, leaving one.
		schedule.dayChecks[4].setChecked(false);
		schedule.saveSchedule();
		List<ShadowAlarmManager.ScheduledAlarm> left = alarms.getScheduledAlarms();
		assertEquals(1, left.size());
		// The trigger time is read back as a Calendar in the default time zone, which shows that
		// checkbox index 0 is scheduled for a Monday.
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(left.get(0).getTriggerAtMs());
		assertEquals(Calendar.MONDAY, at.get(Calendar.DAY_OF_WEEK));

		// fireAlarm delivers the alarm's PendingIntent, and idling the main looper lets the
		// receiver run before the notification is read.
		alarms.fireAlarm(left.get(0));
		ShadowLooper.idleMainLooper();

		// The notification is looked up by id 1000, so the receiver must post under that id.
		Notification shown = shadowOf((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE)).getNotification(1000);
		assertEquals(app.getString(R.string.schedule_push_title), shown.extras.getString(Notification.EXTRA_TITLE));
		assertEquals(app.getString(R.string.schedule_push_text), shown.extras.getString(Notification.EXTRA_TEXT));
		// getSavedIntent returns the intent wrapped in the notification's PendingIntent, which is
		// what a tap would start.
		Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
		assertEquals(LoginActivity.class.getName(), tap.getComponent().getClassName());
		// The activity is started from outside an activity, and Android requires
		// FLAG_ACTIVITY_NEW_TASK for that.
		assertTrue((tap.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		assertEquals(2000, shadowOf((Vibrator) app.getSystemService(Application.VIBRATOR_SERVICE)).getMilliseconds());
	}

	@Test
	public void syncWithACallbackNameCallsThePageAfterTheReload() {
		NewjkHomeActivity home = Robolectric.buildActivity(NewjkHomeActivity.class).setup().get();
		WebView page = home.findViewById(R.id.main_webView);
		// Robolectric's web view loads nothing on its own, so the first page load is finished by
		// hand before the broadcast arrives.
		shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());

		app.sendBroadcast(new Intent(SyncUtility.ACTION_IMAGINE_COMPLETED).putExtra("callback_name", "onProgressSynced"));
		ShadowLooper.idleMainLooper();
		// The broadcast itself only reloads the page and does not run the callback yet.
		assertEquals(1, shadowOf(page).getReloadInvocations());

		// The callback runs only on the page load that follows the reload, wrapped as
		// if(name()){name();}.
		shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
		assertEquals("javascript:if(onProgressSynced()){onProgressSynced();}", shadowOf(page).getLastLoadedUrl());
		// Once the callback has run, the pending after-action returns to NONE, so later page loads
		// do not call it again.
		assertEquals(PlayAfterAction.NONE, home.m_UrlAction.getPlayAfterAction());
	}
}
