/*
 * Robolectric tests that drive the company-number screen, the company-change screen, SSO links,
 * fingerprint login and crash-report user data, each against a local LmsServer that setUp starts
 * fresh. Company 30120 is registered in CompanyRoutes.COMPANIES, so a lookup of that number
 * succeeds and any other number fails. Tests launch screens through LoginJobsTest.launchApp or
 * Robolectric builders and poll with idleUntil, because lookups and logins finish off the main
 * thread. They then check what the app stored through LoginPreference and AppMain.CompanyInfo.
 */
package kr.co.CysaZo;

import static kr.co.CysaZo.LoginJobsTest.idleUntil;
import static kr.co.CysaZo.LoginJobsTest.launchApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.net.Uri;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.crashlytics.internal.metadata.UserMetadata;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import kr.co.CysaZo.Common.AppMain;
import kr.co.CysaZo.Company.Company;
import kr.co.CysaZo.Fragment.InputSeqXmlFragment;
import kr.co.CysaZo.Fragment.LoginHtmlFragment;
import kr.co.CysaZo.Fragment.LoginScreenType;
import kr.co.CysaZo.Lib.FingerprintDialog;
import kr.co.fensaza.MobileLearningCenterForNewjk.NewjkHomeActivity;
import kr.co.fensaza.MobileLearningCenterForNewjk.NewjkLoginActivity;
import kr.co.fensaza.mlccustom.pref.LoginPreference;
import standin.CompanyRoutes;
import standin.LmsServer;

/**
 * The company number and the other ways in: the XML login screen's company number, changing the
 * company, SSO links from the web, fingerprint login and the crash reporting set at login.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDataDirectory.class)
public class CompanyAndLoginPathsTest {
    private LmsServer server;
    /**
     * Reads the same stored login data the app writes, so assertions see what the screens saved.
     */
    private LoginPreference preference;

    @Before
    public void setUp() throws Exception {
        server = LmsServer.start();
        preference = new LoginPreference(RuntimeEnvironment.getApplication());
        // A second company, next to whatever LmsServer already knows, that the lookup tests use by
        // number 30120.
        JsonObject other = new JsonObject();
        other.addProperty("CompanyName", "한빛 물산");
        other.addProperty("BgColor", "#2255AA");
        other.addProperty("versionGubun", 9);
        // COMPANIES is reached through the class, so it is static and the entry outlives the test;
        // put replaces the earlier entry, so repeating it in each setUp does no harm.
        CompanyRoutes.COMPANIES.put(30120, other);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Starts the app with the XML login screen and waits for the company number screen. */
    private InputSeqXmlFragment companyNumberScreen() throws Exception {
        // Must be set before launchApp, because the login activity picks its fragment while it
        // starts.
        AppMain.CompanyInfo.AppLoginScreenType = LoginScreenType.XML_LAYOUT;
        LoginActivity login = (LoginActivity) launchApp(null);
        // A non-null rootView means the fragment's view exists, so the input field and button the
        // tests touch next can be used.
        idleUntil(() -> login.loginFragment instanceof InputSeqXmlFragment && ((InputSeqXmlFragment) login.loginFragment).rootView != null);
        return (InputSeqXmlFragment) login.loginFragment;
    }

    private static String alertMessage() {
        // Only the most recent alert is checked, so a test dismisses an older alert before it
        // waits for a newer one.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Null for no alert or a dismissed one, so polling with equals never fails on null, and
        // assertNull proves no alert is up; String.valueOf turns a null message into the text
        // "null".
        return dialog == null || !dialog.isShowing() ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    @Test
    public void knownCompanyNumberMovesOnToTheLoginForm() throws Exception {
        InputSeqXmlFragment screen = companyNumberScreen();

        // Typing a number enables the button; the next test shows it starts disabled while the
        // field is empty.
        screen.inputSeqField.setText("30120");
        assertTrue(screen.submitButton.isEnabled());
        screen.submitButton.performClick();
        // The lookup answers asynchronously, so the test waits for the swap to the HTML login
        // fragment.
        idleUntil(() -> screen.loginActivity.loginFragment instanceof LoginHtmlFragment);

        assertEquals(30120, preference.getCompanySeq());
        assertEquals(server.baseUrl(), preference.getDomainInfo());
        // The logo URL is built from the domain and the number: baseUrl + "/Company/Logo/" + 30120
        // + ".png".
        assertEquals(server.baseUrl() + "/Company/Logo/30120.png", preference.getGateLogoUrl());
        assertFalse(AppMain.CompanyInfo.isUseTabbar());
        assertNull(alertMessage());
    }

    @Test
    public void emptyOrUnknownCompanyNumberIsRefused() throws Exception {
        InputSeqXmlFragment screen = companyNumberScreen();
        // The empty case is refused before any click, because the button stays disabled.
        assertFalse(screen.submitButton.isEnabled());

        // 77777 is not in COMPANIES, so the lookup fails and the alert with MSG_WRONG_COMPANY_SEQ
        // appears.
        screen.inputSeqField.setText("77777");
        screen.submitButton.performClick();
        idleUntil(() -> LoginActivity.MSG_WRONG_COMPANY_SEQ.equals(alertMessage()));

        assertTrue(screen.loginActivity.loginFragment instanceof InputSeqXmlFragment);
        // Nothing is stored on a failed lookup, so the number stays at 0.
        assertEquals(0, preference.getCompanySeq());
    }

    @Test
    public void companyLookupWithoutAnAnswerEndsTheWaitOnBothScreens() throws Exception {
        InputSeqXmlFragment screen = companyNumberScreen();
        // Both screens are built while the server still runs, so only the lookups below meet no
        // server.
        ChangeCompanyInfo change = Robolectric.buildActivity(ChangeCompanyInfo.class).setup().get();
        String base = server.baseUrl();
        server.stop();
        // The app keeps aiming at the old address through this property, but nothing answers there
        // now.
        System.setProperty("fensaza.server", base);

        screen.inputSeqField.setText("30120");
        screen.submitButton.performClick();
        idleUntil(() -> LoginActivity.MSG_WRONG_COMPANY_SEQ.equals(alertMessage()));
        // Dismissing the first alert makes alertMessage return null again, so the next wait cannot
        // pass on the old alert.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        change.seqInput.setText("30120");
        change.seqButton.performClick();
        idleUntil(() -> LoginActivity.MSG_WRONG_COMPANY_SEQ.equals(alertMessage()));

        // A refused lookup must also close its progress dialog, on both screens.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
        assertEquals(0, preference.getCompanySeq());
    }

    @Test
    public void changingTheCompanyStartsOverAtLogin() throws Exception {
        preference.setLoginInfo("hong01", 25059, "hong!2345", true, true);
        // The old company's logo, which the change screen shows before the test waits on it below.
        preference.setGateLogoUrl(server.baseUrl() + "/Company/Logo/25059.png");
        Activity home = Robolectric.buildActivity(NewjkHomeActivity.class).setup().get();
        // setStartActivity records the intent that home starts, and the next line takes it from
        // home, so the change screen opens with what the app itself builds.
        AppMain.CompanyInfo.setStartActivity(home, Company.eACTIVITY_CHANGE_COMPANYINFO, "", false, 0);
        ChangeCompanyInfo change = Robolectric.buildActivity(ChangeCompanyInfo.class, shadowOf(home).getNextStartedActivity()).setup().get();
        idleUntil(() -> change.logoImage.getDrawable() != null);

        change.seqInput.setText("30120");
        change.seqButton.performClick();
        idleUntil(() -> "기업정보 변경이 완료되었습니다.".equals(alertMessage()));
        // The restart happens only after the user confirms the completion alert, and idling runs
        // the work it posts.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        Intent next = shadowOf(change).getNextStartedActivity();
        assertEquals(NewjkLoginActivity.class.getName(), next.getComponent().getClassName());
        // CLEAR_TOP drops the old company's screens above the login screen.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(change.isFinishing());
        assertEquals(30120, preference.getCompanySeq());
        // The saved user id, auto-login and login state are all reset, so the new company starts
        // with no account.
        assertEquals("", preference.getUserId());
        assertFalse(preference.isAutoLogin());
        assertFalse(AppMain.CompanyInfo.isLogin());
    }

    /** Opens the link as a browser does (the manifest picks the SSO screen), then the login screen it hands on to; returns the screen after login. */
    private Intent ssoLanding(Class<? extends Activity> ssoScreen, String link) throws Exception {
        // The BROWSABLE category makes the resolution match the manifest's browsable filter, the
        // way a link tapped in a browser does.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        assertEquals(ssoScreen.getName(), RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0).activityInfo.name);
        Activity sso = Robolectric.buildActivity(ssoScreen, view).setup().get();
        // The SSO screen finishes once it has handed the link on to the login screen.
        idleUntil(sso::isFinishing);
        Intent toLogin = shadowOf(sso).getNextStartedActivity();
        assertEquals(NewjkLoginActivity.class.getName(), toLogin.getComponent().getClassName());
        Activity login = Robolectric.buildActivity(NewjkLoginActivity.class, toLogin).setup().get();
        // peek leaves the intent in place, so getNextStartedActivity below still returns it.
        idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertTrue(AppMain.CompanyInfo.isLogin());
        return shadowOf(login).getNextStartedActivity();
    }

    @Test
    public void ssoLinkWithACourseLandsLoggedInInTheClassroom() throws Exception {
        // A saved login that matches the link's company 25059 and user id, so the login screen can
        // log in.
        preference.setLoginInfo("hong01", 25059, "hong!2345", true, true);

        Intent next = ssoLanding(SSOWebToAppActivity.class,
                "newjk://sso?cSeq=25059&userId=hong01&processCd=P100&processYear=2024&processTerm=3");

        assertEquals(ClassroomActivity.class.getName(), next.getComponent().getClassName());
        ClassroomActivity classroom = Robolectric.buildActivity(ClassroomActivity.class, next).setup().get();
        // The classroom URL takes the course parameters from the link first and appends cSeq and
        // userId after them.
        assertEquals(server.baseUrl() + "/SSO/StudyGate.aspx?processCd=P100&processYear=2024&processTerm=3&cSeq=25059&userId=hong01",
                shadowOf(classroom.m_WebView).getLastLoadedUrl());
    }

    @Test
    public void ssoLinkOfCompanyAndUserLandsLoggedInAtHome() throws Exception {
        preference.setLoginInfo("hong01", 25059, "hong!2345", true, true);

        // The custom scheme carries the company number and user id as one comma-separated pair
        // with no query.
        Intent next = ssoLanding(SSOCustomWebToAppActivity.class, "newjkcustom://25059,hong01");

        assertEquals(NewjkHomeActivity.class.getName(), next.getComponent().getClassName());
        // After the SSO login the stored domain is the server's address.
        assertEquals(server.baseUrl(), preference.getDomainInfo());
    }

    private static ShadowFingerprintManager sensor() {
        // The Robolectric shadow lets tests set the hardware state and fire an authentication
        // result.
        return Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class));
    }

    /** The launcher of a user who saved the login with fingerprint login on; returns the fingerprint dialog. */
    private FingerprintDialog fingerprintLogin() throws Exception {
        ShadowFingerprintManager sensor = sensor();
        // Hardware, one enrolled print, a saved login and the biometric setting are all set before
        // launchApp, so the launcher finds them when it starts.
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        preference.setLoginInfo("hong01", 25059, "hong!2345", false, true);
        preference.setUseBiometric(true);
        launchApp(null);
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof FingerprintDialog);
        return (FingerprintDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void acceptedFingerprintLogsIn() throws Exception {
        FingerprintDialog dialog = fingerprintLogin();

        // Completes the authentication that the dialog started on the shadow.
        sensor().authenticationSucceeds();
        idleUntil(() -> AppMain.CompanyInfo.isLogin());

        assertFalse(dialog.isShowing());
        assertEquals("hong01", preference.getUserId());
    }

    @Test
    public void cancelledFingerprintStaysOnTheLoginPage() throws Exception {
        FingerprintDialog dialog = fingerprintLogin();

        dialog.findViewById(R.id.dialog_cancel).performClick();

        assertFalse(dialog.isShowing());
        // isSelfCancel tells a cancel from the app apart from one the system reported.
        assertTrue(dialog.fingerPrint.isSelfCancel());
        try {
            // On this shadow, authenticationSucceeds throws IllegalStateException when no
            // authentication is waiting, so the throw proves the cancel stopped the sensor.
            sensor().authenticationSucceeds();
            throw new AssertionError("the sensor still listens");
        } catch (IllegalStateException expected) {
            // no authentication is pending any more
        }
        assertFalse(AppMain.CompanyInfo.isLogin());
        // Cancelling shows no toast; the screen simply stays at login.
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void crashReportsCarryTheUserIdFromLogin() throws Exception {
        // Turned off first, so the assertion after login proves that logging in turns collection
        // back on.
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(false);
        launchApp(null);
        // The LoginJobsTest helper sends "dologin" from the page with that user's id and password.
        assertTrue(LoginJobsTest.pageSends("dologin", LoginJobsTest.login("kim02", "kim!2345")));
        idleUntil(() -> AppMain.CompanyInfo.isLogin());

        assertTrue(FirebaseCrashlytics.getInstance().isCrashlyticsCollectionEnabled());
        // Reflection walks core, then controller, then userMetadata to reach the user id the app
        // set.
        Object controller = field(field(FirebaseCrashlytics.getInstance(), "core"), "controller");
        UserMetadata user = (UserMetadata) field(controller, "userMetadata");
        // The user id is recorded asynchronously, so it is polled rather than read once.
        idleUntil(() -> "kim02".equals(user.getUserId()));
    }

    /** A field of the crashlytics instance's insides, where it keeps what the app set. */
    private static Object field(Object o, String name) throws Exception {
        // getDeclaredField looks only at the object's own runtime class, not its superclasses, so
        // each name must be declared exactly there.
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        // Opens private fields to reflection.
        f.setAccessible(true);
        return f.get(o);
    }
}
