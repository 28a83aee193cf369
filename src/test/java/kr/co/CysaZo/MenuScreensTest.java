/*
 * Opens each screen of the settings menu the way MoreActivity does, through openMenu, which finds
 * a menu entry by its visible text with findText, clicks it and builds the activity the click
 * started from that intent. Each test then acts on the screen and checks what it left behind:
 * preferences, the static DomainAddress server choice, a started store intent, the URL and POST
 * body a WebView loaded, or the alarms and toast of ScheduleActivity. An LmsServer runs for each
 * test, and tearDown puts back the static state the tests change.
 */
package kr.co.CysaZo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import fensaza.SharedPreference.AppPreference;
import fensaza.SharedPreference.ConfigPreference;
import fensaza.data.enumdata.ServerDomainType;
import fensaza.domain.DomainAddress;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadow.api.Shadow;

import kr.co.CysaZo.Common.AppMain;
import kr.co.fensaza.mlccustom.pref.LoginPreference;
import standin.LmsServer;
import standin.LoginRoutes;

/**
 * The menu screens reached from the 설정 tab (MoreActivity): settings saved, the developer option
 * switching the server, the version screen, a menu web page, and the study-alarm schedule.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDataDirectory.class)
public class MenuScreensTest {
    private LmsServer server;

    @Before
    public void setUp() throws Exception {
        server = LmsServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
        LoginRoutes.STORE_VERSIONS.clear();
        // The developer option test leaves DomainAddress on STAGING; without this reset later
        // tests in the same JVM would start from STAGING instead of REAL.
        DomainAddress.setServerDomainType(ServerDomainType.REAL);
    }

    /**
     * Depth-first from the given view, the view itself first, then children in index order;
     * returns the first TextView (buttons and check boxes count, being TextViews) whose text
     * equals the string exactly, or null.
     */
    public static View findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Opens the 설정 tab as the tab bar does, taps the menu item, and starts the screen it asks for. */
    static <T extends Activity> T openMenu(String title, Class<T> screen) {
        Activity more = Robolectric.buildActivity(MoreActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MoreActivity.class)).setup().get();
        // performClick returns true only when the view has a click listener, so an entry that
        // shows but does nothing fails here; a title not found gives null and a
        // NullPointerException instead.
        assertTrue(findText(more.getWindow().getDecorView(), title).performClick());
        Intent next = shadowOf(more).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        // Building the screen from the started intent keeps any extras MoreActivity put into it.
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    @Test
    public void settingsAreSaved() {
        ConfigActivity config = openMenu("환경설정", ConfigActivity.class);
        AppPreference preference = new AppPreference(config);
        // The current values are read first, so the test accepts whatever the defaults are and
        // only expects each click to flip its value.
        boolean push = preference.isAllowPush();
        boolean movie = preference.isAllowPlayMovie();

        ((CheckBox) config.findViewById(R.id.config_cb_push_msg)).performClick();
        ((CheckBox) config.findViewById(R.id.config_cb_3g_mov)).performClick();

        // No save step: each check box writes its preference as it is clicked.
        assertEquals(!push, preference.isAllowPush());
        assertEquals(!movie, preference.isAllowPlayMovie());
    }

    @Test
    public void developerOptionSwitchesTheServer() {
        // ShowDevOption is static and set before MoreActivity builds its menu, so the developer
        // option entry is there to find.
        AppMain.CompanyInfo.ShowDevOption = true;
        DevOptionActivity devOption = openMenu("개발자 옵션", DevOptionActivity.class);

        devOption.findViewById(R.id.dev_option_staging).performClick();

        // Choosing staging is both saved in ConfigPreference and applied at once to DomainAddress,
        // and it also shows the copy-DB button.
        assertEquals(ServerDomainType.STAGING, new ConfigPreference(devOption).getServerDomainType());
        assertFalse(DomainAddress.isRealServer());
        assertEquals(View.VISIBLE, devOption.findViewById(R.id.button_copy_db).getVisibility());
    }

    @Test
    public void versionScreenOffersTheNewerVersion() throws Exception {
        String packageName = RuntimeEnvironment.getApplication().getPackageName();
        // the store's version is the one stubs/standin/seed.json holds
        VersionInfoActivity version = openMenu("버전정보", VersionInfoActivity.class);

        // The latest version arrives from the server after the screen is up, so the test waits
        // until the update button shows.
        LoginJobsTest.idleUntil(() -> version.updateButton.getVisibility() == View.VISIBLE);
        // 1.0.53 is newer than the current 1.0.52, which is why the update is offered.
        assertEquals("최신 버전 : 1.0.53", version.latestVersionText.getText().toString());
        assertNotNull(findText(version.getWindow().getDecorView(), "현재 버전 : 1.0.52"));

        version.updateButton.performClick();
        Intent market = shadowOf(version).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        // The update opens the store's details page for this app's package through an ACTION_VIEW
        // intent.
        assertEquals("market://details?id=" + packageName, market.getDataString());
    }

    @Test
    public void menuWebPageShowsItsPageUnderItsTitle() throws Exception {
        // The saved id and password are what the page request carries.
        new LoginPreference(RuntimeEnvironment.getApplication()).setLoginInfo("hong01", 25059, "hong!2345", false, true);
        UserTabWebviewActivity notice = openMenu("공지사항", UserTabWebviewActivity.class);

        WebView page = notice.findViewById(R.id.main_webView);
        // the password goes in the POST body, not in the address
        assertEquals(server.baseUrl() + "/App/ApiRoute?type=13&uid=hong01", shadowOf(page).getLastLoadedUrl());
        // The body is form-encoded: hong!2345 becomes hong%212345, the ! written as %21.
        assertEquals("pw=hong%212345", new String(((ShadowPostingWebView) Shadow.extract(page)).postData, "UTF-8"));
        assertNotNull(findText(notice.getWindow().getDecorView(), "공지사항"));
        // Besides the page, the screen shows the menu title and keeps its tab menu visible.
        assertEquals(View.VISIBLE, notice.findViewById(R.id.main_tabMenu).getVisibility());
    }

    @Test
    public void scheduleSetsAWeeklyAlarmPerChosenDay() {
        ScheduleActivity schedule = Robolectric.buildActivity(ScheduleActivity.class).setup().get();
        // Index 0 gives Monday and index 2 Wednesday, as the asserted alarm days show.
        schedule.dayChecks[0].setChecked(true);
        schedule.dayChecks[2].setChecked(true);
        schedule.timePicker.setHour(7);
        schedule.timePicker.setMinute(30);

        findText(schedule.getWindow().getDecorView(), "저장").performClick();

        ShadowAlarmManager alarms = shadowOf((AlarmManager) schedule.getSystemService(Activity.ALARM_SERVICE));
        List<Integer> days = new ArrayList<>();
        // Each alarm must be at 7:30, and its day of week is collected; two checked days must give
        // exactly two alarms.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(alarm.getTriggerAtMs());
            assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
            assertEquals(30, at.get(Calendar.MINUTE));
            // The trigger must lie ahead, so a chosen day whose 7:30 has already passed has to
            // fall in a later week.
            assertTrue(at.getTimeInMillis() > System.currentTimeMillis());
            days.add(at.get(Calendar.DAY_OF_WEEK));
        }
        assertEquals(2, days.size());
        assertTrue(days.contains(Calendar.MONDAY) && days.contains(Calendar.WEDNESDAY));
        assertEquals("학습 알림을 저장했습니다.", ShadowToast.getTextOfLatestToast());

        // A fresh ScheduleActivity shows the saved choice again: index 2 checked, index 1 left
        // off.
        ScheduleActivity reopened = Robolectric.buildActivity(ScheduleActivity.class).setup().get();
        assertTrue(reopened.dayChecks[2].isChecked());
        assertFalse(reopened.dayChecks[1].isChecked());
    }
}
