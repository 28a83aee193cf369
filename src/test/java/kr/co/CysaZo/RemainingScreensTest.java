/*
 * Checks the screens the logged-in home screen opens, with a saved login and a fresh
 * NewjkHomeActivity built in setUp against an LmsServer. follow hands a link to the home web
 * view's client as a tapped link would reach it and builds whatever activity that starts, so each
 * test then inspects that screen's web view, toast or finish state. The classroom test also stores
 * a play log in the app's SQLite database and syncs it, waiting with LoginJobsTest.idleUntil for
 * the page reloads; the last test cuts the network and follows the offline screen back out of the
 * app.
 */
package kr.co.CysaZo;

import static kr.co.CysaZo.LoginJobsTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.WebView;

import fensaza.data.SQLiteManager;
import fensaza.drm.download.DownloadCourseActivity;
import fensaza.drm.models.PlayLogCourseModel;
import fensaza.library.SyncUtility;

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
import kr.co.fensaza.MobileLearningCenterForNewjk.NewjkHomeActivity;
import kr.co.fensaza.MobileLearningCenterForNewjk.NewjkLoginActivity;
import kr.co.fensaza.mlccustom.pref.LoginPreference;
import standin.LmsServer;

/** The classroom, webtoon and offline screens, reached from the logged-in home screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDataDirectory.class)
public class RemainingScreensTest {
    private LmsServer server;
    private NewjkHomeActivity home;

    @Before
    public void setUp() throws Exception {
        server = LmsServer.start();
        // The login is saved before home is built, so home opens as a logged-in user without
        // passing through the login screen.
        new LoginPreference(RuntimeEnvironment.getApplication()).setLoginInfo("hong01", 25059, "hong!2345", true, true);
        home = Robolectric.buildActivity(NewjkHomeActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The home page opens the link; returns the screen it starts. */
    private Activity follow(String link) throws Exception {
        WebView page = home.m_WebView;
        // The client must claim the link; the activity class is then read by name from the started
        // intent, so one helper serves every screen type.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link));
        Intent next = shadowOf(home).getNextStartedActivity();
        return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
    }

    @Test
    public void classroomReloadsWhenTheStudyProgressIsSynced() throws Exception {
        ClassroomActivity classroom = (ClassroomActivity) follow("https://lms.example/Classroom/Online");
        // The classroom link selects tab 405 and loads the URL CompanyInfo builds for 15.
        assertEquals(405, classroom.m_TabControl.getSelectTab());
        assertEquals(AppMain.CompanyInfo.getUrl(classroom, 15), shadowOf(classroom.m_WebView).getLastLoadedUrl());

        // A finished play log for hong01 is written straight into the local database so syncAll
        // has one record to upload.
        SQLiteManager db = new SQLiteManager(classroom);
        PlayLogCourseModel log = new PlayLogCourseModel();
        log.course_cd = "NJK001";
        log.take_course_seq = 9001;
        log.chapter_no = "01";
        log.frame_no = 1;
        log.user_id = "hong01";
        log.start_date = db.GetCurrentTime();
        log.end_date = db.GetCurrentTime();
        log.end_sec = 120;
        log.sync_guid = "classroom-1";
        db.SetStartPlayLogCourse(log);
        db.close();
        SyncUtility.get(classroom).syncAll(false, false);

        // once for the screens' broadcast (SyncedReceiver), once for the classroom's local one
        idleUntil(() -> shadowOf(classroom.m_WebView).getReloadInvocations() == 2);
        // The server received exactly the one stored log.
        assertEquals(1, server.playLogs.size());
    }

    @Test
    public void myCourseHomeLinkOpensTheCourseInTheClassroom() throws Exception {
        ClassroomActivity classroom = (ClassroomActivity) follow(
                "http://portal.learning.example/My/MyCourseHome.aspx?processCd=P1&processYear=2024&processTerm=1&courseCd=NJK001&takeCourseSeq=9001");

        // Only the path and query are compared, so the classroom may load them under a host of its
        // own; the portal link's parameters must reach it unchanged.
        assertTrue(shadowOf(classroom.m_WebView).getLastLoadedUrl().endsWith(
                "/My/MyCourseHome.aspx?processCd=P1&processYear=2024&processTerm=1&courseCd=NJK001&takeCourseSeq=9001"));
    }

    @Test
    public void webtoonLinkOpensTheWebtoon() throws Exception {
        Activity webtoon = follow("webtoon://toon/12/ep3.html");

        assertEquals(MyStudyWebtoonActivity.class, webtoon.getClass());
        // The webtoon scheme's path, toon/12/ep3.html, is loaded as an http page in the webtoon
        // view.
        assertEquals("http://study.example/toon/12/ep3.html", shadowOf((WebView) webtoon.findViewById(R.id.wv_webtoon)).getLastLoadedUrl());
    }

    @Test
    public void webtoonLinkWithoutAPathIsRefused() throws Exception {
        Activity webtoon = follow("webtoon://");

        // With nothing after the scheme the screen still starts, then shows the wrong-path toast
        // and finishes.
        assertEquals("잘못된 경로 입니다. 확인 후 다시 시도해주세요.", ShadowToast.getTextOfLatestToast());
        assertTrue(webtoon.isFinishing());
    }

    @Test
    public void losingTheNetworkOpensTheOfflineScreen() throws Exception {
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // A null active network with the connectivity broadcast reads as offline; one idle
        // delivers the broadcast to home's receiver.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();

        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(OfflineActivity.class.getName(), next.getComponent().getClassName());
        OfflineActivity offline = Robolectric.buildActivity(OfflineActivity.class, next).setup().get();
        offline.findViewById(R.id.btnDownloadCenter).performClick();
        // getNextStartedActivity consumes the intent, so the next one read below is what the back
        // presses start.
        assertEquals(DownloadCourseActivity.class.getName(), shadowOf(offline).getNextStartedActivity().getComponent().getClassName());

        // two back presses leave the app: through the home, which hands KILL_APP on to the login screen
        offline.onBackPressed();
        offline.onBackPressed();
        // Built from that intent, home finishes as it starts and passes the request on, and the
        // login screen it starts finishes too.
        NewjkHomeActivity last = Robolectric.buildActivity(NewjkHomeActivity.class, shadowOf(offline).getNextStartedActivity()).setup().get();
        assertTrue(last.isFinishing());
        Intent exit = shadowOf(last).getNextStartedActivity();
        assertEquals(NewjkLoginActivity.class.getName(), exit.getComponent().getClassName());
        assertTrue(Robolectric.buildActivity(NewjkLoginActivity.class, exit).setup().get().isFinishing());
    }
}
