/*
 * Plays a movie in a draggable overlay window and logs how much of it was watched. Each start
 * command first closes any earlier session. It then turns the path into a playable URL, starting a
 * local file server for DRM files, shows the window with the player, and starts playback at the
 * given second and speed. It also writes a start row to the play log. close runs on each new start
 * and on destroy: it ends that row at the current second, starts a sync, and releases the player,
 * the server and the window in that order.
 */
package kr.co.fensaza.hnmobileframework.ui;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.Locale;
import java.util.UUID;

import fensaza.data.SQLiteManager;
import fensaza.drm.models.PlayLogImagineModel;
import fensaza.exception.ToToastException;
import fensaza.hdrm.HdrmManager;
import fensaza.hdrm.HdrmV2Manager;
import fensaza.hdrm.HdrmWebServer;
import fensaza.library.SyncUtility;
import fensaza.library.Utilities;
import fensaza.player.floating.FloatingUtility;

/**
 * The floating player: a small movie window over other apps (the caller has the overlay
 * permission) that can be dragged, paused with a tap, opened as the full player or closed. A
 * downloaded DRM file is served on localhost like in the full player, for its owner only. The
 * span watched here is logged as a Sangsang play log ("floating") and synced when it closes.
 */
public class FloatingViewService extends Service {
	/**
	 * Fixed port for the local DRM server, so only one server can use it; close stops the previous
	 * server before a new start binds the port again.
	 */
	public static final int LOCAL_PORT = 8084;

	/**
	 * Created on the service's main thread and passed to the media source for its events.
	 */
	private final Handler handler = new Handler();
	private WindowManager windowManager;
	private FrameLayout window;
	private SimpleExoPlayer player;
	private HdrmWebServer localServer;

	private String jsonData;
	private String userId;
	/**
	 * Row number of the open play log, or -1 when none is open; close only ends rows above 0.
	 */
	private long playNo = -1;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Ends any session from an earlier start, so the old log row is closed and the port and
		// window are freed before they are reused.
		close();
		// With no intent there is nothing to play, so the service stops.
		if (intent == null) {
			stopSelf();
			return START_NOT_STICKY;
		}
		String playerPath = intent.getStringExtra("playerPath");
		// lastViewSec defaults to 0 and speedRate to 1.0 when the extras are missing.
		int lastViewSec = intent.getIntExtra("lastViewSec", 0);
		float speedRate = intent.getFloatExtra("speedRate", 1f);
		userId = intent.getStringExtra("userId");
		jsonData = intent.getStringExtra("jsonData");
		try {
			String moviePath = serve(playerPath, intent.getStringExtra("drmType"));
			showWindow(intent.getIntExtra("paramWidth", WindowManager.LayoutParams.WRAP_CONTENT),
					intent.getIntExtra("paramHeight", WindowManager.LayoutParams.WRAP_CONTENT));
			play(moviePath, lastViewSec, speedRate);
			// The log starts only after playback is set up, so a failure before this point leaves
			// no row to end.
			startPlayLog(playerPath, lastViewSec, speedRate);
		} catch (Exception e) {
			// A ToToastException message is shown as it is; any other failure, including jsonData
			// that is not valid JSON, shows a generic message. stopSelf then leads to onDestroy,
			// which closes whatever was already set up.
			Toast.makeText(this, e instanceof ToToastException ? e.getMessage() : "동영상을 재생할 수 없습니다.", Toast.LENGTH_SHORT).show();
			stopSelf();
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		close();
		super.onDestroy();
	}

	/** The URL the player reads: a stream as is, a local DRM file through the local server. */
	private String serve(String path, String drmType) throws Exception {
		// Empty paths and http or https URLs pass through unchanged; anything else is treated as a
		// local file path.
		if (TextUtils.isEmpty(path) || path.startsWith("http://") || path.startsWith("https://")) {
			return path;
		}
		File file = new File(path);
		boolean v2 = HdrmV2Manager.isRightDrmFile(path);
		// Files that are not v2 DRM are refused above SDK 27 (Android 8.1), with a message asking
		// the user to delete the file and download it again.
		if (!v2 && Build.VERSION.SDK_INT > 27) {
			throw new ToToastException("플레이어에서 지원되지 않는 파일입니다.\n파일을 삭제 후 재 다운로드 받아 학습을 진행해주시기 바랍니다.");
		}
		// The check uses the manager that matches the file's DRM version and runs before the
		// server starts.
		if (v2) {
			HdrmV2Manager.isEqualDeviceUUID(this, file, userId);
		}
		else {
			HdrmManager.isEqualDeviceUUID(this, file, userId);
		}
		// Serves the file's folder on localhost, with a mode name that matches the DRM version, so
		// the player reads the file over HTTP.
		localServer = new HdrmWebServer("localhost", LOCAL_PORT, file.getParentFile().getAbsoluteFile(), true, v2 ? "hdrmv2" : "hdrm");
		localServer.start();
		// The name is URI-encoded so spaces and non-ASCII characters make a valid URL path: "a
		// b.mp4" becomes "a%20b.mp4".
		return "http://localhost:" + LOCAL_PORT + "/" + Uri.encode(file.getName());
	}

	private void showWindow(int width, int height) {
		windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		window = new FrameLayout(this);
		final PlayerView playerView = new PlayerView(this);
		// No built-in controls; a tap on the window toggles play and pause instead.
		playerView.setUseController(false);
		window.addView(playerView);
		addButton("전체화면", Gravity.TOP | Gravity.START, FloatingUtility.ACTION_OPEN_PLAYER);
		addButton("X", Gravity.TOP | Gravity.END, FloatingUtility.ACTION_CLOSE);

		// The overlay type depends on the SDK: TYPE_APPLICATION_OVERLAY from Android 8.0,
		// TYPE_PHONE before it. The window is not focusable, so key input keeps going to the app
		// underneath.
		final WindowManager.LayoutParams params = new WindowManager.LayoutParams(width, height,
				Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
		// Top-left gravity makes x and y offsets from the screen's top-left corner, which the drag
		// math relies on.
		params.gravity = Gravity.TOP | Gravity.START;
		window.setOnTouchListener(new View.OnTouchListener() {
			private float downX;
			private float downY;
			private int startX;
			private int startY;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						downX = event.getRawX();
						downY = event.getRawY();
						// The window position at touch down is the base that the finger's raw
						// movement is added to.
						startX = params.x;
						startY = params.y;
						return true;
					case MotionEvent.ACTION_MOVE:
						// Raw coordinates are relative to the screen, so they do not shift as the
						// window moves under the finger.
						params.x = startX + (int) (event.getRawX() - downX);
						params.y = startY + (int) (event.getRawY() - downY);
						windowManager.updateViewLayout(window, params);
						return true;
					case MotionEvent.ACTION_UP:
						// a tap, not a drag, pauses or resumes
						if (Math.abs(params.x - startX) < 10 && Math.abs(params.y - startY) < 10 && player != null) {
							player.setPlayWhenReady(!player.getPlayWhenReady());
						}
						return true;
					default:
						return false;
				}
			}
		});
		windowManager.addView(window, params);
		// The player is created only after the window is added, and play uses this player, so
		// showWindow must run first.
		player = ExoPlayerFactory.newSimpleInstance(this, new DefaultTrackSelector(new AdaptiveTrackSelection.Factory(new DefaultBandwidthMeter())));
		playerView.setPlayer(player);
	}

	private void addButton(String label, int gravity, final String action) {
		Button button = new Button(this);
		button.setText(label);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The broadcast is limited to this app's package and carries the current second,
				// so the receiver can resume from there.
				Intent intent = new Intent(action).setPackage(getPackageName());
				intent.putExtra(FloatingUtility.EXTRA_JSON_DATA, jsonData);
				intent.putExtra(FloatingUtility.EXTRA_USER_ID, userId);
				intent.putExtra(FloatingUtility.EXTRA_LAST_VIEW_SEC, currentSec());
				sendBroadcast(intent);
			}
		});
		window.addView(button, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, gravity));
	}

	private void play(String moviePath, int lastViewSec, float speedRate) {
		DefaultBandwidthMeter meter = new DefaultBandwidthMeter();
		DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, meter,
				new DefaultHttpDataSourceFactory(Util.getUserAgent(this, "ExamplePlayer"), meter));
		player.addListener(new Player.EventListener() {
			@Override
			public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
				// When the movie ends the service stops itself, and onDestroy closes the log at
				// the final second.
				if (playbackState == Player.STATE_ENDED) {
					stopSelf();
				}
			}

			@Override
			public void onPlayerError(ExoPlaybackException error) {
				Toast.makeText(FloatingViewService.this, "동영상을 재생할 수 없습니다.", Toast.LENGTH_SHORT).show();
				stopSelf();
			}
		});
		player.prepare(new ExtractorMediaSource(Uri.parse(moviePath), dataSourceFactory, new DefaultExtractorsFactory(), handler, null));
		// Seconds become milliseconds as a long, so large values do not overflow int.
		player.seekTo(0, lastViewSec * 1000L);
		// Pitch stays at 1, so changing speed does not change pitch.
		player.setPlaybackParameters(new PlaybackParameters(speedRate, 1f));
		player.setPlayWhenReady(true);
	}

	private int currentSec() {
		// Truncates milliseconds, so 61999 ms gives 61. It returns 0 once the player is released,
		// which is why close reads it before releasing.
		return player == null ? 0 : (int) (player.getCurrentPosition() / 1000);
	}

	private void startPlayLog(String playerPath, int startSec, float speedRate) throws JSONException {
		// A null jsonData becomes an empty object, so each opt call returns 0 or an empty string.
		JSONObject data = new JSONObject(jsonData == null ? "{}" : jsonData);
		SQLiteManager db = new SQLiteManager(this);
		PlayLogImagineModel log = new PlayLogImagineModel();
		log.company_seq = data.optInt("company_seq");
		log.contract_no = data.optInt("contract_no");
		log.goods_id = data.optString("goods_id");
		log.contents_seq = data.optInt("contents_seq");
		log.user_id = userId;
		// Falls back to "0" when no local address is found.
		log.reg_ip = TextUtils.isEmpty(Utilities.getLocalIpAddress()) ? "0" : Utilities.getLocalIpAddress();
		log.start_date = db.GetCurrentTime();
		// Start and end are equal until close updates end_sec and end_date.
		log.end_date = log.start_date;
		log.start_sec = startSec;
		log.end_sec = startSec;
		log.sync_guid = UUID.randomUUID().toString().toUpperCase();
		log.study_guid = UUID.randomUUID().toString().toUpperCase();
		log.movie_path = playerPath;
		// One decimal with a dot separator whatever the device locale: 1.5 gives "1.5" and 0.75
		// gives "0.8".
		log.speed_rate = String.format(Locale.US, "%1.1f", speedRate);
		log.player_type = "floating";
		// The returned row number is kept for close.
		playNo = db.SetStartPlayLogImagine(log);
		db.close();
	}

	/** Ends the play log at the current second, syncs it and takes the window down. */
	private void close() {
		// Only a row opened by startPlayLog is ended. Resetting playNo to -1 afterwards keeps a
		// second close, from onStartCommand or onDestroy, from ending it again.
		if (playNo > 0) {
			SQLiteManager db = new SQLiteManager(this);
			PlayLogImagineModel log = new PlayLogImagineModel();
			log.play_no = (int) playNo;
			// Read before the player is released below.
			log.end_sec = currentSec();
			log.end_date = db.GetCurrentTime();
			db.SetEndPlayLogImagine(log);
			db.close();
			SyncUtility.get(this).syncImagine(false, false);
			playNo = -1;
		}
		if (player != null) {
			player.release();
			player = null;
		}
		if (localServer != null) {
			localServer.stop();
			localServer = null;
		}
		if (window != null) {
			// Removes the overlay so it does not stay on screen after the service stops.
			windowManager.removeView(window);
			window = null;
		}
	}
}
