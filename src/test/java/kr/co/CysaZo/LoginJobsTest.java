/*
 * Drives the app's launch and login through Robolectric, with an LmsServer started again for each
 * test. Each test launches the manifest's launcher activity through launchApp and waits with
 * idleUntil until the login fragment's static web view has loaded a page. It then acts as that
 * page would, handing a scriptbridge message to the web view client through pageSends. Results are
 * read back from the URL the app loads into the page (the success or error callback), the next
 * activity started, CompanyInfo's static login state and the saved LoginPreference. The other
 * screen tests reuse idleUntil.
 */
package kr.co.CysaZo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import com.google.gson.JsonObject;

import fensaza.custom.CompanyCustomAction;

import java.io.File;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import kr.co.CysaZo.Common.AppMain;
import kr.co.CysaZo.Fragment.LoginHtmlFragment;
import kr.co.CysaZo.hybridBridge.util.FileUtil;
import kr.co.fensaza.MobileLearningCenterForNewjk.NewjkHomeActivity;
import kr.co.fensaza.MobileLearningCenterForNewjk.NewjkLoginActivity;
import kr.co.fensaza.mlccustom.pref.LoginPreference;
import standin.LmsServer;

/**
 * The start and login jobs: the launcher shows the login page of the downloaded html bundle, and the
 * page's dologin command logs in against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDataDirectory.class)
public class LoginJobsTest {
    /**
     * A new server per test, so users one test adds to server.users are gone in the next.
     */
    private LmsServer server;

    @Before
    public void setUp() throws Exception {
        server = LmsServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
        // The login stores the company's max rates in a static map on CompanyCustomAction;
        // emptying it keeps one test's rates out of the next, where getMaxRate is asserted.
        CompanyCustomAction.setMaxRate(new HashMap<String, Float>());
    }

    /** Runs the main looper until done (10 s at most). */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // idleMainLooper runs only work already posted, so the 10 ms sleep between idles gives the
        // network threads time to answer and post their results; 1000 rounds of 10 ms make the 10
        // s limit.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        // One last idle runs whatever was posted after the final check, then a condition still
        // false fails the test instead of letting it go on.
        ShadowLooper.idleMainLooper();
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Starts the launcher activity of the manifest with the given extras, as the home screen does. */
    static Activity launchApp(Intent extras) {
        Application app = RuntimeEnvironment.getApplication();
        // The launcher is resolved from the manifest rather than named, and the assert fails the
        // test if the manifest's launcher is no longer NewjkLoginActivity.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(NewjkLoginActivity.class.getName(), launcher.getComponent().getClassName());
        // With null the launch carries no extras; the push tests pass their notification extras
        // here.
        if (extras != null) launcher.putExtras(extras);
        // the fragment keeps its page in a static: forget the one an earlier launch left, so waits see this launch's page
        LoginHtmlFragment.webView = null;
        // setup() takes the activity through create, start and resume before it is returned.
        return Robolectric.buildActivity(NewjkLoginActivity.class, launcher).setup().get();
    }

    static String loadedUrl(WebView webView) {
        // Null until the view has been asked to load anything, which is why the waits check for
        // null first.
        return shadowOf(webView).getLastLoadedUrl();
    }

    /** Waits for the login page, then has it send the command as its script does. */
    static boolean pageSends(String command, JSONObject param) throws Exception {
        // Waits for this launch's page, since launchApp cleared the static web view before
        // starting the activity.
        idleUntil(() -> LoginHtmlFragment.webView != null && loadedUrl(LoginHtmlFragment.webView) != null);
        // The message names onLoginSuccess and onLoginError as callbacks; the app answers by
        // loading a javascript: call of one of them into the page, which is what the tests compare
        // loadedUrl with.
        JSONObject json = new JSONObject().put("type", "scriptbridge").put("command", command).put("param", param)
                .put("successCallbackName", "onLoginSuccess").put("errorCallbackName", "onLoginError");
        WebView page = LoginHtmlFragment.webView;
        return shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "app://" + URLEncoder.encode(json.toString(), "utf-8"));
    }

    static JSONObject login(String id, String pwd) throws Exception {
        // isSaveId true and isAutoLogin false are checked after a good login: the id and password
        // are saved and auto-login stays off.
        return new JSONObject().put("id", id).put("pwd", pwd).put("isSaveId", true).put("isAutoLogin", false);
    }

    @Test
    public void startShowsTheLoginPageOfTheDownloadedBundle() throws Exception {
        Activity login = launchApp(null);

        idleUntil(() -> LoginHtmlFragment.webView != null && loadedUrl(LoginHtmlFragment.webView) != null);
        String pageUrl = loadedUrl(LoginHtmlFragment.webView);
        // The page must be the path CompanyInfo builds and must lie under ShadowDataDirectory's
        // temp data folder, which shows the bundle was written there.
        assertEquals(AppMain.CompanyInfo.getHtmlLoginPath(login), pageUrl);
        File page = new File(ShadowDataDirectory.DATA, "data/" + login.getPackageName() + "/html/login.htm");
        assertTrue(pageUrl.endsWith(page.getPath()));
        // The page's own script must hold the 'dologin' command that pageSends imitates in the
        // other tests.
        assertTrue(new String(java.nio.file.Files.readAllBytes(page.toPath()), "UTF-8").contains("'dologin'"));
        // With no saved login the launcher stays open instead of moving on.
        assertFalse(login.isFinishing());

        // the bundle's error page is named only while it is there
        File errorPage = new File(page.getParentFile(), "errorhandle.html");
        assertEquals("", FileUtil.getErrorHandlePageNm(login, "newjk_0"));
        java.nio.file.Files.write(errorPage.toPath(), "<html></html>".getBytes("UTF-8"));
        assertEquals(FileUtil.getPrefixPath(login, "newjk_0") + "errorhandle.html", FileUtil.getErrorHandlePageNm(login, "newjk_0"));
        // DATA is a static folder shared by every test in the JVM, so the page is removed again;
        // the delete's result also checks it was written where expected.
        assertTrue(errorPage.delete());
    }

    @Test
    public void loginLandsOnHomeWithTheCompanyRules() throws Exception {
        // The user is registered under its id with a company_seq of NewjkLoginActivity.HTMR, which
        // the login must adopt.
        JsonObject user = new JsonObject();
        user.addProperty("id", "htmr01");
        user.addProperty("pwd", "htmr!2345");
        user.addProperty("name", "이한결");
        user.addProperty("company_seq", NewjkLoginActivity.HTMR);
        server.users.put("htmr01", user);
        Activity login = launchApp(null);

        assertTrue(pageSends("dologin", login("htmr01", "htmr!2345")));
        // The login needs a round trip to the server, so the test waits for the next activity
        // instead of idling once.
        idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);

        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(NewjkHomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(login.isFinishing());
        // The success callback gets the user id as its result.
        assertEquals("javascript:onLoginSuccess({\"result\":\"htmr01\"});", loadedUrl(LoginHtmlFragment.webView));
        assertEquals(NewjkLoginActivity.HTMR, AppMain.CompanyInfo.getSeq());
        assertTrue(AppMain.CompanyInfo.isLogin());
        // The company's rules arrive with the login: for this user's company a max rate of 1.5 is
        // stored under that key.
        assertEquals(1.5f, CompanyCustomAction.getMaxRate("HLSC54062"), 0f);
        LoginPreference preference = new LoginPreference(login);
        assertEquals("htmr01", preference.getUserId());
        assertEquals("htmr!2345", preference.getPassword());
        assertFalse(preference.isAutoLogin());

        // Starting home from the same intent shows the home page is given the server's base URL,
        // form-encoded, as its domain parameter.
        Activity home = Robolectric.buildActivity(NewjkHomeActivity.class, next).setup().get();
        WebView homePage = home.findViewById(R.id.main_webView);
        assertTrue(loadedUrl(homePage).contains("home.htm?domain=" + URLEncoder.encode(server.baseUrl(), "UTF-8")));
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        Activity login = launchApp(null);

        assertTrue(pageSends("dologin", login("hong01", "wrong")));
        // The wait keys on the error callback, since a refused login starts no activity to wait
        // for.
        idleUntil(() -> loadedUrl(LoginHtmlFragment.webView).startsWith("javascript:onLoginError"));

        // The refusal carries LoginActivity's fail message, and nothing is kept: no next screen,
        // no login state and an empty saved id.
        assertEquals("javascript:onLoginError({\"result\":\"" + LoginActivity.MSG_LOGIN_FAIL + "\"});", loadedUrl(LoginHtmlFragment.webView));
        assertNull(shadowOf(login).peekNextStartedActivity());
        assertFalse(AppMain.CompanyInfo.isLogin());
        assertEquals("", new LoginPreference(login).getUserId());
    }

    @Test
    public void emptyIdIsRefusedWithoutAsking() throws Exception {
        Activity login = launchApp(null);

        assertTrue(pageSends("dologin", login("", "hong!2345")));
        // One idle is enough: the empty id is refused before any request, so nothing has to come
        // back from the network.
        ShadowLooper.idleMainLooper();

        assertEquals(LoginActivity.MSG_EMPTY_ID, ShadowToast.getTextOfLatestToast());
        // The toast shows the message while the error callback's result is empty.
        assertEquals("javascript:onLoginError({\"result\":\"\"});", loadedUrl(LoginHtmlFragment.webView));
        assertNull(shadowOf(login).peekNextStartedActivity());
    }

    @Test
    public void savedAutoLoginGoesHomeWithThePushedPlace() throws Exception {
        // Saving the login before launch is what sends the launcher on to home by itself; no page
        // command is sent.
        new LoginPreference(RuntimeEnvironment.getApplication()).setLoginInfo("hong01", 0, "hong!2345", true, true);
        Intent push = new Intent();
        push.putExtra("DEFINE_NOTIFY", 1);
        push.putExtra("TAB_INDEX", 2);
        push.putExtra("NEXT_URL", "http://lms.example/Classroom/Online");
        push.putExtra("UNIQUE_SEQ", "4521");

        Activity login = launchApp(push);
        idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);

        Intent home = shadowOf(login).getNextStartedActivity();
        assertEquals(NewjkHomeActivity.class.getName(), home.getComponent().getClassName());
        // The push's TAB_INDEX and NEXT_URL are handed on to home, and the company seq is the one
        // the login set.
        assertEquals(2, home.getIntExtra("TAB_INDEX", 0));
        assertEquals("http://lms.example/Classroom/Online", home.getStringExtra("NEXT_URL"));
        assertEquals(25059, AppMain.CompanyInfo.getSeq());
    }

    @Test
    public void aPushHandledBeforeIsNotHandedOnAgain() throws Exception {
        new LoginPreference(RuntimeEnvironment.getApplication()).setLoginInfo("hong01", 0, "hong!2345", true, true);
        // The saved unique seq equals the push's UNIQUE_SEQ, which marks the push as already
        // handled; the previous test, with no saved seq, gets NEXT_URL handed on.
        new LoginPreference(RuntimeEnvironment.getApplication()).setUniqueSeq("4521");
        Intent push = new Intent();
        push.putExtra("DEFINE_NOTIFY", 1);
        push.putExtra("NEXT_URL", "http://lms.example/Classroom/Online");
        push.putExtra("UNIQUE_SEQ", "4521");

        Activity login = launchApp(push);
        idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);

        // Home is still started, only without the push's address.
        assertFalse(shadowOf(login).getNextStartedActivity().hasExtra("NEXT_URL"));
    }
}
