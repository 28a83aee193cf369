package fensaza.hdrm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.WebView;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import fensaza.player.stwplayer.FensazaStwPlayerActivity;
import kr.co.CysaZo.ClassroomActivity;
import kr.co.fensaza.mlccustom.pref.LoginPreference;
import standin.LmsServer;

/** The learner hong01 on Wi-Fi in the classroom, the LMS stand-in, and the player it opens. */
public class PlayerRun {
	public final LmsServer server;
	public final Application app;
	public ActivityController<FensazaStwPlayerActivity> controller;

	public PlayerRun() throws Exception {
		server = LmsServer.start();
		app = RuntimeEnvironment.getApplication();
		new LoginPreference(app).setLoginInfo("hong01", 25059, "hong!2345", false, false);
		network(ConnectivityManager.TYPE_WIFI, true);
	}

	public void network(int type, boolean connected) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				type, 0, connected, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
	}

	public static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
	}

	public ClassroomActivity classroom() {
		return Robolectric.buildActivity(ClassroomActivity.class).setup().get();
	}

	public Intent tap(String url) throws InterruptedException {
		return tap(classroom(), url);
	}

	/** Taps url in the classroom web view and returns the intent of the player it starts, if any. */
	public Intent tap(ClassroomActivity classroom, String url) throws InterruptedException {
		WebView webView = classroom.m_WebView;
		shadowOf(classroom).clearNextStartedActivities();
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
		await(() -> shadowOf(classroom).peekNextStartedActivity() != null);
		return shadowOf(classroom).getNextStartedActivity();
	}

	/** The player of the intent, once its first movie was prepared (or it gave up). */
	public FensazaStwPlayerActivity play(Intent intent) throws InterruptedException {
		assertNotNull("no player started", intent);
		controller = Robolectric.buildActivity(FensazaStwPlayerActivity.class, intent).setup();
		FensazaStwPlayerActivity player = controller.get();
		await(() -> player.isFinishing() || (player.player != null && !player.player.isLoading()));
		return player;
	}

	public static AlertDialog dialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	/** Waits for the dialog with that message. */
	public static AlertDialog awaitDialog(String message) throws InterruptedException {
		await(() -> dialog() != null && dialog().isShowing() && message.equals(String.valueOf(shadowOf(dialog()).getMessage())));
		assertEquals(message, dialog() == null ? null : String.valueOf(shadowOf(dialog()).getMessage()));
		return dialog();
	}

	/** Presses BUTTON_POSITIVE or BUTTON_NEGATIVE of the dialog shown last. */
	public static void press(int button) {
		dialog().getButton(button).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Destroys the player (which stops its local server) and the stand-in. */
	public void stop() {
		if (controller != null) controller.close();
		server.stop();
	}
}
