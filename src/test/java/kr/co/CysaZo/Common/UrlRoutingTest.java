package kr.co.CysaZo.Common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import fensaza.drm.download.DownloadCourseActivity;
import fensaza.player.stwplayer.FensazaStwPlayerActivity;

import java.net.URLEncoder;

import kr.co.CysaZo.Base.TabWebviewActivity;
import kr.co.CysaZo.ClassroomActivity;
import kr.co.CysaZo.Company.Company;
import kr.co.CysaZo.LabActivity;
import kr.co.CysaZo.MoreActivity;
import kr.co.CysaZo.R;
import kr.co.CysaZo.UserTabWebviewActivity;
import kr.co.CysaZo.hybridBridge.util.FileUtil;
import kr.co.fensaza.MobileLearningCenterForNewjk.NewjkHomeActivity;
import kr.co.fensaza.MobileLearningCenterForNewjk.NewjkLoginActivity;
import kr.co.fensaza.mlccustom.pref.LoginPreference;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.LmsServer;

/**
 * URL routing of the web views: each link or page command is given to the WebViewClient
 * as the URL the page would load, on the logged-in home screen (tab 401) or a menu web screen.
 */
@RunWith(RobolectricTestRunner.class)
public class UrlRoutingTest {
	private LmsServer server;
	private Application app;
	/**
	 * The controller is kept, not only the activity, so the quick-study test can pause and resume
	 * the same home screen.
	 */
	private ActivityController<NewjkHomeActivity> homeController;
	private NewjkHomeActivity home;
	private WebView web;
	/**
	 * The company's default host URL is the prefix of every in-app page address the tests build.
	 */
	private String host;

	@Before
	public void setUp() throws Exception {
		server = LmsServer.start();
		app = RuntimeEnvironment.getApplication();
		new LoginPreference(app).setLoginInfo("hong01", 25059, "hong!2345", true, true);
		AppMain.CompanyInfo.setLoginBoolean(true);
		// The home screen is built from an explicit intent with no extras, so it opens its default
		// page.
		homeController = Robolectric.buildActivity(NewjkHomeActivity.class, new Intent(app, NewjkHomeActivity.class)).setup();
		home = homeController.get();
		web = home.m_WebView;
		host = AppMain.CompanyInfo.getDefaultHostUrl(app);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Following the WebViewClient contract, true means the app took the URL itself and false means
	 * the web view loads it as a page.
	 */
	private static boolean page(WebView view, String url) {
		return shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
	}

	/**
	 * Robolectric records each loadUrl call, so javascript: calls made by the app also show up
	 * here as the last URL.
	 */
	private static String last(WebView view) {
		return shadowOf(view).getLastLoadedUrl();
	}

	/**
	 * URLEncoder gives the form encoding, where a space becomes + and non-ASCII text becomes UTF-8
	 * percent escapes.
	 */
	private static String enc(String s) throws Exception {
		return URLEncoder.encode(s, "UTF-8");
	}

	private static String bridge(String command, JSONObject param) throws Exception {
		JSONObject json = new JSONObject().put("type", "scriptbridge").put("command", command)
				.put("successCallbackName", "ok").put("errorCallbackName", "fail");
		if (param != null) json.put("param", param);
		return "app://" + enc(json.toString());
	}

	/** Builds the screen an intent of the app names. */
	private static Activity open(Intent intent) throws Exception {
		// The intent must name a component, and asSubclass makes a class that is not an Activity
		// fail here. setup() runs the full start of the screen, so its first page load has
		// happened by the time it returns.
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
	}

	/** A menu web screen on the given tab, as the more-menu opens it. */
	private UserTabWebviewActivity screen(int tab) throws Exception {
		// TAB_NUMBER is passed as a string, and the Y values ask for both header and tab bar, as
		// the more-menu sends them.
		return (UserTabWebviewActivity) open(new Intent(app, UserTabWebviewActivity.class)
				.putExtra("SHOW_HEADER", "Y").putExtra("SHOW_TAB", "Y").putExtra("TAB_NUMBER", String.valueOf(tab)));
	}

	/**
	 * The search is depth-first in child order and returns the first TextView whose text matches
	 * exactly, or null. Buttons are TextViews, so a matched label can be clicked directly.
	 */
	private static View find(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) return found;
			}
		}
		return null;
	}

	/**
	 * This consumes the next started intent and requires it to be an ACTION_VIEW. If nothing was
	 * started it fails with a null pointer.
	 */
	private Intent viewed(Activity from) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, next.getAction());
		return next;
	}

	/**
	 * A logout must start the login screen with CLEAR_TOP and clear both the auto-login setting
	 * and the login flag. Both are then set back, so the same home screen can be logged out again
	 * later in the test.
	 */
	private void assertBackToLogin(Activity from) {
		Intent login = shadowOf(from).getNextStartedActivity();
		assertEquals(NewjkLoginActivity.class.getName(), login.getComponent().getClassName());
		assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertFalse(new LoginPreference(app).isAutoLogin());
		assertFalse(AppMain.CompanyInfo.isLogin());
		new LoginPreference(app).setAutoLogin(true);
		AppMain.CompanyInfo.setLoginBoolean(true);
	}

	private String clip() {
		return home.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString();
	}

	/**
	 * The versionName from the package manager is the value the bridge's version replies must
	 * carry.
	 */
	private String version() throws Exception {
		return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
	}

	@Test
	public void noticeOnHomeOpensTheNoticeScreenOnTab426() throws Exception {
		String notice = host + "/Counsel/Notice";
		// The notice URL is not loaded in place on home. It opens a new screen with a Korean
		// header title.
		assertTrue(page(web, notice));

		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals("공지사항", next.getStringExtra("HEADER_TITLE"));
		UserTabWebviewActivity screen = (UserTabWebviewActivity) open(next);
		// The opened screen maps the notice address to tab 426 and loads the same URL it was
		// given.
		assertEquals(426, screen.m_UrlAction.getTabId());
		assertEquals(notice, last(screen.m_WebView));
	}

	@Test
	public void homeUrlGoesBackOnHomeAndSwitchesToHomeElsewhere() throws Exception {
		// With no back history, the home URL is left to the web view (false). With history, /home
		// is taken by the app and turned into one goBack with no new screen.
		shadowOf(web).setCanGoBack(false);
		assertFalse(page(web, host + "/Home/Home"));
		shadowOf(web).setCanGoBack(true);
		assertTrue(page(web, host + "/home"));
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertNull(shadowOf(home).getNextStartedActivity());

		UserTabWebviewActivity notice = screen(Company.eTAB_NOTICE);
		// On any screen other than home, the home URL starts NewjkHomeActivity with
		// REORDER_TO_FRONT, which brings the running home screen forward instead of creating
		// another.
		assertTrue(page(notice.m_WebView, host + "/Home/Home"));
		Intent next = shadowOf(notice).getNextStartedActivity();
		assertEquals(NewjkHomeActivity.class.getName(), next.getComponent().getClassName());
		assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
	}

	@Test
	public void categoryUrlStaysInTheHomePage() {
		assertFalse(page(web, host + "/Lecture/Category?categoryNo=3"));
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void backGoesBackInThePageElseClosesTheScreen() throws Exception {
		UserTabWebviewActivity screen = screen(Company.eTAB_NOTICE);
		WebView view = screen.m_WebView;
		shadowOf(view).setCanGoBack(true);
		assertTrue(page(view, "historyback://"));
		assertEquals(1, shadowOf(view).getGoBackInvocations());
		assertFalse(screen.isFinishing());

		shadowOf(view).setCanGoBack(false);
		assertTrue(page(view, "back://"));
		assertTrue(screen.isFinishing());
		assertTrue(shadowOf(view).wasClearHistoryCalled());
		assertEquals(host + "/home", last(view));
	}

	@Test
	public void backKeyBeforeAnyPageHasLoadedClosesTheScreen() throws Exception {
		// With no extras the screen loads no URL, so getUrl is null and a full back key press,
		// down then up, must close it.
		UserTabWebviewActivity modal = (UserTabWebviewActivity) open(new Intent(app, UserTabWebviewActivity.class));
		assertNull(modal.m_WebView.getUrl());
		modal.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		modal.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(modal.isFinishing());
	}

	@Test
	public void closeHandsTheReloadUrlToTheOpener() throws Exception {
		UserTabWebviewActivity modal = (UserTabWebviewActivity) open(new Intent(app, UserTabWebviewActivity.class));
		String reload = host + "/Classroom/Online?tab=2";
		assertTrue(page(modal.m_WebView, "close://?reloadUrl=" + enc(reload)));
		assertTrue(modal.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(modal).getResultCode());

		// Robolectric does not pass results between activities built separately, so the modal's
		// result is handed to home's onActivityResult directly. Home then loads the decoded
		// address.
		home.onActivityResult(Company.eREQUEST_CODE_MODAL, Activity.RESULT_OK, shadowOf(modal).getResultIntent());
		assertEquals(reload, last(web));
	}

	@Test
	public void modalOpensThePageAndClosemodalCallsTheOpenersScript() throws Exception {
		String notice = host + "/Board/Notice?no=7";
		assertTrue(page(web, "modal://?url=" + enc(notice) + "&title=" + enc("공지")));
		ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(10007, started.requestCode);
		TabWebviewActivity modal = (TabWebviewActivity) open(started.intent);
		assertEquals(notice, last(modal.m_WebView));

		assertTrue(page(modal.m_WebView, "closemodal://?function=reloadList"));
		assertTrue(modal.isFinishing());
		home.onActivityResult(started.requestCode, shadowOf(modal).getResultCode(), shadowOf(modal).getResultIntent());
		assertEquals("javascript:reloadList();", last(web));
	}

	@Test
	public void localFileModalOpensThePageOfTheHtmlBundle() throws Exception {
		// localFileUrl is appended, query included, to the prefix path FileUtil gives for newjk_0.
		assertTrue(page(web, "modal://?localFileUrl=" + enc("notice.htm?no=7")));
		TabWebviewActivity modal = (TabWebviewActivity) open(shadowOf(home).getNextStartedActivityForResult().intent);
		assertEquals(FileUtil.getPrefixPath(app, "newjk_0") + "notice.htm?no=7", last(modal.m_WebView));
	}

	@Test
	public void clipboardCopiesTheTextAsWritten() throws Exception {
		assertTrue(page(web, "clipboard://" + enc("Coupon ABC-123 수강")));
		assertEquals("Coupon ABC-123 수강", clip());
		assertEquals(app.getString(R.string.toast_copy_to_clipboard), ShadowToast.getTextOfLatestToast());

		assertTrue(page(web, "app://clipboard?setString=" + enc("https://lms.example/c/7") + "&message=" + enc("주소를 복사했습니다.")));
		assertEquals("https://lms.example/c/7", clip());
		assertEquals("주소를 복사했습니다.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void loadAndDocumentLinksKeepTheAddressAsWritten() throws Exception {
		String course = host + "/Course/View?courseCd=NJK001";
		assertTrue(page(web, "load://" + course));
		assertEquals(course, last(web));

		String photo = host + "/Upload/Guide_A.png";
		// On a viewer link, the address after url= is taken as written. The new screen receives it
		// URL-encoded in LOAD_URL, the same form screens are opened with elsewhere in these tests.
		assertTrue(page(web, host + "/Board/Viewer?seq=1&url=" + photo));
		assertEquals(enc(photo), shadowOf(home).getNextStartedActivity().getStringExtra("LOAD_URL"));
	}

	@Test
	public void telOpensTheDialer() {
		// A tel: link goes to ACTION_DIAL with the number unchanged, which opens the dialer rather
		// than placing a call.
		assertTrue(page(web, "tel:5550100"));
		Intent dial = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:5550100", dial.getDataString());
	}

	@Test
	public void storeLinksOpenTheMarket() {
		for (String link : new String[]{"market://details?id=com.example.viewer", "appstore://?android=com.example.viewer&ios=77",
				"https://play.google.com/store/apps/details?id=com.example.viewer"}) {
			assertTrue(link, page(web, link));
			assertEquals(link, "market://details?id=com.example.viewer", viewed(home).getDataString());
		}
	}

	@Test
	public void intentAndOutsideLinksLeaveTheApp() throws Exception {
		assertTrue(page(web, "intent://open?course=NJK001#Intent;scheme=lmsviewer;package=com.example.viewer;end"));
		Intent other = shadowOf(home).getNextStartedActivity();
		assertEquals("lmsviewer://open?course=NJK001", other.getDataString());
		assertEquals("com.example.viewer", other.getPackage());
		assertTrue(other.hasCategory(Intent.CATEGORY_BROWSABLE));
		assertTrue((other.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		// with no package named, the app that takes the scheme opens it
		assertTrue(page(web, "intent://open?course=NJK002#Intent;scheme=lmsviewer;end"));
		assertEquals("lmsviewer://open?course=NJK002", shadowOf(home).getNextStartedActivity().getDataString());

		for (String link : new String[]{"outsideurl://https://lms.example/guide", "escapes://lms.example/guide",
				"app://browser?url=" + enc("https://lms.example/guide")}) {
			assertTrue(link, page(web, link));
			assertEquals(link, "https://lms.example/guide", viewed(home).getDataString());
		}

		// this company has no app-to-app rule: the page keeps the link
		assertFalse(page(web, "customapp2app://open?target=viewer"));
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void goToLoginAndLogoutReturnToLogin() throws Exception {
		assertTrue(page(web, bridge("gotologin", new JSONObject())));
		assertBackToLogin(home);

		assertTrue(page(web, "logout://"));
		assertBackToLogin(home);
		assertTrue(home.isFinishing());
	}

	@Test
	public void changePasswordKeepsTheNewPasswordAndCloses() throws Exception {
		UserTabWebviewActivity password = screen(Company.eTAB_PASSWORD);
		// changepassword stores newPwd as the saved password, answers ok with an empty result, and
		// closes the password screen.
		assertTrue(page(password.m_WebView, bridge("changepassword", new JSONObject().put("newPwd", "new!5678"))));

		assertEquals("new!5678", new LoginPreference(app).getPassword());
		assertEquals("javascript:ok({\"result\":\"\"});", last(password.m_WebView));
		assertTrue(password.isFinishing());
	}

	@Test
	public void appBridgeAnswersThroughThePageCallbacks() throws Exception {
		assertTrue(page(web, bridge("getAppVersion", new JSONObject())));
		// A string result is quoted inside the ok reply, while a boolean result is written bare as
		// true.
		assertEquals("javascript:ok({\"result\":\"" + version() + "\"});", last(web));
		assertTrue(page(web, bridge("isautologin", new JSONObject())));
		assertEquals("javascript:ok({\"result\":true});", last(web));
		// Passing the app's own package name as urlScheme gives a case that is always installed.
		assertTrue(page(web, bridge("existsinstalledapp", new JSONObject().put("urlScheme", app.getPackageName()))));
		assertEquals("javascript:ok({\"result\":true});", last(web));

		// This request, with a lowercase command name and no param object, is answered through the
		// fail callback.
		assertTrue(page(web, bridge("getappversion", null)));
		assertTrue(last(web), last(web).startsWith("javascript:fail({\"result\":"));
	}

	@Test
	public void scriptBridgeInterfaceAnswersThePageScript() throws Exception {
		// The object registered as ScriptBridge is the screen itself, so its methods are called
		// here the way page script calls them.
		TabWebviewActivity bridge = (TabWebviewActivity) shadowOf(web).getJavascriptInterface("ScriptBridge");
		assertTrue(bridge.isOnline());
		assertFalse(bridge.isStaging());
		assertTrue(bridge.existsInstalledApp(app.getPackageName()));
		assertFalse(bridge.existsInstalledApp("com.example.none"));
		assertEquals(version(), bridge.getAppVersion());
		// an https page's plain-http scripts don't reach this bridge
		assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
		// goToDownloadCenter starts DownloadCourseActivity from the home screen.
		bridge.goToDownloadCenter();
		assertEquals(DownloadCourseActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		// goToLogin with a message logs out the same way as the URL commands and also finishes
		// home.
		bridge.goToLogin("session expired");
		assertBackToLogin(home);
		assertTrue(home.isFinishing());
	}

	@Test
	public void quickStudyButtonReopensTheLastStudyInTheClassroom() throws Exception {
		// ShowDevOption is switched on before MoreActivity is built, and the test then finds and
		// clicks the entry labelled 실험실.
		AppMain.CompanyInfo.ShowDevOption = true;
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		find(more.getWindow().getDecorView(), "실험실").performClick();
		LabActivity lab = (LabActivity) open(shadowOf(more).getNextStartedActivity());
		find(lab.getWindow().getDecorView(), "빠른 학습").performClick();

		// Home is paused and resumed after the lab choice, and afterwards the quick-play button is
		// visible.
		homeController.pause().resume();
		View button = home.findViewById(R.id.button_quick_play);
		assertEquals(View.VISIBLE, button.getVisibility());
		button.performClick();
		// Before any study has been played, the button shows a toast instead of opening anything.
		assertEquals(app.getString(R.string.toast_quickplay_no_histroy), ShadowToast.getTextOfLatestToast());

		// The page shown before the play is captured here, and the classroom later receives it as
		// m_NextUrl.
		String studyPage = web.getUrl();
		assertTrue(page(web, "sangsangplay://?goods_id=SS100&se_goods_id=SE100&contract_no=77&contents_seq=2"));
		assertEquals(FensazaStwPlayerActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		homeController.pause().resume();
		button.performClick();

		Intent classroom = shadowOf(home).getNextStartedActivity();
		assertEquals(ClassroomActivity.class.getName(), classroom.getComponent().getClassName());
		ClassroomActivity room = (ClassroomActivity) open(classroom);
		// The classroom starts the player at once with the recorded goods_id.
		Intent player = shadowOf(room).getNextStartedActivity();
		assertEquals(FensazaStwPlayerActivity.class.getName(), player.getComponent().getClassName());
		assertEquals("SS100", player.getStringExtra("goods_id"));
		assertEquals(studyPage, room.m_NextUrl);
	}
}
