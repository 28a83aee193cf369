/*
 * Drives one lesson end to end under Robolectric. A logged-in user on connected Wi-Fi clicks a
 * lesson link in the classroom web view, and the intent this starts opens
 * HtmlLanguageCourseActivity. A player link inside that page then starts FensazaStwPlayerActivity
 * for a result, and handing the result back makes the page move on. Links are clicked by passing
 * the URL straight to each web view's WebViewClient, so the pages' own HTML is never loaded.
 */
package fensaza.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;

import fensaza.player.stwplayer.FensazaStwPlayerActivity;
import kr.co.CysaZo.ClassroomActivity;
import kr.co.CysaZo.HtmlLanguageCourseActivity;
import kr.co.CysaZo.R;
import kr.co.fensaza.mlccustom.pref.LoginPreference;

@RunWith(RobolectricTestRunner.class)
public class HtmlLanguageCourseActivityTest {

	/**
	 * Calls the WebViewClient the activity installed, the route a tapped link takes; the boolean
	 * it returns is ignored because the test only checks what the client started or loaded.
	 */
	private static void click(WebView webView, String url) {
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
	}

	@Test
	public void opensALessonFromTheClassroomPlaysItsMovieAndMovesThePageOn() {
		Application app = RuntimeEnvironment.getApplication();
		// Both activities read the saved login, so it is written before either activity is built.
		new LoginPreference(app).setLoginInfo("hong01", 25059, "hong!2345", false, false);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A connected Wi-Fi network is reported so the activities take their online path.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		ClassroomActivity classroom = Robolectric.buildActivity(ClassroomActivity.class).setup().get();

		click(classroom.m_WebView, "https://lesson.learning.example/lstudyloadingcheck.aspx?contentsType=L&courseCd=ENG01");
		Intent intent = shadowOf(classroom).getNextStartedActivity();
		HtmlLanguageCourseActivity lesson = Robolectric.buildActivity(HtmlLanguageCourseActivity.class, intent).setup().get();
		WebView webView = lesson.findViewById(R.id.wvHtml);
		assertEquals("https://lesson.learning.example/lstudyloadingcheck.aspx?contentsType=L&courseCd=ENG01", shadowOf(webView).getLastLoadedUrl());

		// The htmlplayer scheme should come back in the player extras as a plain http URL with the
		// same host and path.
		click(webView, "htmlplayer://lesson.learning.example/media/eng01_01.mp4");
		ShadowActivity.IntentForResult started = shadowOf(lesson).getNextStartedActivityForResult();
		// only a player started for a result gives the page its turn back
		assertTrue(started.requestCode >= 0);
		Intent player = started.intent;
		assertEquals(FensazaStwPlayerActivity.class.getName(), player.getComponent().getClassName());
		assertEquals("http://lesson.learning.example/media/eng01_01.mp4", player.getStringExtra("contentsUrl"));
		assertEquals("htmlWeb", player.getStringExtra("playerType"));
		assertTrue(player.getBooleanExtra("htmlLanguageType", false));

		// Handing RESULT_OK back through the shadow runs the lesson's onActivityResult, which
		// should load the page's next-step JavaScript.
		shadowOf(lesson).receiveResult(player, Activity.RESULT_OK, new Intent());
		assertEquals("javascript:window.main.fnMobileNext();", shadowOf(webView).getLastLoadedUrl());
	}
}
