/*
 * Robolectric tests of the home and config screens' tab bars and of the back key on home, each
 * against a local LmsServer started in setUp. They build activities directly, press tabs or send
 * back key events, then read the intent the screen started, its finishing state and any toast.
 * tearDown stops the server and clears the fensaza.server property, so an address set by one test
 * does not reach the next.
 */
package kr.co.CysaZo.Control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import kr.co.CysaZo.ClassroomActivity;
import kr.co.CysaZo.Common.AppMain;
import kr.co.CysaZo.ConfigActivity;
import kr.co.CysaZo.HomeActivity;
import kr.co.CysaZo.R;
import kr.co.fensaza.MobileLearningCenterForNewjk.NewjkHomeActivity;
import kr.co.fensaza.MobileLearningCenterForNewjk.NewjkLoginActivity;
import standin.LmsServer;

/** Home with NewjkTabControl's tabs, Company.onChangeTab and the two-press exit. */
@RunWith(RobolectricTestRunner.class)
public class TabControlTest {
    private LmsServer server;

    @Before
    public void setUp() throws Exception {
        server = LmsServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("fensaza.server");
    }

    private static LinearLayout tabBar(Activity activity, int id) {
        return (LinearLayout) activity.findViewById(id);
    }

    private static String tabTitle(ViewGroup tab) {
        // A tab's title is its last child view, a TextView; the children before it are skipped.
        return ((TextView) tab.getChildAt(tab.getChildCount() - 1)).getText().toString();
    }

    private static void pressBack(Activity activity) {
        // Both down and up are sent so the activity's key handling sees a whole press.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void homeLoadsHomePageWithFourTabsAndOpensClassroomTab() {
        NewjkHomeActivity home = Robolectric.buildActivity(NewjkHomeActivity.class).setup().get();

        String url = shadowOf(home.m_WebView).getLastLoadedUrl();
        // The loaded URL must match getUrl(home, 10) exactly and point at home.htm with a domain
        // parameter.
        assertEquals(AppMain.CompanyInfo.getUrl(home, 10), url);
        assertTrue(url, url.contains("/html/home.htm?domain="));
        assertEquals(401, home.m_TabControl.getSelectTab());
        // The tab control and the URL action must agree on tab 401.
        assertEquals(401, home.m_UrlAction.getTabId());

        LinearLayout bar = tabBar(home, R.id.main_tabMenu);
        String[] titles = {"홈", "나의강의실", "다운로드", "설정"};
        // Four tabs in order: home, classroom, download and settings.
        assertEquals(titles.length, bar.getChildCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], tabTitle((ViewGroup) bar.getChildAt(i)));
        }
        assertTrue(bar.getChildAt(0).isSelected());

        // Clicking the second tab starts ClassroomActivity with REORDER_TO_FRONT, so an existing
        // classroom screen is reused and home stays open.
        bar.getChildAt(1).performClick();

        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(ClassroomActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
        assertFalse(home.isFinishing());
    }

    @Test
    public void homeTabOnConfigScreenOpensHomeAndClosesConfig() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConfigActivity.class);
        // SHOW_TAB set to "Y" makes the config screen show its tab bar, with tab 422 selected.
        intent.putExtra("SHOW_TAB", "Y");
        ConfigActivity config = Robolectric.buildActivity(ConfigActivity.class, intent).setup().get();

        assertEquals(422, config.m_TabControl.getSelectTab());
        tabBar(config, R.id.more_ll_config_tab).getChildAt(0).performClick();

        Intent next = shadowOf(config).getNextStartedActivity();
        assertEquals(NewjkHomeActivity.class.getName(), next.getComponent().getClassName());
        // Leaving settings for home finishes the config screen.
        assertTrue(config.isFinishing());
    }

    @Test
    public void secondBackWithinThreeSecondsExitsThroughLogin() {
        NewjkHomeActivity home = Robolectric.buildActivity(NewjkHomeActivity.class).setup().get();

        pressBack(home);
        // The first press only shows the exit toast and starts nothing.
        assertEquals(home.getString(R.string.app_msg_exit), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());
        assertFalse(home.isFinishing());

        pressBack(home);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(NewjkLoginActivity.class.getName(), next.getComponent().getClassName());
        // The second press starts login with KILL_APP and CLEAR_TOP and finishes home.
        assertTrue(next.getBooleanExtra("KILL_APP", false));
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(home.isFinishing());
    }

    @Test
    public void backBeforeTheHomePageHasLoadedOpensTheHomePage() {
        // Created and started but never resumed, so no page is loaded yet and the URL is still
        // null.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).create().start().get();
        assertNull(home.m_WebView.getUrl());

        pressBack(home);

        // With no page loaded, back loads the default host plus "/home" instead of leaving the
        // app.
        assertEquals(AppMain.CompanyInfo.getDefaultHostUrl(home) + "/home", shadowOf(home.m_WebView).getLastLoadedUrl());
        assertFalse(home.isFinishing());
    }

    @Test
    public void backAfterThreeSecondsOnlyWarnsAgain() {
        NewjkHomeActivity home = Robolectric.buildActivity(NewjkHomeActivity.class).setup().get();
        // The last press is set 3500 ms back, past the three-second window, so this press counts
        // as a first press and only warns.
        home.lastBackPressTime = System.currentTimeMillis() - 3500;

        pressBack(home);

        assertNull(shadowOf(home).getNextStartedActivity());
        assertFalse(home.isFinishing());
        // Exactly one toast, the warning, and no exit.
        assertEquals(1, ShadowToast.shownToastCount());
    }
}
