package fensaza.hdrm;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.WindowMetrics;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.Loader;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoListener;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import fensaza.SharedPreference.PlayerPreference;
import fensaza.activities.HtmlOnPlayerActivity;
import fensaza.custom.CompanyCustomAction;
import fensaza.domain.DomainAddress;
import fensaza.exception.ToToastException;
import fensaza.exoplayer.EventLogger;
import fensaza.library.BundleUtility;
import fensaza.library.PlayerMessageUtility;
import fensaza.library.Utilities;
import fensaza.library.hunetplayer.R;
import fensaza.log.FensazaLog;
import fensaza.log.LogSendManager;
import fensaza.net.Network;
import fensaza.player.controls.ControlBar;
import fensaza.player.controls.IndexViewer;
import fensaza.player.controls.PptViewer;
import fensaza.player.data.NextCoursePlayData;
import fensaza.player.data.PlayerSettingData;
import fensaza.player.data.StudyPlayData;
import fensaza.player.enums.FrameContentType;
import fensaza.player.floating.FloatingUtility;
import fensaza.player.interfaces.IControlBarEventListener;
import fensaza.player.interfaces.IIndexViewerEventListener;
import fensaza.player.interfaces.IPptViewerEventListener;
import fensaza.player.model.MarkDataModel;
import fensaza.player.model.PlayerModelBase;
import fensaza.player.model.PlayerModelFactory;
import fensaza.player.model.PlayerOHModel;
import fensaza.player.model.PlayerOSModel;
import fensaza.player.model.PlayerWGModel;
import fensaza.player.model.PlayerWHAModel;
import fensaza.player.model.PlayerWHModel;
import fensaza.player.model.PlayerWSModel;
import fensaza.player.model.PlayerWSSModel;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.BindException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import kr.co.fensaza.hnmobileframework.ui.FloatingViewService;
import kr.co.fensaza.hnmobileframework.vision.HNFaceDetect;
import kr.co.fensaza.mlccustom.hardware.SensorDetector;
import kr.co.fensaza.mlccustom.hardware.SensorType;
import kr.co.fensaza.mlccustom.pref.LoginPreference;
import kr.co.fensaza.network.Call;
import kr.co.fensaza.network.Callback;
import kr.co.fensaza.network.JsonResponse;
import kr.co.fensaza.network.Response;

import org.json.JSONException;

/**
 * One activity takes callbacks from the control bar, the PPT viewer, the index viewer, the face
 * detector and plain dialogs, so all of them read and change the same fields below. The
 * deprecation suppression covers deprecated platform calls used here, such as ProgressDialog and
 * setSystemUiVisibility.
 */
@SuppressWarnings("deprecation")
public class HdrmPlayerActivity extends Activity implements IControlBarEventListener, DialogInterface.OnClickListener, IPptViewerEventListener, IIndexViewerEventListener,
        HNFaceDetect.EventListener {

    public static final String TAG = HdrmPlayerActivity.class.getSimpleName();

    // Intent Const Key
    public static final String INTENTKEY_STUDY_END_DATE = "study_end_date";
    /**
     * Only the course end date is stored. scheduleEndDateCheck compares it with the server date
     * reduced to yyyy-MM-dd, so a match needs the same form.
     */
    public static final String INTENTKEY_COURSE_END_DATE = "course_end_date";
    public static final String INTENTKEY_REVIEW_END_DATE = "review_end_date";

    /**
     * The quiz opens at this second into the movie. onCreate reads it with a default of 0, and 0
     * means no quiz.
     */
    public static final String INTENTKEY_QUIZ_SEC = "quiz_display_sec";

    /**
     * Shared by all instances. It feeds the adaptive track selection and the main data source
     * factory, while DASH and SmoothStreaming manifests use a factory built without it.
     */
    public static final DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
    /**
     * Installed as the process-wide default CookieHandler in onCreate. The static block below sets
     * its policy to ACCEPT_ORIGINAL_SERVER, which accepts only cookies whose domain matches the
     * server that sent them.
     */
    public static final CookieManager cookieManager = new CookieManager();

    /**
     * Created in code in initViews rather than inflated, and handed the player in
     * initializePlayer. Its built-in controller is turned off because ControlBar drives playback.
     */
    public PlayerView playerView = null;

    public ProgressBar bufferingBar = null;
    /**
     * Parent of both the player view and the 1x1 face detection view, filled in initViews.
     */
    public FrameLayout detectRootLayout = null;
    public ControlBar controlBar = null;
    public PptViewer pptViewer = null;
    public IndexViewer indexViewer = null;
    /**
     * A single Toast whose text IsProgressRestriction swaps before each show, so repeated blocked
     * seeks reuse one Toast object.
     */
    public Toast toast = null;

    public AudioManager audioManager = null;

    //local server
    public HdrmWebServer localServer = null;

    public Network network = null;
    public PlayerPreference playerPreference;
    public LoginPreference loginPreference;

    /**
     * Set from the model's URL after the company prefix change. For local files startLocalServer
     * replaces it with a localhost URL, and openFrameHtml empties it so that onResume does not
     * rebuild the player while a frame page is open.
     */
    public String moviePath = null;
    /**
     * Highest STREAM_MUSIC index. It maps between the device volume scale and the control bar's 0
     * to 100 scale in both directions.
     */
    public int maxVolume = 0;
    /**
     * Counts ticks while playWhenReady is set, over the whole life of the activity. This class
     * never resets it, and checkRefundProgress adds it to the server's stored study seconds.
     */
    public long tickCount = 0;
    /**
     * Ticks since the progress timer last started. startProgressTimer and stopTimer zero it, and
     * alert type 0 fires whenever it is a multiple of alertSec.
     */
    public long elapsedTicks = 0;
    /**
     * Position saved by logPlayEndTime on pause and used once by logPlayStartTime on the next
     * play. Zero means fall back to lastViewSec.
     */
    public int logTimeSec = 0;
    /**
     * Length in seconds of the A-B repeat range. While repeating, playbackTicker writes end logs
     * for the range only when this is above 1.
     */
    public int repeatSec = 0;

    /**
     * Lesson identifiers from the intent extras, defaulting to "0". parseDefaultInfo may overwrite
     * four of them. takeCourseSeq and frameNo are later parsed with Integer.parseInt when URLs are
     * built, so they must hold numeric text.
     */
    public String courseCd = "";
    public String chapterNo = "";
    public String frameNo = "";
    public String contentsSeq = "";
    public String progressNo = "";
    public String indexNo = "";
    public String takeCourseSeq = "";

    /**
     * Chosen by PlayerModelFactory from playerType in initComponents. Much of the behaviour below
     * branches on its concrete subclass, and nearly every method uses it without a null check
     * after onCreate.
     */
    public PlayerModelBase playerModel = null;
    /**
     * Created once in initComponents and reused. startProgressTimer replaces only its TimerTask,
     * and onDestroy cancels the Timer itself.
     */
    public Timer progressTimer = null;
    public TimerTask progressTask = null;

    /**
     * Zeroed as soon as the quiz page opens, or when the server answers "OK" to the missing-quiz
     * check, so the quiz opens at most once per value.
     */
    public int quizDisplaySec;
    public boolean quizShown;

    /**
     * The value "N" makes playbackTicker open the pledge page once the position reaches openSec.
     * It is then set to "Y" so the page opens only once.
     */
    public String promiseSubmitYn;
    /**
     * Parsed from the "open_sec" string extra and left at 0 when that extra is missing or empty.
     * With promiseSubmitYn "N", a 0 opens the pledge page on the first tick.
     */
    public int openSec;

    /**
     * Random upper-case UUID made in each onCreate. It is passed with every StartPlayLog and
     * setNextVideo call and with the init log to mark this viewing session.
     */
    public String studyGuid = "";
    /**
     * Last recorded network type. checkNetworkStatus reacts only when the current type differs
     * from it.
     */
    public Network.STATUS networkStatus = Network.STATUS.WIFI;
    /**
     * True while the user drags the seek bar. playbackTicker and onCompletion then leave the
     * progress thumb alone so it does not jump under the finger.
     */
    public boolean seeking = false;// 서킹 여부
    /**
     * Cached result of the model's CheckProgressRestriction. startVideoPlayback clears it when a
     * resume point near the end restarts the movie from 0, which lifts the forward-seek limit for
     * that viewing.
     */
    public boolean restrictionEnabled = false;// 차단여부
    /**
     * Furthest second the user may move to. IsProgressRestriction sets it to the larger of
     * lastViewSec and the model's max view second, and OnStopTrackingTouch clamps drags to it.
     */
    public int restrictedPosition;

    /**
     * For alert type 0 this is an interval in ticks; for other types it is a movie second.
     * getDurationTime overwrites it for one company sequence.
     */
    public long alertSec;
    /**
     * When false, a type 0 alert appears only while playerModel.isAlertAlreadyShown is false, so
     * it shows once. When true, it shows on every interval.
     */
    public Boolean alertRepeatYn = true;
    public String alertMessage = null;
    /**
     * 0 selects interval alerts counted in ticks. Any other value selects a single alert at a
     * fixed movie second.
     */
    public int alertShowType = 0;

    /**
     * Set to "guest" when the extras carry an empty id.
     */
    public String userId = "";
    /**
     * Defaults to "web". It picks the model subclass, and the "local" and "localSangSang" types
     * skip network change prompts.
     */
    public String playerType = "";
    /**
     * Read from the extras, then overwritten with "hdrm" or "hdrmv2" by startLocalServer for local
     * files. It is passed to the floating player and to the init log.
     */
    public String drmType = "";

    /**
     * Start and end of the A-B repeat range in seconds, both 0 when off. playbackTicker jumps back
     * to the start only when both values are above 0 and the position has reached the end.
     */
    public long repeatStartTime = 0;
    public long repeatEndTime = 0;
    public boolean repeating = false;
    /**
     * Speed limits that initControlBar replaces with the model's values. The speed buttons step
     * playRate by 0.1 inside them.
     */
    public float maxSpeed = 2.0f;
    public float minSpeed = 0.8f;

    /**
     * Resume point in seconds, taken from the model in startVideo. startVideoPlayback may reset it
     * to 0 near the end. A finished seek-bar drag also stores its target here, which then feeds
     * IsProgressRestriction.
     */
    public long lastViewSec = 0;
    /**
     * Epoch minute of the last clock refresh, so playbackTicker redraws the time text once per
     * minute rather than every second.
     */
    public long lastClockMinute = 0;
    /**
     * First UnexpectedLoaderException that was reported. Once it is set, later load errors raise
     * no further report or quit dialog.
     */
    public Exception lastLoadError = null;

    /**
     * Set by releasePlayer when the current window is not dynamic, and kept across instance state,
     * so initializePlayer can seek back to playerPosition. onNewIntent clears it.
     */
    public boolean shouldRestorePosition;
    /**
     * Set when the user answers the last-position dialog. After that, later video size reports
     * refit the view to the first recorded size.
     */
    public boolean screenFitPending = false;
    /**
     * While true, checkToPlay does not start playback.
     */
    public boolean playbackBlocked = false;
    /**
     * The activity's own play state. OnClickPlay sets it, and pauses, stops and video changes
     * clear it. It can differ from the player's playWhenReady, so several methods check both.
     */
    public boolean playing = false;
    /**
     * Set only by the pause button. It keeps checkToPlay from resuming on its own until
     * OnClickPlay clears it.
     */
    public boolean pausedByUser = false;
    /**
     * Answer to the one-time subtitle prompt. Until subtitleChoiceMade is true, every tick with
     * subtitle text opens the prompt again if it is not on screen.
     */
    public boolean subtitleChoiceMade = false;
    public boolean subtitleVisible = false;

    /**
     * First non-zero video size reported by the player. resetPlayFlags zeroes these in
     * initializePlayer, onPause and onDestroy.
     */
    public int videoWidth = 0;
    public int videoHeight = 0;
    public boolean videoSizeReceived = false;

    /**
     * Guards the local server's start and stop. It is set only after bind and start have
     * succeeded.
     */
    public boolean serverStarted = false;

    /**
     * Window index captured by releasePlayer. setCurrentTime uses it for every seek.
     */
    public int playerWindow;
    /**
     * Position in whole seconds captured by releasePlayer, or C.TIME_UNSET when the window was not
     * seekable.
     */
    public long playerPosition;
    /**
     * Current speed multiplier. initializePlayer applies it with pitch 1.0 when a player is
     * created, and startPlayLog sends it with each segment.
     */
    public float playRate = (float) 1.0;
    /**
     * Last raw position read by getCurrentTime, in milliseconds.
     */
    public long currentPositionMs = 0;

    /**
     * Created by the first startProgressTimer after each stopTimer, and runs the overlap check
     * every 30 seconds.
     */
    public Timer restrictionTimer = null;
    public TimerTask overlapCheckTask = null;
    /**
     * Handler runnables that scheduleEndDateCheck posts on the course end day. Each one cancels
     * itself after a single run.
     */
    public ProgressUpdateTask progressUpdateTask = null;
    public StudyEndAlertTask studyEndAlertTask = null;
    /**
     * Created in onCreate on the main thread. It runs the end-date tasks and is passed to the
     * media sources for their event callbacks.
     */
    public Handler handler;

    /**
     * When true and a resume point exists, the ensure-movie dialog's OK asks whether to jump to
     * the last position.
     */
    public boolean positionPopup = false;
    /**
     * True after a movie has completed. It changes how stopCurrentVideo and restartVideo stop
     * playback, and it is passed to setNextVideo.
     */
    public boolean movieEnded = false;

    /**
     * Camera face detector placed in the layout as a 1x1 view. Its timer runs only while the
     * activity is resumed and study analytics are on.
     */
    public HNFaceDetect faceDetect;

    /**
     * Only one exists at a time: showLoadingDialog returns early while this is set, and
     * dismissLoading clears it.
     */
    public ProgressDialog loadingDialog = null;
    /**
     * These dialogs are kept in fields so checkToPlay can tell whether the ensure-movie or osha
     * dialog is on screen, and so the subtitle prompt is not opened twice.
     */
    public AlertDialog subtitleDialog;
    public AlertDialog studyEndDialog;
    public AlertDialog oshaDialog;
    public AlertDialog ensureMovieDialog;
    public AlertDialog moveNextDialog = null;

    public String courseEndDate;

    /**
     * Created only when the "osha_yn" extra is "Y". It is started in onResume and stopped in
     * onPause.
     */
    public SensorDetector sensorDetector;
    /**
     * Parsed by Gson from the stored JSON and may be null, in which case initControlBar skips the
     * pass-percent setup.
     */
    public PlayerSettingData playerSetting;

    /**
     * Built with the shared bandwidth meter. It loads HLS and progressive media and the DASH and
     * SmoothStreaming segments.
     */
    public DataSource.Factory dataSourceFactory;
    /**
     * Null between releasePlayer and initializePlayer. Most helpers check for null, but
     * setCurrentTime expects a live player.
     */
    public SimpleExoPlayer player;
    /**
     * Recreated with each player in initializePlayer. It is also passed to the DASH,
     * SmoothStreaming and HLS sources built later in the same call.
     */
    public EventLogger eventLogger;

    /**
     * Mark currently shown in the PPT viewer. It is set from the model's current mark when the
     * viewer opens and moved by the left and right swipes.
     */
    public MarkDataModel currentMark;

    public Player.EventListener playerListener = new HdrmPlayerEventListener(this);

    /**
     * Passes size changes to onVideoSizeChanged(int, int) and ignores first-frame events.
     */
    public VideoListener videoListener = new VideoListener() {

        @Override
        public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {

            FensazaLog.get(getApplicationContext()).i(TAG, "onVideoSizeChanged(" + width + ", " + height
                    + ", " + unappliedRotationDegrees + ", " + pixelWidthHeightRatio);

            HdrmPlayerActivity.this.onVideoSizeChanged(width, height);

        }

        @Override
        public void onRenderedFirstFrame() {
        }
    };

    /**
     * Attached only to progressive (ExtractorMediaSource) sources. For the OH and WH models, the
     * first unexpected loader error is reported once with position details, and a non-cancelable
     * dialog offers only to quit through finishPlayback.
     */
    public ExtractorMediaSource.EventListener mediaSourceListener = new ExtractorMediaSource.EventListener() {
        @Override
        public void onLoadError(IOException error) {
            if (error instanceof Loader.UnexpectedLoaderException
                    && (playerModel instanceof PlayerOHModel || playerModel instanceof PlayerWHModel)) {
                // Both values are whole seconds. getDurationTime returns 0 without a player, which
                // leaves percent95Sec at 0 and skips the report below.
                int movieTotalSec = (int) getDurationTime();
                int movieLastSec = (int) getCurrentTime();
                int percent95Sec = 0;

                if (movieTotalSec > 0) {
                    // Example: a 1200 s movie gives 1140. The value is only sent in the report,
                    // not compared with the position.
                    percent95Sec = (int) (movieTotalSec * 0.95);
                }

                // lastLoadError acts as a latch that this class never clears, so the report and
                // quit dialog happen at most once per activity.
                if (percent95Sec > 0 && lastLoadError == null) {
                    lastLoadError = error;

                    Map<String, String> map = new HashMap<>();
                    map.put("path", moviePath);
                    map.put("lastViewTime", String.valueOf(movieLastSec));
                    map.put("95perTime", String.valueOf(percent95Sec));
                    map.put("totalTime", String.valueOf(movieTotalSec));
                    LogSendManager.sendLog(getApplicationContext(), "_WARN_", "플레이어_LoadError", "B2B_EXCEPTION_WarnPlayerInternalError",
                            error, map);
                    String callMessage = getString(R.string.message_quit_for_player_error);
                    new AlertDialog.Builder(new ContextThemeWrapper(HdrmPlayerActivity.this,
                            android.R.style.Theme_Material_Light_Dialog_Alert)).setMessage(callMessage).setCancelable(false)
                            .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialogInterface, int i) {
                                    finishPlayback(false);
                                }
                            }).show();

                }
            }
        }

    };

    static {
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    /**
     * Registered between onResume and onPause. It copies hardware volume changes into the control
     * bar.
     */
    public BroadcastReceiver volumeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

            // Example: index 7 of a maximum of 15 gives round(700 / 15) = 47 on the 0 to 100
            // scale.
            int proportionVolume = (int) Math.round((currentVolume * 100D) / maxVolume);

            controlBar.SetVolume(proportionVolume);
        }
    };

    /**
     * The control bar's play callback just runs OnClickPlay, so both entry points behave the same.
     */
    @Override
    public void Play(ControlBar sender) {
        FensazaLog.get(this).i(TAG, "Play");
        OnClickPlay(sender);
    }

    /**
     * Does nothing unless a player exists and playing is true. Otherwise it stops the tick timer,
     * pauses the player, and logPlayEndTime closes the play segment and keeps its second in
     * logTimeSec for the next play.
     */
    @Override
    public void Pause(ControlBar sender) {
        FensazaLog.get(this).i(TAG, "Pause");
        if (player != null && playing) {
            stopTimer();
            player.setPlayWhenReady(false);

            playing = false;
            logPlayEndTime();
        }
    }

    /**
     * Starts or resumes playback. Returns true without action when there is no player or it is
     * already playing. Otherwise it marks playing and restarts the tick timer. If the player is
     * still loading it returns false; if not, logPlayStartTime seeks to the saved point and opens
     * a segment, then playWhenReady is set.
     */
    @Override
    public boolean OnClickPlay(ControlBar sender) {
        FensazaLog.get(this).i(TAG, "OnClickPlay");

        if (player == null) {
            return true;
        }

        if (player.getPlayWhenReady() && playing) {
            return true;
        }

        showBuffering(false);
        logInfo("OnClickPlay : " + player.getPlayWhenReady());

        // The flags and the timer are set before the loading check. While playWhenReady is still
        // false, each tick returns at once.
        playing = true;
        pausedByUser = false;
        startProgressTimer();

        if (player == null) {
            return false;
        }

        if (player.isLoading()) {
            return false;
        }

        logInfo("OnClickPlay : setPlayWhenReady(true)");

        // Records the full-screen player as the last player used.
        new PlayerPreference(this).setLastPlayer("full_player");

        logPlayStartTime();

        player.setPlayWhenReady(true);

        return true;
    }

    /**
     * Maps the control bar's 0 to 100 value to a stream index. Example: 50 with a maximum of 15
     * gives round(7.5) = 8. Flag 0 shows no system volume panel.
     */
    @Override
    public void OnChangeVolume(ControlBar sender, int vol) {
        int applicationVol = (int) Math.round(((double) vol * maxVolume) / 100D);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, applicationVol, 0);
    }

    /**
     * pausedByUser is set after the pause so checkToPlay will not resume on its own. The method
     * returns true in every case.
     */
    @Override
    public boolean OnClickPause(ControlBar sender) {
        FensazaLog.get(this).i(TAG, "onClickPause");

        if (player != null && playing) {
            Pause(sender);
            pausedByUser = true;
        }

        return true;
    }

    /**
     * Only videos wider than they are tall are refitted; portrait and square videos keep their
     * layout.
     */
    @Override
    public void OnClickScreenFit(boolean isLandscape) {
        if (videoWidth > videoHeight) {
            resizeVideoView(videoWidth, videoHeight, isLandscape);
        }
    }

    @Override
    public boolean OnClickSound(ControlBar sender) {
        return true;
    }

    /**
     * The complete button exits through finishPlayback(false), which may first run the refund
     * progress check.
     */
    @Override
    public void OnClickComplete(ControlBar sender) {
        finishPlayback(false);
    }

    /**
     * The floating player is offered only for the OS, WS and WSS models while the floating
     * preference is on.
     */
    @Override
    public void OnClickFloatingMovie(ControlBar sender) {
        if (isFloatingPlayerEnabled()) {
            startFloatingPlayer();
        }
    }

    /**
     * Only multi-video models react. The model moves to its next frame as a user move; a movie
     * frame restarts the player on the new movie, an HTML frame stops playback and opens the page,
     * and other content types are ignored.
     */
    @Override
    public void OnClickNextDirection(ControlBar sender) {
        if (playerModel.isMultiVideo()) {
            FrameContentType frameContentType = playerModel.setNextVideo(true, movieEnded, studyGuid);

            if (frameContentType == FrameContentType.MOVIE) {
                restartVideo();
            }
            else if (frameContentType == FrameContentType.ETC) {
                stopCurrentVideo();
                openFrameHtml();
            }
        }
    }

    /**
     * Same as the next button, except that setPrevVideo takes neither movieEnded nor the session
     * id.
     */
    @Override
    public void OnClickPrevDirection(ControlBar sender) {
        if (playerModel.isMultiVideo()) {
            FrameContentType frameContentType = playerModel.setPrevVideo(true);

            if (frameContentType == FrameContentType.MOVIE) {
                restartVideo();
            }
            else if (frameContentType == FrameContentType.ETC) {
                stopCurrentVideo();
                openFrameHtml();
            }
        }
    }

    /**
     * The index viewer uses the same HasPpt condition as the PPT viewer; its entries were loaded
     * in initControlBar.
     */
    @Override
    public boolean OnClickIndexFull(ControlBar sender, boolean isLandscape) {
        if (playerModel.HasPpt()) {
            toggleIndexViewer(true);
        }
        return true;
    }

    @Override
    public boolean OnClickPptFull(ControlBar sender, boolean isLandscape) {
        if (playerModel.HasPpt()) {
            togglePptViewer(true);
        }
        return true;
    }

    /**
     * Skips 10 seconds forward while playWhenReady is set. It returns early when the target is
     * past the restriction limit; otherwise it closes the log at the current second, seeks, and
     * opens a segment at the target, capped at the duration. Example: at 30 s in a 100 s movie it
     * ends the log at 30 and seeks and starts a new segment at 40. It always returns true.
     */
    @Override
    public boolean OnClickForward(ControlBar sender) {
        long endSec = getDurationTime();
        long currentSec = getCurrentTime();
        long forwardTime = currentSec + 10;

        // When a quiz is pending and the company option is on, the model's quiz-missing request
        // runs before the jump.
        checkQuizMissing();

        if (player != null && player.getPlayWhenReady()) {
            if (IsProgressRestriction((int) forwardTime)) {
                return true;
            }

            int endPlayLogSec = (int) currentSec;

            try {
                endPlayLog(endPlayLogSec);

                long startPlayLogSec = (endSec > forwardTime) ? forwardTime : endSec;

                setCurrentTime(startPlayLogSec);
                startPlayLog((int) startPlayLogSec);
            } catch (Exception e) {
                FensazaLog.get(getBaseContext()).printStackTrace(e);
            }
        }

        return true;
    }

    /**
     * Jumps 10 seconds back while playWhenReady is set, clamped at 0. Unlike the forward skip, it
     * makes no restriction check. Example: at 6 s the target becomes 0.
     */
    @Override
    public boolean OnClickBack(ControlBar sender) {
        try {
            checkQuizMissing();
            if (player != null && player.getPlayWhenReady()) {
                long currentSec = getCurrentTime();
                long backTime = currentSec - 10;
                endPlayLog((int) currentSec);

                if (backTime <= 0) {
                    backTime = 0;
                }

                setCurrentTime(backTime);
                startPlayLog((int) backTime);
            }
        } catch (Exception e) {
            FensazaLog.get(getBaseContext()).printStackTrace(e);
        }

        return true;
    }

    /**
     * Steps down by 0.1 and clamps at minSpeed. Restarting the tick timer also zeroes
     * elapsedTicks, which restarts the count for interval alerts.
     */
    @Override
    public boolean OnClickSpeedDown(ControlBar sender) {
        playRate -= 0.1;

        if (playRate < minSpeed) {
            playRate = minSpeed;
        }

        setPlaybackSpeed(playRate);
        startProgressTimer();
        return true;
    }

    /**
     * Steps up by 0.1 and clamps at maxSpeed. Example: with maxSpeed 2.0, a rate of 1.95 becomes
     * 2.0.
     */
    @Override
    public boolean OnClickSpeedUp(ControlBar sender) {
        playRate += 0.1;

        if (playRate > maxSpeed) {
            playRate = maxSpeed;
        }

        setPlaybackSpeed(playRate);
        startProgressTimer();
        return true;
    }

    /**
     * Action "1" marks the start. Action "2" marks the end, closes the log at the end second,
     * opens one at the start and seeks back there. Action "0" clears the range and resumes logging
     * at the current position. Example: start 30 and end 50 give repeatSec 20.
     */
    @Override
    public void OnClickRepeat(String action) {
        if ("1".equals(action)) { // set repeat start
            repeatStartTime = getCurrentTime();
        }
        else if ("2".equals(action)) { // set repeat end
            repeatEndTime = getCurrentTime();
            repeating = true;

            endPlayLog((int) repeatEndTime);
            startPlayLog((int) repeatStartTime);

            repeatSec = (int) (repeatEndTime - repeatStartTime);

            setCurrentTime(repeatStartTime);
        }
        else if ("0".equals(action)) { // reset
            endPlayLog((int) repeatEndTime);

            repeatStartTime = 0;
            repeatEndTime = 0;
            repeating = false;
            repeatSec = 0;

            startPlayLog((int) getCurrentTime());
        }
    }

    @Override
    public void OnProgressChanged(ControlBar sender, int sec) {
    }

    /**
     * Keeps the control bar from hiding while the finger is on the seek bar.
     */
    @Override
    public void OnStartTrackingTouch(ControlBar sender, int sec) {
        logDebug("OnStartTrackingTouch : " + sec);
        seeking = true;
        checkQuizMissing();

        sender.CancelHideSmoothly();

    }

    /**
     * A drag takes effect only while playWhenReady is set. A target past the restriction is pulled
     * back to restrictedPosition, and if the player is already at or beyond that point the drag is
     * dropped. Example: with a 120 s limit at 60 s, a drag to 300 s seeks to 120 s; at 150 s it
     * does nothing.
     */
    @Override
    public void OnStopTrackingTouch(ControlBar sender, int sec) {
        if (player == null || !player.getPlayWhenReady()) {
            seeking = false;
            return;
        }

        logDebug("OnStartTrackingTouch : " + sec);

        if (IsProgressRestriction(sec)) {
            long currentSec = getCurrentTime();
            sec = restrictedPosition;

            if (currentSec >= sec) {
                sender.HideSmoothly();
                seeking = false;
                return;
            }
        }

        logDebug("OnStartTrackingTouch : " + sec);

        try {
            // The log is restarted only when the target lies within the duration, but the seek
            // itself always runs.
            if ((int) getDurationTime() >= sec) {
                restartPlayLog(sec);
            }

            setCurrentTime(lastViewSec = sec);
            controlBar.SetProgress(sec);
        } catch (Exception e) {
            FensazaLog.get(getBaseContext()).printStackTrace(e);
        }

        sender.HideSmoothly();
        seeking = false;
    }

    /**
     * Walks forward from the current mark to the first mark with a real slide URL that differs
     * from the current slide, so consecutive marks that share a slide are skipped. Marks with a
     * null URL or "notPt" have no slide. Always returns false.
     */
    @Override
    public boolean OnPptRightMove() {
        ArrayList<MarkDataModel> markDataList = playerModel.m_arMarkList;

        if (markDataList != null && currentMark != null) {
            if (markDataList.size() > 0) {
                MarkDataModel markData = currentMark;
                int markDataIndex = playerModel.m_arMarkList.indexOf(markData);
                int markSize = playerModel.m_arMarkList.size();
                MarkDataModel addMarkData;

                for (int i = markDataIndex; i < markSize; i++) {
                    addMarkData = playerModel.m_arMarkList.get(i);

                    if (addMarkData.pptUrl != null && !addMarkData.pptUrl.equals("notPt")) {
                        if (markData.markNo != addMarkData.markNo && !markData.pptUrl.equals(addMarkData.pptUrl)) {
                            currentMark = addMarkData;

                            pptViewer.SetLoadWebView(addMarkData.pptUrl);

                            break;
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * Mirror of the right move: it walks backward from the current mark toward index 0 and stops
     * at the first different real slide.
     */
    @Override
    public boolean OnPptLeftMove() {
        ArrayList<MarkDataModel> markDataList = playerModel.m_arMarkList;

        if (markDataList != null && currentMark != null) {
            if (markDataList.size() > 0) {
                MarkDataModel markData = currentMark;
                int markDataIndex = playerModel.m_arMarkList.indexOf(markData);
                MarkDataModel addMarkData;

                for (int i = markDataIndex; i >= 0; i--) {
                    addMarkData = playerModel.m_arMarkList.get(i);

                    if (addMarkData.pptUrl != null && !addMarkData.pptUrl.equals("notPt")) {
                        if (markData.markNo != addMarkData.markNo && !markData.pptUrl.equals(addMarkData.pptUrl)) {
                            currentMark = addMarkData;

                            pptViewer.SetLoadWebView(addMarkData.pptUrl);

                            break;
                        }
                    }
                }
            }
        }

        return false;
    }

    @Override
    public boolean OnPptClose() {

        togglePptViewer(false);

        return false;
    }

    /**
     * markValue is in milliseconds; seekToMillis converts it and applies the restriction check
     * before the viewer closes.
     */
    @Override
    public boolean OnPptPlay() {
        if (currentMark != null) {
            seekToMillis(currentMark.markValue);
            togglePptViewer(false);
        }
        return false;
    }

    @Override
    public boolean OnIndexClose() {
        toggleIndexViewer(false);

        return false;
    }

    /**
     * Seeks to the chosen index entry, given in milliseconds, then closes the viewer. seekToMillis
     * ignores the seek while playback is paused.
     */
    @Override
    public boolean OnIndexChnaged(int nMilSec) {
        seekToMillis(nMilSec);
        toggleIndexViewer(false);

        return false;
    }

    /**
     * Order matters. bindViews must run before initViews, because initViews adds views into
     * detectRootLayout. initComponents creates playerModel, which initControlBar, startVideo and
     * the alert settings all read. The ExoPlayer itself is only created in onResume.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        getIntent().getStringExtra(INTENTKEY_STUDY_END_DATE);
        courseEndDate = getIntent().getStringExtra(INTENTKEY_COURSE_END_DATE);
        getIntent().getStringExtra(INTENTKEY_REVIEW_END_DATE);

        // Built before super.onCreate; it does not depend on any view.
        dataSourceFactory = createSourceFactory(true);
        handler = new Handler();
        progressUpdateTask = new ProgressUpdateTask();
        studyEndAlertTask = new StudyEndAlertTask();

        // The manager is static, so it is installed once per process and later activities find it
        // already set.
        if (CookieHandler.getDefault() != cookieManager) {
            CookieHandler.setDefault(cookieManager);
        }

        super.onCreate(savedInstanceState);

        setContentView(R.layout.library_player);
        // These window flags keep the screen on and let the player show over the lock screen. On
        // API 27 and later the setShowWhenLocked and setTurnScreenOn calls are made as well.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true);
            setTurnScreenOn(true);
        }

        playerPreference = new PlayerPreference(this);
        loginPreference = new LoginPreference(this);
        studyGuid = UUID.randomUUID().toString().toUpperCase();
        String newPlayerSettingJson = playerPreference.getNewPlayerSetting();
        playerSetting = new Gson().fromJson(newPlayerSettingJson, PlayerSettingData.class);

        bindViews();
        initViews();
        initComponents();
        initControlBar();
        bindListeners();
        startVideo();

        // The "vertical_use_yn" extra set to "Y" locks to sensor portrait and switches the control
        // bar's layout. Any other value locks to sensor landscape.
        String vertHoriz = getIntent().getStringExtra("vertical_use_yn");

        if ("Y".equalsIgnoreCase(vertHoriz)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            controlBar.setControlOrientation(true);
        }
        else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }

        String osha = getIntent().getStringExtra("osha_yn");
        if ("Y".equalsIgnoreCase(osha)) {
            initSensor();
        }

        quizDisplaySec = getIntent().getIntExtra(INTENTKEY_QUIZ_SEC, 0);

        // These alert settings come from the model, so initComponents must already have run.
        alertSec = playerModel.getAlertSec();
        alertRepeatYn = playerModel.getAlertRepeatYN();
        alertMessage = playerModel.getAlertMessage();
        alertShowType = playerModel.getAlertShowType();

        promiseSubmitYn = getIntent().getStringExtra("edu_promise_submit_yn");
        String sOpenSec = getIntent().getStringExtra("open_sec");

        // Integer.valueOf throws on non-numeric text, which would abort onCreate.
        if (sOpenSec != null && !"".equals(sOpenSec)) {
            openSec = Integer.valueOf(sOpenSec);
        }


        // With the ensure-movie alert turned on, playback waits for that dialog, and its OK path
        // starts playback through checkToPlay.
        if (playerPreference.isShowAlertEnsureMovie()) {
            showEnsureMovieDialog();
        }

    }

    /**
     * Back pauses and asks for confirmation instead of closing at once. Quitting goes through
     * finishPlayback(false), and cancelling resumes through controlBar.Play. Other keys get the
     * default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
           switch (keyCode) {
               case KeyEvent.KEYCODE_BACK:
                   controlBar.Pause();

                   new AlertDialog.Builder(new ContextThemeWrapper(HdrmPlayerActivity.this,
                           android.R.style.Theme_Material_Light_Dialog_Alert)).setMessage(R.string.message_guide_quit_player).setCancelable(false)
                           .setPositiveButton(R.string.button_quit, new DialogInterface.OnClickListener() {

                               @Override
                               public void onClick(DialogInterface dialog, int which) {
                                   finishPlayback(false);
                               }
                           }).setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                               @Override
                               public void onClick(DialogInterface dialog, int which) {
                                   controlBar.Play();
                               }
                           }).show();
                   return true;
           }
           return super.onKeyDown(keyCode, event);
    }

    /**
     * The hardware volume keys change the stream themselves; this only refreshes the control bar
     * once the key is released.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            // Example: index 10 of 15 gives round(66.67) = 67.
            int proportionVolume = (int) Math.round((double) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / maxVolume * 100D);
            controlBar.SetVolume(proportionVolume);
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Clears shouldRestorePosition so the next initializePlayer does not seek to the position
     * saved from the previous player.
     */
    @Override
    public void onNewIntent(Intent intent) {
        shouldRestorePosition = false;
        setIntent(intent);
    }

    /**
     * The end-of-day runnables are scheduled on every start because onStop removes them.
     */
    @Override
    public void onStart() {
        super.onStart();

        scheduleEndDateCheck();

        FensazaLog.get(this).i(TAG, "onStart Called");
        Log.d(TAG, "onStart():EndDateCheckRunnable");
    }

    /**
     * Closes the running play segment, at the repeat end while repeating and otherwise at the
     * current second, then saves progress through the model and stops the sensor. The player
     * itself is kept until onStop.
     */
    @Override
    public void onPause() {
        super.onPause();

        FensazaLog.get(this).i(TAG, "onPause Called");

        unregisterVolumeReceiver();

        if (playerPreference.isUseStudyAnalytics()) {
            faceDetect.stopTimer();
        }

        stopTimer();
        controlBar.Pause();

        if (player != null) {
            if (playing) {
                if (repeating) {
                    endPlayLog((int) repeatEndTime);
                }
                else {
                    logEndPlay();
                }
            }

            savePlayLogProgress();
        }

        resetPlayFlags();

        if (sensorDetector != null)
            sensorDetector.stop();
    }

    /**
     * When moviePath is set, startVideo reloads the path and play log from the model and
     * initializePlayer builds a new player. On the first launch startVideo therefore runs twice,
     * once in onCreate and once here. After openFrameHtml has emptied the path, nothing is
     * rebuilt.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (isFloatingPlayerEnabled()) {
            playerPreference.setLastPlayer("full_player");
        }

        FensazaLog.get(this).i(TAG, "onResume Called");


        if (!TextUtils.isEmpty(moviePath)) {
            startVideo();
            initializePlayer();


            updateControlBarInfo();
        }

        controlBar.setVisibility(View.VISIBLE);

        registerVolumeReceiver();

        // Face detection starts only when analytics are on and camera permission is already
        // granted; no permission is requested here.
        if (playerPreference.isUseStudyAnalytics()) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
                faceDetect.startTimer();
        }

        if (sensorDetector != null)
            sensorDetector.start();
    }

    /**
     * Runs after onStart and before onResume, so the restored position and flag are in place when
     * onResume calls initializePlayer.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        if (playerModel != null) {
            playerModel.restoreSavedPlayData((StudyPlayData) savedInstanceState.getSerializable("backup_play_data"));
        }

        playerPosition = savedInstanceState.getLong("play_position");
        shouldRestorePosition = savedInstanceState.getBoolean("restore_value");

        logDebug("onRestoreInstanceState : " + playerPosition + ", " + shouldRestorePosition);
    }

    /**
     * The player is released first so that releasePlayer captures playerWindow, playerPosition and
     * shouldRestorePosition before they are written to the bundle.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        releasePlayer();

        if (playerModel != null) {
            outState.putSerializable("backup_play_data", playerModel.getSavingPlayData());
        }

        outState.putBoolean("restore_value", shouldRestorePosition);
        outState.putLong("play_position", playerPosition);

        logDebug("onSaveInstanceState : " + playerPosition + ", " + shouldRestorePosition);

        super.onSaveInstanceState(outState);
    }

    /**
     * Removes the end-date runnables and releases the player and the local server. onStart and
     * onResume create them again.
     */
    @Override
    public void onStop() {
        super.onStop();

        if (progressUpdateTask != null && !progressUpdateTask.isCancelled()) {
            handler.removeCallbacks(progressUpdateTask);
        }

        if (studyEndAlertTask != null && !studyEndAlertTask.isCancelled()) {
            handler.removeCallbacks(studyEndAlertTask);
        }

        FensazaLog.get(this).i(TAG, "onStop Called");

        releasePlayer();
        stopLocalServer();
    }

    /**
     * For WH models with sync-when-module turned off, posts the model's save URL and logs the
     * response. It then releases the camera, local server and player. progressTimer is cancelled
     * last, and a cancelled Timer accepts no new tasks.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (playerPreference.isNotuseSyncWhenModule() && playerModel instanceof PlayerWHModel) {
            String url = ((PlayerWHModel) playerModel).callSaveApi();

            new Call(url).setMethod("POST").call(new Callback() {
                @Override
                public void onResponse(Call call, int responseCode, Response res) {

                    Map<String, String> map = new HashMap<>();
                    map.put("url", call.getUrl());
                    LogSendManager.sendLog(getApplicationContext(), "_DEBUG_", "정형학습_진도", "B2B_PROGRESS_PlayLogCourse", call, res, map);
                }
            });
        }

        if (playerPreference.isUseStudyAnalytics()) {
            if (faceDetect != null) {
                faceDetect.stopTimer();
                faceDetect.releaseCameraSource();
            }
        }


        FensazaLog.get(this).i(TAG, "onDestroy Called");

        stopLocalServer();
        releasePlayer();
        resetPlayFlags();
        progressTimer.cancel();
    }

    /**
     * Reapplies immersive mode whenever the window regains focus, for example after a dialog
     * closes, and refreshes the volume display.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (!hasFocus)
            return;

        hideSystemUi();
        int curVol = (int) Math.round((double) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / maxVolume * 100D);
        controlBar.onWindowFocusChanged(hasFocus);
        controlBar.SetVolume(curVol);
    }

    /**
     * The quiz and pledge pages resume playback whatever their result. A frame page that returns
     * OK either closes the player or loads the frame it asks for; a missing result intent also
     * closes the player.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intentData) {
        super.onActivityResult(requestCode, resultCode, intentData);
        if (requestCode == RequestCodeQuiz) {
            controlBar.Play();
        }
        else if (requestCode == RequestCodeHonor) {
            controlBar.Play();
        }
        else if (requestCode == RequestCodeFrame && resultCode == RESULT_OK) {
            if (intentData == null) {
                finish();
                return;
            }

            String action = intentData.getStringExtra("intent_key_action");

            if ("action_close_movie".equals(action)) {
                finish();
            }
            else if ("action_move_frame".equals(action)) {
                String takeCourseSeq = intentData.getStringExtra("intent_key_take_course_seq");
                String chapterNo = intentData.getStringExtra("intent_key_chapter_no");
                String frameNo = intentData.getStringExtra("intent_key_frame_no");

                // Integer.valueOf throws if either extra is missing or not numeric.
                if (playerModel.loadVideo(Integer.valueOf(takeCourseSeq), chapterNo, Integer.valueOf(frameNo))) {
                    FrameContentType frameContentType = playerModel.getFrameContentType();

                    if (frameContentType == FrameContentType.MOVIE) {
                        positionPopup = false;

                        // The posted runnable runs later on the main thread, after this callback
                        // returns. lastViewSec is zeroed after startVideo, so the new frame starts
                        // from its beginning.
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                playing = false;

                                releasePlayer();
                                startVideo();
                                lastViewSec = 0;
                                initializePlayer();
                            }
                        });
                    }
                    else if (frameContentType == FrameContentType.ETC) {
                        openFrameHtml();
                    }
                }
            }
        }
    }

    /**
     * Handles dialogs that pass this activity as their listener; only the positive button acts.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:

                dialog.dismiss();
                finishPlayback(false);
                break;
        }
    }

    /**
     * Chooses one of three end-of-movie paths. WHA multi-video models without auto-play-over stop
     * at the end and wait for the next button. Other multi-video models log completion and move on
     * by themselves. Single videos either show the study-end dialog or report completion and
     * rewrite the log; after that, WG models ask the server about a next chapter and other models
     * close.
     */
    public void onCompletion() {
        if (playerModel.isMultiVideo() && playerModel.hasNextVideo() && !CompanyCustomAction.isAutoPlayOver() && playerModel instanceof PlayerWHAModel) {
            savePlayLogProgress();
            endCourseLog(true);
            stopTimer();

            movieEnded = true;

            player.setPlayWhenReady(false);

            int currentTimeSec = (int) getCurrentTime();

            // The progress thumb is left alone while the user is dragging it.
            if (!seeking) {
                controlBar.SetProgress(currentTimeSec);
                controlBar.ShowAndStop();
            }
        }
        else if (playerModel.isMultiVideo()) {
            endCourseLog(true);
            savePlayLogProgress();
            advanceToNextMovie();
        }
        else {

            playerPreference = new PlayerPreference(this);

            if (playerPreference.isShowAlertMovieComplete()) {
                showStudyEndDialog();
            }
            else {
                notifyPlayCompleted();
                endCourseLog(true);
                // Logs one complete segment from 0 to the model's max view second; see
                // restartFromMark.
                restartFromMark(true);

                if (playerModel instanceof  PlayerWGModel) {
                    // The tick timer, the player and both end-date runnables are stopped before
                    // the next-chapter request, so none of them can log or prompt against the
                    // finished movie.
                    stopTimer();
                    movieEnded = true;

                    playing = false;
                    player.stop();

                    if (progressUpdateTask != null && !progressUpdateTask.isCancelled()) {
                        handler.removeCallbacks(progressUpdateTask);
                    }

                    if (studyEndAlertTask != null && !studyEndAlertTask.isCancelled()) {
                        handler.removeCallbacks(studyEndAlertTask);
                    }

                    showNextCourseRequest();
                }
                else {
                    finish();
                }
            }
        }
    }

    /**
     * Keeps only the first valid size. Once screenFitPending is set, later reports refit the view
     * to that first size in portrait-fit mode (isLandscape false). A zero width or height is
     * logged and ignored.
     */
    public void onVideoSizeChanged(int width, int height) {
        FensazaLog.get(this).d(TAG, "onVideoSizeChanged called");

        if (width == 0 || height == 0) {
            FensazaLog.get(this).e(TAG, "invalid video width(" + width + ") or height(" + height + ")");
            return;
        }

        if (!videoSizeReceived) {
            videoSizeReceived = true;
            videoWidth = width;
            videoHeight = height;
        }
        else {
            if (screenFitPending && videoSizeReceived) {
                resizeVideoView(videoWidth, videoHeight, false);
            }
        }
    }

    /**
     * Counts a face as present when either eye-open value is at least 0.1, then sends the lesson
     * identifiers with that flag. playRate is sent cast to an int, so 1.5 is sent as "1".
     */
    @Override
    public void onDetectFace(float leftEye, float rightEye, float smile, int faceId) {
        FensazaLog.get(this).i("FrameworkTag", "leftEye: " + leftEye + ", rightEye: " + rightEye + ", smile: " + smile);
        try {

            StudyPlayData course = playerModel.getSavingPlayData();
            boolean isFaceDetect = leftEye >= 0.1f || rightEye >= 0.1f;

            JsonObject params = new JsonObject();
            params.addProperty("course_cd", courseCd);
            params.addProperty("chapter_no", chapterNo);
            params.addProperty("frame_no", frameNo);
            params.addProperty("index_nm", course.courseName);
            params.addProperty("contents_seq", contentsSeq);
            params.addProperty("real_speed", String.valueOf((int) playRate));
            params.addProperty("device_nm", "android");
            params.addProperty("user_id", userId);
            params.addProperty("face", String.valueOf(isFaceDetect));
            params.addProperty("index_no", indexNo);
            params.addProperty("progress_no", progressNo);

            sendFaceDetectLog(params);

        } catch (JSONException e) {
            FensazaLog.get(getBaseContext()).printStackTrace(e);
        } catch (Exception e) {
            FensazaLog.get(getBaseContext()).printStackTrace(e);
        }

    }

    @Override
    public void onMissing() {
    }

    @Override
    public void onSendingLog() {
    }

    /**
     * The control bar starts hidden, and onResume makes it visible.
     */
    public final void bindViews() {
        detectRootLayout = (FrameLayout) findViewById(R.id.detectRoot);
        controlBar = (ControlBar) findViewById(R.id.playerControlbar);
        pptViewer = (PptViewer) findViewById(R.id.pptViewer);
        indexViewer = (IndexViewer) findViewById(R.id.indexViewer);
        bufferingBar = (ProgressBar) findViewById(R.id.pgbBuffering);

        controlBar.setVisibility(View.GONE);
    }

    /**
     * Reads playerPreference, so it must run after onCreate has created the preferences.
     */
    public final void initViews() {
        playerView = new PlayerView(getApplicationContext());
        playerView.setKeepScreenOn(true);
        playerView.setUseController(false);
        playerView.requestFocus();

        LinearLayout.LayoutParams faceDetectParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        faceDetectParams.gravity = Gravity.CENTER;

        faceDetect = new HNFaceDetect(getApplicationContext(),null);
        faceDetect.setKeepScreenOn(true);
        faceDetect.setLayoutParams(faceDetectParams);
        faceDetect.setActivity(this);
        faceDetect.setEventListener(this);

        if (!playerPreference.isUseStudyAnalytics()) {
            faceDetect.setVisibility(View.GONE);
        }

        // The face view is a 1x1 pixel view.
        FrameLayout.LayoutParams videoViewParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // A 1x1 pixel size keeps the camera view in the layout while it takes almost no screen
        // space.
        FrameLayout.LayoutParams detectParams = new FrameLayout.LayoutParams(1, 1);

        // The draw order depends on the API level. A FrameLayout draws children added later on
        // top, so on Android 8.0 and later the player view covers the face view, while on earlier
        // versions the face view is added last.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            detectRootLayout.addView(faceDetect, detectParams);
            detectRootLayout.addView(playerView, videoViewParams);
        }
        else {
            detectRootLayout.addView(playerView, videoViewParams);
            detectRootLayout.addView(faceDetect, detectParams);
        }

        // This runs after the analytics-dependent GONE above, so the view always ends up
        // INVISIBLE.
        faceDetect.setVisibility(View.INVISIBLE);
    }

    public final void bindListeners() {
        pptViewer.SetEventListener(this);
        indexViewer.SetEventListener(this);
    }

    /**
     * Copies the intent bundle into the identifier fields, then builds the player model from
     * playerType. "user_id" wins over "userId", and the last read keeps any earlier value as its
     * default. Numeric identifiers default to "0".
     */
    public final void initComponents() {
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        progressTimer = new Timer();
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        network = new Network(this);
        networkStatus = network.getNetworkType();
        toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);

        Bundle playerData = getIntent().getExtras();
        playerType = "web";

        if (playerData != null) {
            if (playerData.containsKey("userId")) {
                userId = BundleUtility.getValue(playerData, "userId", "");
            }

            if (playerData.containsKey("user_id")) {
                userId = BundleUtility.getValue(playerData, "user_id", "");
            }

            // Reached only when extras exist; without extras userId stays empty instead of
            // becoming "guest".
            if (userId.isEmpty()) {
                userId = "guest";
            }

            if (playerData.containsKey("positionPopup")) {
                this.positionPopup = BundleUtility.getValue(playerData, "positionPopup", false);
            }

            if (playerData.containsKey("playerType")) {
                playerType = BundleUtility.getValue(playerData, "playerType", "");
            }

            courseCd = BundleUtility.getValue(playerData, "course_cd", "0");
            chapterNo = BundleUtility.getValue(playerData, "chapter_no", "0");
            frameNo = BundleUtility.getValue(playerData, "frame_no", "0");
            contentsSeq = BundleUtility.getValue(playerData, "contents_seq", "0");
            progressNo = BundleUtility.getValue(playerData, "progressNo", "0");
            indexNo = BundleUtility.getValue(playerData, "index_no", "0");
            takeCourseSeq = BundleUtility.getValue(playerData, "take_course_seq", "0");
            userId = BundleUtility.getValue(playerData, "user_id", userId);

            // A well-formed "defaultInfo" string overrides the course, take-course, chapter and
            // frame values just read.
            parseDefaultInfo(BundleUtility.getValue(playerData, "defaultInfo", ""));
        }

        playerModel =  PlayerModelFactory.Instance().Get(this, playerType);
        drmType = BundleUtility.getValue(playerData, "drmType", "");
        restrictionEnabled = playerModel.CheckProgressRestriction();
    }

    public final void logInfo(String message) {
        FensazaLog.get(this).i(TAG, message);
    }

    public final void logDebug(String message) {
        FensazaLog.get(this).d(TAG, message);
    }

    /**
     * Sets up the control bar and the speed rules. The OS, WS and WSS models get the stored pass
     * percent. Speed controls are hidden when the company disables course rates for other models,
     * or when the model or the preference hides them. A saved rate is restored only with
     * speed-keep on and only for non-OS, non-WS models. A positive model default rate then
     * overrides it, and the result is clamped to the model's limits.
     */
    public final void initControlBar() {
        controlBar.InitControlBar(playerModel.HasPpt(), playerModel.title);
        indexViewer.SetIndexContetns(playerModel.m_arMarkList);

        if (playerSetting != null) {
            if (playerModel instanceof PlayerOSModel) {
                ((PlayerOSModel) playerModel).setPassPercent(playerSetting.imaginePassPercent);
            }
            else if (playerModel instanceof  PlayerWSModel) {
                ((PlayerWSModel) playerModel).setPassPercent(playerSetting.imaginePassPercent);
            }
            else if (playerModel instanceof PlayerWSSModel) {
                ((PlayerWSSModel) playerModel).setPassPercent(playerSetting.imaginePassPercent);
            }
        }

        if (!CompanyCustomAction.isCoursePlayRateDisable() || playerModel instanceof PlayerOSModel || playerModel instanceof PlayerWSModel || playerModel instanceof PlayerWSSModel) {
            if (!playerModel.ShowSpeedControl() || !playerPreference.isShowSpeedButton()) {
                controlBar.HideSpeedLayout();
            }
            else if (CompanyCustomAction.isPlayerSpeedKeep()) {
                if (!(playerModel instanceof PlayerOSModel || playerModel instanceof  PlayerWSModel)) {
                    playRate = playerPreference.getPlayrate();
                }
            }
        }
        else {
            controlBar.HideSpeedLayout();
        }

        float defaultRate = playerModel.getDefaultRate();

        if (defaultRate > 0) {
            playRate = defaultRate;
        }

        if (isFloatingPlayerEnabled()) {
            controlBar.setFloatingMovieButton(playerPreference.isUseFloatingPlayer());
        }

        controlBar.showDirectionButton(playerModel.showDirectionButton());
        maxSpeed = playerModel.getMaxSpeedRate();

        // The maximum is applied before the minimum. Example: a saved rate of 2.5 with limits of
        // 0.8 to 2.0 becomes 2.0.
        if (playRate > maxSpeed) {
            playRate = maxSpeed;
        }

        minSpeed = playerModel.getMinSpeedRate();

        if (playRate < minSpeed) {
            playRate = minSpeed;
        }

        logDebug("speed : " + playRate);

        // Looked up here because stopCurrentVideo, restartVideo and the ticker use it.
        subtitleView = (TextView) findViewById(R.id.textview_subtitle);
    }

    /**
     * Keeps the current pitch, updates the rate label and stores the rate in preferences. While
     * playing, it splits the play log at the current second, so the new segment starts with the
     * updated playRate.
     */
    public final void setPlaybackSpeed(float rate) {
        if (player == null) {
            logInfo("mdeia player is null. by change speed");
            return;
        }

        checkQuizMissing();

        PlaybackParameters playbackParameters = player.getPlaybackParameters();
        playbackParameters = new PlaybackParameters(rate, playbackParameters.pitch);

        controlBar.SetMediaRateText(rate);
        player.setPlaybackParameters(playbackParameters);

        if (playerPreference != null) {
            playerPreference.setPlayrate(rate);
        }

        if (playing) {
            int endTimeSec = (int) getCurrentTime();
            endPlayLog(endTimeSec);
            startPlayLog(endTimeSec);
        }
    }

    /**
     * The ticker calls this every third tick from the sixth on (6, 9, 12, and so on). When the
     * type changes, the local player types return without recording it. Other types record it and,
     * if the company requires mobile data warnings, pause and show a dialog by alert type: 4
     * offers OK only, 1 and 3 offer OK or quit. Type 2 and unknown types show nothing.
     */
    public final void checkNetworkStatus() {

        if (network == null) {
            network = new Network(this);
        }

        Network.STATUS currentNetworkStatus = network.getNetworkType();

        int networkAlertType = PlayerMessageUtility.getNetworkSettings(this);
        String message = PlayerMessageUtility.getNetworkChangeMessage(this, networkAlertType);

        if (currentNetworkStatus != networkStatus) {
            if (("local".equals(playerType)) || "localSangSang".equals(playerType)) {
                return;
            }

            networkStatus = currentNetworkStatus;

            if (networkAlertType == 2) {
                return;
            }

            if (CompanyCustomAction.isNeedShowMobileDataWarnPopup(getBaseContext())) {
                switch (networkAlertType) {
                    case 4:
                        controlBar.Pause();

                        new AlertDialog.Builder(new ContextThemeWrapper(HdrmPlayerActivity.this, android.R.style.Theme_Material_Light_Dialog_Alert))
                                .setTitle(R.string.message_notice).setMessage(message).setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                PlayerMessageUtility.setOnMovieStatus(HdrmPlayerActivity.this);
                                controlBar.Play();
                            }
                        }).show();
                        break;
                    case 3: {
                        controlBar.Pause();

                        new AlertDialog.Builder(new ContextThemeWrapper(HdrmPlayerActivity.this,
                                android.R.style.Theme_Material_Light_Dialog_Alert)).setTitle(R.string.message_notice).setMessage(message)
                                .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        PlayerMessageUtility.setOnMovieStatus(HdrmPlayerActivity.this);
                                        controlBar.Play();
                                    }
                                }).setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                finish();
                            }
                        }).show();
                        break;
                    }

                    case 1:
                        controlBar.Pause();

                        new AlertDialog.Builder(new ContextThemeWrapper(HdrmPlayerActivity.this,
                                android.R.style.Theme_Material_Light_Dialog_Alert)).setTitle(R.string.message_notice).setMessage(message)
                                .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        PlayerMessageUtility.setOnMovieStatus(HdrmPlayerActivity.this);
                                        controlBar.Play();
                                    }
                                }).setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                finish();
                            }
                        }).show();
                        break;

                    default:
                        break;
                }
            }
        }
    }

    /**
     * Runs before forward and back skips, seek-bar drags and speed changes while a quiz is pending
     * and the company option is on. An "OK" in the response's "m" field cancels the scheduled quiz
     * by zeroing quizDisplaySec.
     */
    public final void checkQuizMissing() {
        if (quizDisplaySec > 0 && CompanyCustomAction.hadAccidentQuizControl()) {
            playerModel.requestQuizMissing(new Callback() {
                @Override
                public void onResponse(Call call, int responseCode, Response res) {
                    if (res != null && res instanceof JsonResponse && ((JsonResponse) res).getString("m").equals("OK")) {
                        quizDisplaySec = 0;
                    }
                }
            });
        }
    }

    /**
     * Returns true and shows a toast when a move target lies past the furthest allowed second, the
     * larger of lastViewSec and the model's max view second. Both the cached flag and a new model
     * check must enable the rule. restrictedPosition is updated even when the move is allowed.
     * Example: lastViewSec 80 and a max of 120 allow 120 and block 121.
     */
    public boolean IsProgressRestriction(int movePosition) {
        if (restrictionEnabled && playerModel.CheckProgressRestriction()) {
            int maxViewSec = playerModel.getMaxViewSec();

            if ((int) lastViewSec >= maxViewSec) {
                restrictedPosition = (int) lastViewSec;
            }
            else {
                restrictedPosition = maxViewSec;
            }

            logInfo("IsProgressRestriction  serverLastViewSec :" + lastViewSec + " localMaxViewSec : " + maxViewSec + " max_view_sec: "
                    + maxViewSec + " movePosition: " + movePosition);

            if (movePosition <= restrictedPosition) {
                return false;
            }

            // The message depends only on whether the intent has the "progress_not_move_message"
            // extra, not on its value.
            if (getIntent().hasExtra("progress_not_move_message")) {
                toast.setText(R.string.message_cannot_move_progress_bar);
            }
            else {
                toast.setText(R.string.message_can_move_after_study_end);
            }

            toast.show();
            return true;
        }

        return false;
    }

    /**
     * Only shake events act: a shake pauses playback and opens the osha dialog, whose OK button
     * ends the activity.
     */
    public void initSensor() {
        sensorDetector = new SensorDetector(this, SensorType.ACCELEROMETER);
        sensorDetector.mSensorListener = new SensorDetector.ISensorListener() {
            @Override
            public void onStepDetected() {
            }

            @Override
            public void onSensorChanged(float x, float y, float z, int eventCount) {
            }

            @Override
            public void onShake(float x, float y, float z, int eventCount) {
                controlBar.Pause();
                showOshaDialog();
            }
        };
    }

    /**
     * Sizes the dialog from the window size and its long-to-short side ratio. By default the
     * height is 80% of the screen height and the width is 100 px more. Ratios of 2.4 or more use
     * 90% of the height, and ratios below 1.7 (API 30 and later) or 1.6 (earlier) use 30% of the
     * width. Widths under 600 px are replaced with a fixed 650 by 550.
     */
    public final void showOshaDialog() {
        View oshaDialogLayout = getLayoutInflater().inflate(R.layout.dialog_osha_noti, null);

        Button btnOk = oshaDialogLayout.findViewById(R.id.btn_osha_dialog_ok);
        TextView tvTitle = oshaDialogLayout.findViewById(R.id.tv_osha_dialog_title);
        TextView tvMessage = oshaDialogLayout.findViewById(R.id.tv_osha_dialog_message);
        TextView tvSubMessage = oshaDialogLayout.findViewById(R.id.tv_osha_dialog_sub_message);

        AlertDialog.Builder oshaAlert = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Material_Light_Dialog_Alert));
        oshaAlert.setView(oshaDialogLayout).setCancelable(false);

        tvTitle.setText(R.string.osha_alert_title);
        tvMessage.setText(Html.fromHtml(getResources().getString(R.string.osha_alert_message)));
        tvSubMessage.setText(R.string.osha_alert_sub_message);

        int screenWidth = 0;
        int screenHeight = 0;
        int dialogWidth = 0;
        int dialogHeight = 0;
        float aspectRatio = 0.0f;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowMetrics windowMetrics = getWindowManager().getCurrentWindowMetrics();
            windowMetrics.getWindowInsets().getInsetsIgnoringVisibility(WindowInsets.Type.systemBars());
            screenWidth = windowMetrics.getBounds().width();
            screenHeight = windowMetrics.getBounds().height();
            // A zero dimension leaves the ratio at 0, which falls into the below-1.4 band.
            if (screenHeight <= 0 || screenWidth <= 0) {
                // 오류 난거임.
                aspectRatio = 0f;
            }
            else {
                if (screenHeight > screenWidth) {
                    // 세로모드
                    aspectRatio = (float)screenHeight / (float)screenWidth;
                }
                else {
                    aspectRatio = (float)screenWidth / (float)screenHeight;
                }
            }
            // Example: a 2400 by 1080 window has a ratio of 2.22, so the default applies: height
            // 864, width 964.
            dialogHeight = (int)(0.8 * (double) screenHeight);
            dialogWidth = dialogHeight + 100;
            if (aspectRatio >= 2.4) {
                dialogHeight = (int)((double) screenHeight * 0.9);
                dialogWidth = dialogHeight + 100;
            }
            else if (aspectRatio >= 1.4 && aspectRatio < 1.7) {
                // Example: 1280 by 800 has a ratio of 1.6, which gives a height of 384 and a width
                // of 484; that is under 600, so it later becomes 650 by 550.
                dialogHeight = (int)((double) screenWidth * 0.3);
                dialogWidth = dialogHeight + 100;
            }
            else if (aspectRatio < 1.4) {
                dialogHeight = (int)((double) screenWidth * 0.3);
                dialogWidth = dialogHeight + 100;
            }

        }
        else {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            screenWidth = displayMetrics.widthPixels;
            screenHeight = displayMetrics.heightPixels;
            if (screenHeight <= 0 || screenWidth <= 0) {
                // 오류 난거임.
                aspectRatio = 0f;
            }
            else {
                if (screenHeight > screenWidth) {
                    // 세로모드
                    aspectRatio = (float)screenHeight / (float)screenWidth;
                }
                else {
                    aspectRatio = (float)screenWidth / (float)screenHeight;
                }
            }
            // Same sizing using DisplayMetrics for versions before API 30.
            dialogHeight = (int)(0.8 * (double) screenHeight);
            dialogWidth = dialogHeight + 100;
            if (aspectRatio >= 2.4) {
                dialogHeight = (int)((double) screenHeight * 0.9);
                dialogWidth = dialogHeight + 100;
            }
            else if (aspectRatio >= 1.4 && aspectRatio < 1.6) {
                dialogHeight = (int)((double) screenWidth * 0.3);
                dialogWidth = dialogHeight + 100;
            }
            else if (aspectRatio < 1.4) {
                dialogHeight = (int)((double) screenWidth * 0.3);
                dialogWidth = dialogHeight + 100;
            }
        }

        oshaDialog = oshaAlert.create();
        oshaDialog.show();
        Window dialogWindow = oshaDialog.getWindow();

        // 최소 사이즈 제한. 너무 작은 경우는 최소사이즈로 해버리기.
        if (dialogWidth < 600) {
            // Width and height are replaced together, so the fixed size ignores the screen ratio.
            dialogWidth = 650;
            dialogHeight = 550;
        }

        // The size is set on the dialog's window after show().
        dialogWindow.setLayout(dialogWidth, dialogHeight);

        dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // OK closes the player with RESULT_OK and "osha_detected" set to true in the result.
        btnOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                oshaDialog.dismiss();

                Intent intentResult = new Intent();
                intentResult.putExtra("osha_detected", true);
                setResult(RESULT_OK, intentResult);
                finish();
            }
        });

    }

    /**
     * The HTTP factory handles http and https; DefaultDataSourceFactory handles other schemes such
     * as file and asset URIs.
     */
    public DataSource.Factory createDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        return new DefaultDataSourceFactory(this, bandwidthMeter, createHttpDataSourceFactory(bandwidthMeter));
    }


    public HttpDataSource.Factory createHttpDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        return new DefaultHttpDataSourceFactory(Util.getUserAgent(this, "ExamplePlayer"), bandwidthMeter);
    }


    /**
     * false gives a factory without the bandwidth meter, which is used for DASH and
     * SmoothStreaming manifests.
     */
    public final DataSource.Factory createSourceFactory(boolean useBandwidthMeter) {
        return createDataSourceFactory(useBandwidthMeter ? bandwidthMeter : null);
    }

    /**
     * Picks the source type from the given extension, or from the URI's last path segment when
     * none is given. Example: "mp4" becomes ".mp4", which inferContentType maps to TYPE_OTHER and
     * so to an ExtractorMediaSource with the load-error listener; ".m3u8" gives HLS.
     */
    public final MediaSource buildMediaSource(Uri uri,String fileExt) {
        String extension = "";

        if (!TextUtils.isEmpty(fileExt)) {
            extension = "." + fileExt;
        }
        else {
            extension = uri.getLastPathSegment();
        }

        int type = Util.inferContentType(extension);

        switch (type) {
            case C.TYPE_DASH:
                return new DashMediaSource(uri, createSourceFactory(false),
                        new DefaultDashChunkSource.Factory(dataSourceFactory), handler, eventLogger);
            case C.TYPE_SS:
                return new SsMediaSource(uri, createSourceFactory(false),
                        new DefaultSsChunkSource.Factory(dataSourceFactory), handler, eventLogger);
            case C.TYPE_HLS:
                return new HlsMediaSource(uri, dataSourceFactory, handler, eventLogger);
            case C.TYPE_OTHER:
                return new ExtractorMediaSource(uri, dataSourceFactory, new DefaultExtractorsFactory(), handler,
                        mediaSourceListener);
            default: {
                // Unknown types throw; initializePlayer catches this and logs an init failure.
                throw new IllegalStateException("Unsupported type: " + type);
            }
        }
    }

    /**
     * Scales the player view to the video's aspect ratio, using the full display width in
     * landscape or the full height otherwise. Example: a 1280 by 720 video on a 2400 px wide
     * display in landscape gives 2400 by 1350.
     */
    public final void resizeVideoView(int w, int h, boolean isLandscape) {
        float sizeRatio = (float) w / h;

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        int intWidth = displayMetrics.widthPixels;
        int intheight = displayMetrics.heightPixels;
        ViewGroup.LayoutParams lp = playerView.getLayoutParams();

        if (isLandscape) {
            lp.width = intWidth;
            lp.height = (int) (intWidth / sizeRatio);

        }
        else {
            lp.width = (int) (intheight * sizeRatio);
            lp.height = intheight;

        }

        playerView.setLayoutParams(lp);
        playerView.postInvalidate();
    }

    /**
     * Sticky immersive mode hides the status and navigation bars; an edge swipe shows them for a
     * moment and they hide again.
     */
    public final void hideSystemUi() {
        View envDecorView = getWindow().getDecorView();
        envDecorView
                .setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    /**
     * Creates the player with adaptive track selection, attaches the listeners and the view,
     * builds and prepares the media source from moviePath, then restores the position if
     * releasePlayer saved one. Any exception is logged and reported, and the method then returns
     * without the success log or the speed setting. The speed is applied last with pitch 1.0.
     */
    public final void initializePlayer() {
        resetPlayFlags();

        try {

            // 1. Create a default TrackSelector
            AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
            DefaultTrackSelector trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);

            // 2. Create the player
            player = ExoPlayerFactory.newSimpleInstance(this, trackSelector);
            player.addListener(playerListener);

            eventLogger = new EventLogger(trackSelector);
            player.addMetadataOutput(eventLogger);

            player.addVideoListener(videoListener);
            player.setAudioDebugListener(eventLogger);
            player.setVideoDebugListener(eventLogger);

            playerView.setPlayer(player);

            logInfo("initializePlayer() " + moviePath);

            Uri uri = Uri.parse(moviePath);
            // The extension is the lower-cased text after the last '.'. When there is none,
            // lastIndexOf gives -1 and the whole path is used.
            int cutPos = moviePath.lastIndexOf('.');
            String fileExt = moviePath.substring(cutPos + 1).toLowerCase();

              // Each array holds one entry, and only the first media source is prepared.
              Uri[] uris = { uri };
              String[] extensions = {fileExt};

            // Returns true when storage permission had to be requested for a local file URI. The
            // method stops here and leaves the player created but not prepared.
            if (Util.maybeRequestReadExternalStoragePermission(this, uris)) {
               // The player will be reinitialized if the permission is granted.
                FensazaLog.get(this).i(TAG, "The player will be reinitialized if the permission is granted.");

                LogSendManager.sendSimpleLog(this, "_WARN_", "Player_실패Permission", "B2B_EXCEPTION_WarnDefaultException");

                return;
            }

            MediaSource[] mediaSources = new MediaSource[uris.length];
            for (int i = 0; i < uris.length; i++) {
                mediaSources[i] = buildMediaSource(uris[i], extensions[i]);
            }


            MediaSource mediaSource = mediaSources[0];

            player.prepare(mediaSource);

            setVolumeControlStream(AudioManager.STREAM_MUSIC);

            if (shouldRestorePosition) {
                logInfo("shouldRestorePosition " + playerPosition);

                // An unseekable window was saved as C.TIME_UNSET, so playback starts from the
                // window's default position.
                if (playerPosition == C.TIME_UNSET) {
                    player.seekToDefaultPosition(playerWindow);
                    logInfo("mMediaPlayer.seekToDefaultPosition(playerWindow) " + playerWindow);
                }
                else {
                    setCurrentTime(playerPosition);
                    logInfo("mMediaPlayer.seekTo(playerWindow, playerPosition)" + playerWindow + " / " + playerPosition * 1000);
                }
            }
            else {
                logInfo("shouldRestorePosition is FALSE");
            }

        } catch (Exception e) {
            FensazaLog.get(this).e(TAG, "error: " + e.getMessage());

            LogSendManager.sendLog(getApplicationContext(), "_WARN_", "Player_init실패", "B2B_EXCEPTION_WarnDefaultException", e, moviePath);
            return;
        }

        Map<String, String> map = new HashMap<>();
        map.put("playType", playerModel.getClass().getSimpleName());
        map.put("moviePath", moviePath);
        map.put("position", String.valueOf(playerPosition));
        map.put("shouldRestorePosition", String.valueOf(shouldRestorePosition));
        map.put("playRate", String.valueOf(playRate));
        map.put("studyGuid", studyGuid);
        map.put("isImagineProgress", String.valueOf(CompanyCustomAction.isRealTimeProgressImagine()));

        // WG models log their own play data; other models log the intent extras.
        if (playerModel instanceof PlayerWGModel) {
            map.put("playInfo", playerModel.getSavingPlayData().toString());
        }
        else {
            map.put("playInfo", getIntent().getExtras().toString());
        }

        map.put("drmType", drmType);
        LogSendManager.sendLog(getApplicationContext(), "_DEBUG_", "Player_init", "B2B_PLAY_PlaySuccess", map);
        logDebug("initPlayer info : " + map);

        // 플레이어 배속주기.
        player.setPlaybackParameters(new PlaybackParameters(playRate, 1.0f));

        logDebug("initPlayer speed : " + playRate);
   }

    /**
     * The clock uses the "a hh:mm" pattern here, and the ticker later rewrites it with "a h:mm" in
     * the Korean locale.
     */
    public final void updateControlBarInfo() {
        controlBar.txtIndexNm.setText(playerModel.title);
        controlBar.txtTime.setText(Utilities.GetFormattedDateString(this, new Date(), "a hh:mm"));
    }

    /**
     * Hands a non-movie frame to HtmlOnPlayerActivity with a timestamped URL and waits for its
     * result under RequestCodeFrame. moviePath is emptied first so onResume does not rebuild the
     * player when the page returns. Calls made for any model other than WHA still proceed, but
     * they are also reported as warnings.
     */
    public final void openFrameHtml() {
        moviePath = "";

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String formatDate = simpleDateFormat.format(Calendar.getInstance().getTime());
        String framePath = playerModel.getFrameHtmlUrl(formatDate);
        Intent htmlIntent = new Intent(this, HtmlOnPlayerActivity.class);

        htmlIntent.putExtra("intent_key_type", "type_frame_html");
        htmlIntent.putExtra("intent_key_url", framePath);

        if (playerModel instanceof PlayerWHAModel) {
            htmlIntent.putExtra("intent_key_base_url", ((PlayerWHAModel) playerModel).getFrameHtmlBaseUrl());
        }

        if (!(playerModel instanceof  PlayerWHAModel)) {
            Map<String, String> map = new HashMap<>();
            map.put("playerTypeName", playerModel.getClass().getName());
            map.put("savingPlayData", playerModel.getSavingPlayData().toString());
            map.put("htmlIntentData", htmlIntent.getExtras().toString());

            LogSendManager.sendLog(this, "_WARN_", "부적절한_프레임호출", "B2B_WarnHtmlCalledOnPlayer", new Exception("B2B_WarnHtmlCalledOnPlayer"), map);
        }

        startActivityForResult(htmlIntent, RequestCodeFrame);
    }

    /**
     * Resolves the movie path from the model. With no path it finishes as completed, unless a
     * multi-video frame turns out to be a movie (re-read) or an HTML page (opened). For a movie it
     * loads the resume point, opens the first play log, starts the local server for file paths and
     * saves progress. It returns true only when a movie is ready for initializePlayer.
     */
    public final boolean startVideo() {
        showBuffering(true);
        moviePath = playerModel.GetPlayerUrl();
        logDebug("startVideo() path :: " + moviePath);

        if (TextUtils.isEmpty(moviePath)) {

            if (!playerModel.isMultiVideo()) {
                showBuffering(false);

                savePlayLogProgress();

                finishPlayback(true);

                return false;
            }

            FrameContentType frameContentType = playerModel.getFrameContentType();

            // A multi-video model can still report a movie frame here, so the URL is read again.
            if (frameContentType == FrameContentType.MOVIE) {
                moviePath = playerModel.GetPlayerUrl();
                logDebug("startVideo() path :: : " + moviePath);
            }
            else if (frameContentType == FrameContentType.ETC) {
                openFrameHtml();
                return false;
            }
            else {
                showBuffering(false);

                savePlayLogProgress();

                finishPlayback(true);

                return false;
            }
        }

        lastViewSec = playerModel.GetLastViewSec();
        initPlayPosition();
        logFirstPlay();

        // An empty path makes validateMoviePath finish the activity, and startLocalServer then
        // returns at once.
        validateMoviePath();
        startLocalServer();

        updateControlBarInfo();

        savePlayLogProgress();

        return true;
    }

    /**
     * An empty path shows a toast and finishes; otherwise the URL prefix is adjusted for the
     * login's company sequence.
     */
    public final void validateMoviePath() {
        if (TextUtils.isEmpty(moviePath)) {
            Toast.makeText(getBaseContext(), R.string.message_not_movie_file, Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        moviePath = Utilities.urlPrefixChange(moviePath, loginPreference.getCompanySeq());
    }

    /**
     * Sets up the seek bar and the resume point once the duration is known. Movies of 5 s or less
     * restart from 0. WHA models without auto-play-over move to the next movie when the resume
     * point is at or past the end. Other models restart from 0 and lift the restriction when the
     * resume point is within the last 5 s. Example: a 300 s movie with lastViewSec 297 restarts at
     * 0.
     */
    public final void startVideoPlayback() {
        logInfo("startVideoPlayback correction : " + MovieRemain2EndPlayCorrectSec);

        showBuffering(false);

        long movieDuration = getDurationTime();

        if (movieDuration <= MovieRemain2EndPlayCorrectSec) {
            lastViewSec = 0;
        }
        else if (!CompanyCustomAction.isAutoPlayOver() && playerModel instanceof PlayerWHAModel) {
            if (lastViewSec >= movieDuration) {
                advanceToNextMovie();
                return;
            }
        }
        else {
            if (lastViewSec >= movieDuration - MovieRemain2EndPlayCorrectSec) {
                lastViewSec = 0;
                restrictionEnabled = false;
            }
        }

        controlBar.SetSeekBarMax((int) movieDuration);
        controlBar.SetTotalTimeText(Utilities.GetTimeString(movieDuration * 1000, false));
        controlBar.SetMediaRateText(playRate);

        controlBar.SetEventListener(this);

        if (lastViewSec > 0) {
            setCurrentTime(lastViewSec);
        }

        movieEnded = false;
    }

    /**
     * The model moves to the next frame as an automatic move. A movie frame closes the old log and
     * rebuilds the player, an HTML frame opens the page, and when there is no next frame it
     * reports completion and finishes.
     */
    public final void advanceToNextMovie() {
        FrameContentType frameContentType = playerModel.setNextVideo(false, true, studyGuid);

        if (frameContentType == FrameContentType.MOVIE) {
            endCourseLog(true);
            playing = false;
            releasePlayer();
            startVideo();
            initializePlayer();
        }
        else if (frameContentType == FrameContentType.ETC) {
            openFrameHtml();
        }
        else {
            notifyPlayCompleted();
            finish();
        }
    }

    /**
     * Used before opening an HTML frame. A movie still playing is rewound to 0 and paused through
     * the control bar, while a finished one only clears playing; the player is released in both
     * cases.
     */
    public final void stopCurrentVideo() {
        subtitleView.setVisibility(View.GONE);

        if (!movieEnded) {
            setCurrentTime(0);
            controlBar.Pause();
        }
        else {
            playing = false;
        }

        releasePlayer();
    }

    /**
     * Closes the current log, rewinds, hides subtitles and rebuilds the player for the model's new
     * current movie. setCurrentTime runs before releasePlayer, so a player must exist when this is
     * called.
     */
    public final synchronized void restartVideo() {
        logEndPlay();
        pausedByUser = false;
        setCurrentTime(0);
        subtitleView.setVisibility(View.GONE);

        if (!movieEnded) {
            controlBar.Pause();
        }
        else {
            playing = false;
        }

        releasePlayer();
        startVideo();
        initializePlayer();
    }

    /**
     * Called on every tick. On the real server, when the model both enables and reports
     * overlapping study, it pauses and shows a non-cancelable dialog whose only button finishes
     * the activity.
     */
    public final void checkOverlapStudy() {

        if (DomainAddress.isRealServer() && playerModel.CheckOverlapStudyRestriction() && playerModel.IsOverlapStudy()) {
            logInfo("IsOverlapStudy is true");

            controlBar.Pause();

            new AlertDialog.Builder(new ContextThemeWrapper(HdrmPlayerActivity.this,
                    android.R.style.Theme_Material_Light_Dialog_Alert))
                    .setMessage(R.string.message_quit_for_overlay_play)
                    .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialogInterface, int i) {
                            finish();
                        }
                    }).setCancelable(false).show();
        }
    }

    /**
     * Minutes are the seconds divided by 60 and truncated. Example: 1750 s studied against 1800 s
     * required gives 29 and 30. OK exits through finishWithResult.
     */
    public final void showRestrictionDialog(long nCrsTime, int ipassTime) {
        controlBar.Pause();

        new AlertDialog.Builder(new ContextThemeWrapper(HdrmPlayerActivity.this, android.R.style.Theme_Material_Light_Dialog_Alert))
                .setMessage(String.format(
                        "본 차시는 %d분 이상 학습, 마지막 페이지까지 모두 학습하셔야 합니다.\n(최소학습시간 미충족시 진도율 미반영)\n현재 학습시간은 %d분입니다.", ipassTime / 60,
                        nCrsTime / 60))
                .setPositiveButton("확인", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finishWithResult();
                    }
                }).show();
    }

    /**
     * Asks the server about a next chapter for the current position. With a next chapter and "Y"
     * for moving, it loads that chapter directly when auto-play-next is on, and otherwise asks the
     * user. Without move permission it finishes or shows the server's message. Null, non-JSON or
     * unsuccessful responses finish.
     */
    public final void showNextCourseRequest() {
        showLoadingDialog(this, getString(R.string.player_msg_request_info), true);

        // takeCourseSeq and frameNo must parse as integers; otherwise parseInt throws before the
        // request is sent.
        String apiUrl = String.format("%s/Fensaza_Player/Android.aspx?action=SelectMovAddinfo&course_cd=%s&take_course_seq=%d&chapter_no=%s&frame_no=%d",
                DomainAddress.getUrlMoc(getBaseContext()),
                courseCd,
                Integer.parseInt(takeCourseSeq),
                chapterNo,
                Integer.parseInt(frameNo));

        Call call = new Call(apiUrl);

        call.call(new Callback() {
            @Override
            public void onResponse(Call call, int responseCode, Response response) {
                // The loading dialog is closed before any branch, including the finish paths.
                dismissLoading();
                boolean isAutoPlayNext = CompanyCustomAction.isAutoPlayNext(courseCd);

                if (response == null || !(response instanceof JsonResponse)) {
                    finish();
                    return;
                }

                JsonResponse json = (JsonResponse)response;

                if (!"YES".equalsIgnoreCase(json.getString("IsSuccess"))) {
                    finish();
                    return;
                }

                String moveYn = json.getString("next_move_yn");
                String nextChapterNo = json.getString("next_chapter_no");
                String nextMessage = json.getString("next_move_message");

                if (nextChapterNo != null && !nextChapterNo.isEmpty()) {
                    if ("Y".equalsIgnoreCase(moveYn)) {
                        if (isAutoPlayNext) {
                            requestChapterInfo(nextChapterNo);
                        }
                        else {
                            showNextCourseDialog(nextChapterNo, nextMessage);
                        }
                    }
                    else  {
                        if (nextMessage == null || nextMessage.isEmpty()) {
                            finish();
                        }
                        else if (isAutoPlayNext) {
                            finish();
                        }
                        else {
                            showMoveNextDialog(nextMessage);
                        }
                    }
                }
                else {
                    if (isAutoPlayNext) {
                        finish();
                    }
                    else {
                        showMoveNextDialog(nextMessage);
                    }
                }

            }
        });
    }

    /**
     * An empty chapter number turns the dialog into a notice whose OK finishes.
     */
    public final void showMoveNextDialog(String message) {
        showNextCourseDialog("", message);
    }

    /**
     * Saves progress, then builds one of two non-cancelable dialogs. With no chapter number, OK
     * finishes; with one, OK loads that chapter and Cancel finishes. Server text replaces the
     * default message when it is not empty. Nothing is shown if the activity is already finishing.
     */
    public final void showNextCourseDialog(final String nextChapterNo, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(HdrmPlayerActivity.this,
                android.R.style.Theme_Material_Light_Dialog_Alert));

        Log.d(TAG, "showDialogMoveNextCourse");

        savePlayLogProgress();

        String realMessage;

        if (nextChapterNo.isEmpty()) {
            if (message == null || message.isEmpty()) {
                realMessage = getResources().getString(R.string.message_default_next_move);
            }
            else  {
                realMessage = message;
            }

            builder.setMessage(realMessage).setCancelable(false).setPositiveButton(getResources().getString(R.string.button_ok), new DialogInterface.OnClickListener() {
                // SHow Dialog Message - OK
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
        }
        else {
            if (message == null || message.isEmpty()) {
                realMessage = getResources().getString(R.string.message_next_move);
            }
            else  {
                realMessage = message;
            }

            builder.setMessage(realMessage).setCancelable(false).setPositiveButton(getResources().getString(R.string.button_ok), new DialogInterface.OnClickListener() {
                // SHow Dialog Message - OK
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    requestChapterInfo(nextChapterNo);
                }
            }).setNegativeButton(getResources().getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
                // SHow Dialog Message - CANCEL
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
        }

        if (!isFinishing()) {
            moveNextDialog = builder.create();
            moveNextDialog.show();
        }
    }

    public final void requestChapterInfo(final String chapterNo) {
        fetchChapterPlayInfo(chapterNo);
    }

    /**
     * Loads the next chapter's play info and, for WG models only, moves the model to it and
     * rebuilds the player in place. The activity's chapterNo changes as soon as a JSON response
     * arrives, before the expiry check. Non-JSON responses are ignored.
     */
    public final void fetchChapterPlayInfo(final String chapterNo) {
        String apiUrl = String.format("%s/api/Sync/PlayCourseInfoV2?course_cd=%s&take_course_seq=%d&chapter_no=%s&frame_no=%d",
                DomainAddress.getUrlApi(getBaseContext()),
                courseCd,
                Integer.parseInt(takeCourseSeq),
                chapterNo,
                Integer.parseInt(frameNo));

        Call call = new Call(apiUrl);

        call.call(new Callback() {
            @Override
            public void onResponse(Call call, int responseCode, Response response) {
                if (!(response instanceof JsonResponse)) {
                    return;
                }

                HdrmPlayerActivity.this.chapterNo = chapterNo;
                JsonResponse jsonResponse = (JsonResponse)response;
                NextCoursePlayData nextChapter = new NextCoursePlayData();

                nextChapter.courseCd = courseCd;
                nextChapter.takeCourseSeq = Integer.parseInt(takeCourseSeq);
                nextChapter.chapterNo = HdrmPlayerActivity.this.chapterNo;
                nextChapter.frameNo = Integer.parseInt(frameNo);
                nextChapter.userId = userId;
                nextChapter.passYn = jsonResponse.getString("pass_yn");
                nextChapter.lastViewSec = jsonResponse.getInt("last_view_sec");
                nextChapter.progressRestrictionYn = jsonResponse.getString("progress_restriction_yn");
                nextChapter.contentsUrl = jsonResponse.getString("contents_url");
                nextChapter.title = jsonResponse.getString("index_nm");
                nextChapter.courseName = jsonResponse.getString("course_nm");
                String studyEndDate = jsonResponse.getString("study_end_date");
                // The server's date-time is reduced to yyyy-MM-dd before the remaining-days check.
                studyEndDate = Utilities.getFormattedDateString(studyEndDate, "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd");
                nextChapter.studyEndDate = studyEndDate;

                long nRemainDt = Utilities.getRemainStudyDate(studyEndDate);

                // An expired chapter shows a toast and finishes.
                if (nRemainDt < 0) {
                    Toast.makeText(getBaseContext(), R.string.message_cannot_study_expired, Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }


                nextChapter.indexNo = jsonResponse.getInt("index_no");
                nextChapter.maxViewSec = jsonResponse.getInt("max_view_sec");
                nextChapter.studySec = jsonResponse.getInt("view_sec");
                nextChapter.compulsionStudyType = jsonResponse.getString("compulsion_study_type");
                nextChapter.vertical_use_yn  = jsonResponse.getString("vertical_use_yn");
                nextChapter.refundYn = jsonResponse.getString("refund_yn");
                nextChapter.localFilePath = Utilities.getDownloadPullPath(getApplicationContext(), takeCourseSeq, HdrmPlayerActivity.this.chapterNo);

                if (playerModel instanceof PlayerWGModel) {
                    playerModel.setModelForNextChapter(nextChapter);
                    logEndPlay();
                    playing = false;
                    releasePlayer();
                    startVideo();
                    initializePlayer();
                    scheduleEndDateCheck();
                }
            }
        });

    }

    // 종료 직전 보간 시간(초)
    private static final int MovieRemain2EndPlayCorrectSec = 5;
    /**
     * Request codes for pages started for a result; onActivityResult tells them apart by these
     * values.
     */
    private static final int RequestCodeQuiz = 8193;
    private static final int RequestCodeFrame = 8194;
    private static final int RequestCodeHonor = 8195;

    public TextView subtitleView;

    /**
     * Starts playback only when nothing blocks it: not blocked, not already playing, not paused by
     * the user, no osha dialog showing, and no ensure-movie dialog showing unless forceShow is
     * set. forceShow lets that dialog's own OK handler start playback, since the dialog can still
     * count as showing at that moment.
     */
    public final void checkToPlay(boolean forceShow) {
        if (!playbackBlocked && !playing && !pausedByUser && ((forceShow || ensureMovieDialog == null || !ensureMovieDialog.isShowing()) && (oshaDialog == null || !oshaDialog.isShowing()))) {
            logInfo("checkToPlay called");

            controlBar.Play();
        }
        else {
            logInfo("checkToPlay : " + playbackBlocked + ", " + playing + ", " + pausedByUser);
        }
    }

    /**
     * OK either asks about the last position, when positionPopup is set and a resume point exists,
     * or starts playback; Cancel closes the player. The dialog is kept for checkToPlay.
     */
    public final void showEnsureMovieDialog() {
        AlertDialog.Builder mEnsureMovieAlert = new AlertDialog.Builder(new ContextThemeWrapper(HdrmPlayerActivity.this,
                android.R.style.Theme_Material_Light_Dialog_Alert));

        mEnsureMovieAlert.setMessage(R.string.play_msg_ensuer_movie_alert).setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (positionPopup && lastViewSec > 0) {
                    showLastPositionDialog();
                }
                else {
                    checkToPlay(true);
                }
            }
        }).setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });

        ensureMovieDialog = mEnsureMovieAlert.create();
        ensureMovieDialog.show();
    }

    /**
     * Shown by StudyEndAlertTask; its only button just closes the dialog.
     */
    public final void showStudyEndSoonDialog() {
        new AlertDialog.Builder(new ContextThemeWrapper(HdrmPlayerActivity.this, android.R.style.Theme_Material_Light_Dialog_Alert))
                .setMessage(String.format("학습 기간 종료 10분 전입니다.\n종료 후에 계속 학습하셔도 진도는 저장되지 않습니다. 학습에 참고 부탁드립니다."))
                .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();

    }

    /**
     * Non-cancelable. OK reports completion, rewrites the log from 0 to the max view second and
     * closes the player.
     */
    public final void showStudyEndDialog() {
        AlertDialog.Builder mEndStudyDlg = new AlertDialog.Builder(new ContextThemeWrapper(HdrmPlayerActivity.this,
                android.R.style.Theme_Material_Light_Dialog_Alert));

        mEndStudyDlg.setMessage(R.string.play_msg_study_end_alert_nhis_health_message).setCancelable(false)
                .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        notifyPlayCompleted();
                        restartFromMark(true);
                        finish();
                    }
                });
        studyEndDialog = mEndStudyDlg.create();
        studyEndDialog.show();
    }

    /**
     * Either answer sets subtitleChoiceMade, which stops the ticker from asking again; only OK
     * turns subtitles on.
     */
    public final void showSubtitleDialog() {
        AlertDialog.Builder mSubtitleDlg = new AlertDialog.Builder(new ContextThemeWrapper(HdrmPlayerActivity.this,
                android.R.style.Theme_Material_Light_Dialog_Alert));

        mSubtitleDlg.setMessage(R.string.play_msg_subtitle_movie_alert).setCancelable(false)
                .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        subtitleChoiceMade = true;
                        subtitleVisible = true;
                    }
                }).setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        subtitleChoiceMade = true;
                        subtitleVisible = false;
                    }
                });
        subtitleDialog = mSubtitleDlg.create();
        subtitleDialog.show();
    }

    /**
     * OK keeps lastViewSec so startVideoPlayback seeks there, while Cancel zeroes it first. Both
     * set screenFitPending, and Cancel skips startVideoPlayback when it is already set. The dialog
     * is not kept in a field, so checkToPlay cannot see it.
     */
    public final void showLastPositionDialog() {
        AlertDialog.Builder mLastPositionDlg = new AlertDialog.Builder(new ContextThemeWrapper(HdrmPlayerActivity.this,
                android.R.style.Theme_Material_Light_Dialog_Alert));

        mLastPositionDlg.setMessage(R.string.message_move_last_play_position).setCancelable(false)
                .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        screenFitPending = true;
                        startVideoPlayback();
                        checkToPlay(false);
                    }
                }).setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        lastViewSec = 0;
                        if (!screenFitPending) {
                            screenFitPending = true;
                            startVideoPlayback();
                        }

                        checkToPlay(false);
                    }
                });

        mLastPositionDlg.show();
    }

    /**
     * Only one loading dialog exists at a time, and an empty message falls back to the default
     * loading text.
     */
    public final void showLoadingDialog(Context context, String message, boolean cancelFlag) {
        if (loadingDialog != null) {
            return;
        }

        loadingDialog = new ProgressDialog(context);

        if ("".equals(message)) {
            message = context.getString(R.string.message_loading);
        }

        loadingDialog.setMessage(message);
        loadingDialog.setIndeterminate(true);
        loadingDialog.setCancelable(cancelFlag);
        loadingDialog.show();
    }

    /**
     * The field is cleared in every case, so the next showLoadingDialog can create a new dialog.
     */
    public final void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

        loadingDialog = null;
    }

    /**
     * Writes one segment ending at the model's max view second and marks it complete. It starts at
     * 0 when bFromHead is true and at the max view second otherwise. Example: a max of 540 with
     * bFromHead true logs 0 to 540.
     */
    public final void restartFromMark(Boolean bFromHead) {
        int nStartTime = 0;
        int nEndTime = 0;

        nEndTime = playerModel.getMaxViewSec();

        if (bFromHead) {
            nStartTime = 0;
        }
        else {
            nStartTime = nEndTime;
        }

        startPlayLog(nStartTime);
        endPlayLogWithComplete(nEndTime, true);
    }

    /**
     * Posts the face flag as JSON, with the fields wrapped under a topic name, using the stored
     * access token as a bearer token. A missing token skips the request. The call is synchronous,
     * with 10 second connect and read timeouts, and errors are only logged.
     */
    public final void sendFaceDetectLog(JsonObject params) throws Exception {

        URL url = new URL(Call.serverUrl("https://xapi.dev.example/save/xapi"));
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();

        SharedPreferences preference =  getBaseContext().getSharedPreferences("AUTH", Context.MODE_PRIVATE);
        DataOutputStream dos = null;
        String token = preference.getString("accessToken", null);

        if (token == null) {
            FensazaLog.get(this).e("DEBUG", "api Token is null");
            return;
        }

        try {
            conn.setDoOutput(true);

            conn.setDoInput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            conn.setRequestProperty("Accept", "application/json");
            conn.setRequestProperty("Authorization","bearer "+token);

            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);

            JsonObject api = new JsonObject();
            api.addProperty("p_topic", "fensaza_xapi_face");
            api.add("p_field", params);

            dos = new DataOutputStream(conn.getOutputStream());
            dos.write(api.toString().trim().getBytes("UTF-8"));
            dos.flush();
            // Closed and set to null at once so the finally block does not close it again.
            dos.close();
            dos = null;
            int responseCode = conn.getResponseCode();

            FensazaLog.get(this).d("DEBUG", "request URL : " + url);
            FensazaLog.get(this).d("DEBUG", "Post parameters : " + api.toString().trim());
            FensazaLog.get(this).d("DEBUG", "Response Code : " + responseCode);

        } catch (MalformedURLException e) {
            FensazaLog.get(getBaseContext()).printStackTrace(e);
        } catch (IOException e) {
            FensazaLog.get(getBaseContext()).printStackTrace(e);
        } catch (Exception e) {
            FensazaLog.get(getBaseContext()).printStackTrace(e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }

            if (dos != null) {
                dos.flush();
                dos.close();
            }
        }
    }

    /**
     * Sets RESULT_OK only while a player exists and only for the "htmlWeb" and "localhtml" player
     * types; only "htmlWeb" adds completed set to true.
     */
    public final void notifyPlayCompleted() {
        FensazaLog.get(this).i(TAG, "playCompleted");

        if (player != null) {
            if (playerType.equalsIgnoreCase("htmlWeb") || playerType.equalsIgnoreCase("localhtml")) {
                Intent intent = new Intent();

                if (playerType.equalsIgnoreCase("htmlWeb")) {
                    intent.putExtra("completed", true);
                }

                setResult(RESULT_OK, intent);
            }
        }
    }

    /**
     * true puts completed=true in the result and finishes at once. false lets checkRefundProgress
     * take over the exit, and when it returns false, finishWithResult closes now.
     */
    public final void finishPlayback(boolean completed) {
        if (completed) {
            Intent intent = new Intent();
            intent.putExtra("completed", true);
            setResult(RESULT_OK, intent);
            finish();
        }
        else if (!checkRefundProgress()) {
            finishWithResult();
        }
    }

    /**
     * For WG models with a refund call, it asks the server for the stored study seconds and adds
     * this session's tickCount. Below the pass time the restriction dialog blocks the exit;
     * otherwise, or on a non-JSON reply, the player finishes. Example: 1500 stored plus 200 ticks
     * is 1700, under 1800, so the dialog shows. Returns true only when the asynchronous check was
     * started.
     */
    public final boolean checkRefundProgress() {
        if (playerModel instanceof PlayerWGModel) {
            Call refundCall = playerModel.getCallCheckRefundProgress();

            if (refundCall != null) {
                refundCall.call(new Callback() {
                    @Override
                    public void onResponse(Call call, int responseCode, Response res) {
                        if (res instanceof JsonResponse) {
                            JsonResponse jsonResponse = (JsonResponse) res;
                            long studySec = tickCount + jsonResponse.getInt("study_sec");
                            int passStudySec = jsonResponse.getInt("pass_study_sec");

                            if (studySec < passStudySec) {
                                showRestrictionDialog(studySec, passStudySec);
                            }
                            else {
                                finishWithResult();
                            }
                        }
                        else {
                            finishWithResult();
                        }
                    }
                });

                return true;
            }

            finishWithResult();
        }

        return false;
    }

    /**
     * Sets RESULT_OK with a "95per" text when the position has reached 95% of the duration;
     * otherwise the result is left as it was. Example: in a 600 s movie the threshold is 570, so
     * finishing at 575 reports "570/600<=575". Without a player both values are 0, so the result
     * is still set.
     */
    public final void finishWithResult() {
        int movieTotalSec = (int) getDurationTime();
        int movieLastSec = (int) getCurrentTime();
        int percent95Sec;

        if (movieTotalSec > 0) {
            percent95Sec = (int) (movieTotalSec * 0.95);
        }
        else {
            percent95Sec = 0;
        }

        if (percent95Sec <= movieLastSec) {
            Intent intent = new Intent();
            intent.putExtra("95per", percent95Sec + "/" + movieTotalSec + "<=" + movieLastSec);
            setResult(RESULT_OK, intent);
        }

        finish();
    }

    public final void showBuffering(boolean show) {
        if (show) {
            bufferingBar.setVisibility(View.VISIBLE);
        }
        else {
            bufferingBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Opening slides the viewer in from the left over 500 ms, loads the model's current mark slide
     * and hides the control bar; closing slides it back out. The slide distance is the viewer's
     * measured width, so a view not yet measured does not move.
     */
    public final void togglePptViewer(boolean isShow) {
        if (isShow) {
            Animation anim = new TranslateAnimation(-pptViewer.getWidth(), 0, 0, 0);
            anim.setDuration(500);

            pptViewer.setVisibility(View.VISIBLE);
            pptViewer.startAnimation(anim);

            currentMark = playerModel.m_CurMarkData;
            pptViewer.SetLoadWebView(currentMark.pptUrl);
            controlBar.Hide();
        }
        else {
            Animation anim = new TranslateAnimation(0, -pptViewer.getWidth(), 0, 0);
            anim.setDuration(500);

            pptViewer.setVisibility(View.INVISIBLE);
            pptViewer.startAnimation(anim);
        }
    }

    /**
     * Same slide as the PPT viewer, but no content is loaded.
     */
    public final void toggleIndexViewer(boolean isShow) {
        if (isShow) {
            Animation anim = new TranslateAnimation(-indexViewer.getWidth(), 0, 0, 0);
            anim.setDuration(500);

            indexViewer.setVisibility(View.VISIBLE);
            indexViewer.startAnimation(anim);

            controlBar.Hide();
        }
        else {
            Animation anim = new TranslateAnimation(0, -indexViewer.getWidth(), 0, 0);
            anim.setDuration(500);

            indexViewer.setVisibility(View.INVISIBLE);
            indexViewer.startAnimation(anim);
        }
    }

    /**
     * For file paths, starts an HdrmWebServer on localhost port 8083 rooted at the file's folder;
     * http and https paths are left as they are. The DRM type comes from the file itself. Files of
     * the older type check the device identity only below API 28, and on API 28 and later they are
     * rejected with a toast. Any failure is reported, a toast is shown for known causes, the
     * server is stopped and the activity finishes.
     */
    public final void startLocalServer() {
        stopLocalServer();

        logDebug("startServer : " + serverStarted + " httpServer: " + localServer);

        if (serverStarted) {
            return;
        }

        if (moviePath == null || "".equals(moviePath)) {
            return;
        }

        logInfo("startServer");

        boolean isLocal = true;

        try {
            String rootPath = null;
            File localFile = null;

            localFile = new File(moviePath);
            rootPath = localFile.getParentFile().getAbsolutePath();

            if (moviePath.startsWith("http://") || moviePath.startsWith("https://")) {
                isLocal = false;
            }

            if (isLocal) {
                if(HdrmV2Manager.isRightDrmFile(moviePath)) {
                    drmType = "hdrmv2";
                } else {
                    drmType = "hdrm";
                }

                // The port is fixed. If it is taken, BindException is thrown and the catch block
                // shows a port-in-use toast.
                localServer = new HdrmWebServer("localhost", 8083, new File(rootPath).getAbsoluteFile(), false, drmType);
                localServer.bind();
                localServer.start();
                serverStarted = true;

                if("hdrmv2".equals(drmType)) {
                    HdrmV2Manager.isEqualDeviceUUID(this, localFile, userId);
                } else {
                    if (Build.VERSION.SDK_INT > 27) { // ANDROID 9.0
                        throw new ToToastException("플레이어에서 지원되지 않는 파일입니다.\n파일을 삭제 후 재 다운로드 받아 학습을 진행해주시기 바랍니다.");
                    }

                    HdrmManager.isEqualDeviceUUID(this, localFile, userId);
                }

                // From here on the player and the play logs see the localhost URL; startVideo
                // re-reads the original path from the model on each call.
                moviePath = "http://localhost:8083/" + localFile.getName();
            }

            logInfo("startServer. " + moviePath);
        } catch (Exception e) {

            LogSendManager.sendLog(this, "_WARN_", "Player_local파일재생실패", "B2B_EXCEPTION_WarnDefaultException", e, moviePath);

            if (e instanceof ToToastException) {
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }else if (e instanceof BindException) {
                Toast.makeText(this, R.string.message_use_port_in_other_service, Toast.LENGTH_SHORT).show();
            }

            FensazaLog.get(getBaseContext()).printStackTrace(e);

            stopLocalServer();
            finish();
        }
    }

    /**
     * Does nothing unless serverStarted is true, so repeated calls from startLocalServer, onStop
     * and onDestroy do no harm.
     */
    public final void stopLocalServer() {
        logDebug("stopServer : " + serverStarted + " httpServer: " + localServer);

        if (!serverStarted) {
            return;
        }

        FensazaLog.get(this).i(TAG, "stopServer");

        if (localServer != null) {
            localServer.stop();
            localServer = null;
        }

        serverStarted = false;
    }

    /**
     * Replaces the one-second tick task and zeroes elapsedTicks; the first tick runs at once
     * (delay 0). The overlap timer is created only when none exists, and its first run comes after
     * 30 seconds.
     */
    public final void startProgressTimer() {
        stopTimer();
        progressTask = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(playbackTicker);
            }
        };

        progressTimer.schedule(progressTask, 0, 1000);
        elapsedTicks = 0;

        if (restrictionTimer == null) {
            restrictionTimer = new Timer();
            overlapCheckTask = new TimerTask() {
                @Override
                public void run() {
                    playerModel.CheckOverlapStudy();
                }
            };

            restrictionTimer.schedule(overlapCheckTask, 30000, 30000);
        }
    }

    /**
     * Does nothing when there is no tick task. Otherwise it cancels the task, cancels and drops
     * the overlap timer, and zeroes elapsedTicks; progressTimer itself stays usable.
     */
    public final void stopTimer() {
        logDebug("stop timer");

        if (progressTask == null) {
            return;
        }

        progressTask.cancel();
        progressTask = null;

        if (restrictionTimer != null) {
            restrictionTimer.cancel();
            restrictionTimer = null;
        }

        elapsedTicks = 0;
    }

    /**
     * One-second tick on the UI thread that runs only while playWhenReady is set. It counts ticks,
     * checks the network, loops the repeat range, extends the play log, and updates progress and
     * the clock. It then opens the quiz page or the pledge page, returning right after either, and
     * otherwise goes on to alerts, the overlap check and subtitles.
     */
    public Runnable playbackTicker = new Runnable() {
        public void run() {
            if (player == null || !player.getPlayWhenReady()) {
                return;
            }

            tickCount++;
            elapsedTicks++;

            if (tickCount > 5 && tickCount % 3 == 0) {
                checkNetworkStatus();
            }

            int currentTimeSec = (int) getCurrentTime();

            // Example: with a range of 30 to 50, a tick at second 50 jumps back to 30.
            if (repeating && repeatStartTime > 0 && repeatEndTime > 0 && (int) repeatEndTime <= currentTimeSec) {
                setCurrentTime(repeatStartTime);
            }

            // While repeating, the log end stays at the range end instead of following the
            // position.
            if (repeating) {
                if (repeatSec > 1) {
                    endPlayLog((int) repeatEndTime);
                }
            }
            else {
                endPlayLog(currentTimeSec);
            }

            if (!seeking) {
                controlBar.SetProgress(currentTimeSec);
            }

            long currentTimeMill = System.currentTimeMillis();
            long minute = TimeUnit.MILLISECONDS.toMinutes(currentTimeMill);

            if (minute != lastClockMinute && controlBar.txtIndexNm != null) {
                lastClockMinute = minute;

                SimpleDateFormat dateFormat = new SimpleDateFormat("a h:mm", Locale.KOREA);
                String realTime = dateFormat.format(new Date());

                controlBar.txtIndexNm.setText(playerModel.title);
                controlBar.txtTime.setText(realTime);
            }

            // Opens only when the position is quizDisplaySec or one second past it. Example: a
            // quiz set at 120 s fires at 120 or 121 s.
            if (quizDisplaySec > 0 && currentTimeSec >= quizDisplaySec && currentTimeSec < quizDisplaySec + 2) {
                quizDisplaySec = 0;

                controlBar.Pause();
                Intent quizIntent = new Intent(HdrmPlayerActivity.this, HtmlOnPlayerActivity.class);
                quizIntent.putExtra("intent_key_type", "type_pause_movie");
                quizIntent.putExtra("intent_key_url", playerModel.getQuizUrl());
                startActivityForResult(quizIntent, RequestCodeQuiz);
                quizShown = true;
                return;
            }

            if ("N".equals(promiseSubmitYn) && currentTimeSec >= openSec) {
                controlBar.Pause();

                Intent intent = new Intent(HdrmPlayerActivity.this, HtmlOnPlayerActivity.class);
                intent.putExtra("intent_key_type", "type_promise_submit");
                intent.putExtra("intent_key_url", playerModel.getPromiseUrl());
                startActivityForResult(intent, RequestCodeHonor);

                promiseSubmitYn = "Y";
                return;
            }

            if (alertShowType == 0) {
                // Example: alertSec 600 fires on ticks 600, 1200 and so on after the last timer
                // start. elapsedTicks is incremented before this check, so it is never 0 here.
                if (alertSec > 0 && elapsedTicks % alertSec == 0 && alertMessage != null && !TextUtils.isEmpty(alertMessage)) {
                    // Without repeat, the model's shown flag limits the alert to one showing; with
                    // repeat it shows on every interval.
                    if ((!alertRepeatYn && !playerModel.isAlertAlreadyShown) || alertRepeatYn) {
                        controlBar.Pause();
                        showAlertDialog(alertMessage);
                        playerModel.isAlertAlreadyShown = true;
                    }
                }
            }
            else {
                // Fixed-second alert: it fires once, when the position is alertSec or alertSec
                // plus 1.
                if (alertSec > 0 && alertSec <= getCurrentTime() && alertSec + 1 >= getCurrentTime() && !playerModel.isAlertAlreadyShown
                        && !TextUtils.isEmpty(alertMessage)) {
                    controlBar.Pause();
                    showAlertDialog(alertMessage);
                    playerModel.isAlertAlreadyShown = true;
                }
            }

            checkOverlapStudy();


            if (playerModel.hasSubtitle()) {
                String subtitle = playerModel.getSubtitle(currentTimeSec);

                if (TextUtils.isEmpty(subtitle)) {
                    subtitleView.setVisibility(View.GONE);
                } else {
                    // The prompt appears on the first tick that has subtitle text, and again on
                    // later ticks until an answer is given.
                    if ((subtitleDialog == null || !subtitleDialog.isShowing()) && !subtitleChoiceMade) {
                        showSubtitleDialog();
                    }

                    if (subtitleVisible) {
                        subtitleView.setVisibility(View.VISIBLE);
                        subtitleView.setText(subtitle);
                    }
                }
            } else {
                subtitleView.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Non-cancelable; OK resumes playback through the control bar.
     */
    public final void showAlertDialog(String msg) {
        new AlertDialog.Builder(new ContextThemeWrapper(HdrmPlayerActivity.this, android.R.style.Theme_Material_Light_Dialog_Alert))
                .setMessage(msg).setPositiveButton(R.string.play_msg_study_ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        controlBar.Play();
                    }
                }).setCancelable(false).show();
    }

    public final void savePlayLogProgress() {
        logInfo("StartServicePlayLogProgress: ");

        playerModel.SavePlayLogProgress();
    }

    /**
     * Opens the first play-log segment when a movie starts. For restricted models it runs from the
     * intent's "max_view_sec" to the larger of that and the model's last view second; otherwise it
     * is 0 to 0. Example: 100 and 150 log 100 to 150, while 200 and 150 log 200 to 200.
     */
    public final void initPlayPosition() {
        Intent intent = getIntent();
        int maxViewTime = intent.getIntExtra("max_view_sec", 0);
        int maxViewSec = playerModel.GetLastViewSec();
        int nStartTime = 0;
        int nEndTime = 0;

        if (playerModel.CheckProgressRestriction()) {
            if (maxViewTime >= maxViewSec) {
                nStartTime = maxViewTime;
                nEndTime = maxViewTime;
            }
            else {
                nStartTime = maxViewTime;
                nEndTime = maxViewSec;
            }
        }

        startPlayLog(nStartTime);
        endPlayLog(nEndTime);
    }

    /**
     * Closes the segment at the player's actual current second before opening the new one at the
     * target.
     */
    public final void restartPlayLog(int nStartTime) {
        int currentTimeSec = (int) getCurrentTime();

        logDebug("PlayLogStartTimeRestart() curTime : " + currentTimeSec + ", nStartTime : " + nStartTime);
        endPlayLog(currentTimeSec);
        startPlayLog(nStartTime);
    }

    /**
     * For WG models of one company sequence whose intent reports no view time yet, it sends the
     * model's first-play call and logs a JSON response. Returns true when that call was sent.
     */
    public final boolean logFirstPlay() {
        Intent intent = getIntent();
        int maxViewTime = intent.getIntExtra("max_view_sec", 0);

        // 학습이력이 처음일때 분기
        if (playerModel instanceof PlayerWGModel && loginPreference.getCompanySeq() == 1571
                && maxViewTime == 0) {
            Call firstPlayCall = playerModel.getCallFirstPlayCustomData();

            if (firstPlayCall != null) {
                firstPlayCall.call(new Callback() {
                    public void onResponse(Call call, int responseCode, Response res) {

                        if (res instanceof JsonResponse) {
                            Map<String, String> map = new HashMap<>();
                            map.put("errorCode", String.valueOf(res.getResponseCode()));
                            LogSendManager.sendLog(getBaseContext(), "_DEBUG_", "Company_학습시작", "B2B_PROGRESS_FirstPlayLogCourse", call, res, map);
                        }
                    }
                });

                return true;
            }
        }

        return false;
    }

    /**
     * Sends the session id, duration, company-adjusted path and current playRate, so each segment
     * records the speed it started with.
     */
    public final void startPlayLog(int nStartTime) {
        String moviePath = Utilities.urlPrefixChange(this.moviePath, loginPreference.getCompanySeq());

        playerModel.StartPlayLog(nStartTime, studyGuid, getDurationTime(), moviePath, playRate);
    }

    public final void endPlayLog(int nEndTime) {
        playerModel.EndPlayLog(nEndTime);
    }

    /**
     * Closes the segment at the current second without setting the completion flag.
     */
    public final void logEndPlay() {
        int currentTimeSec = Math.round(getCurrentTime());
        logInfo("EndPlayLogCourse : END currentTime: " + currentTimeSec);

        endPlayLog(currentTimeSec);
    }

    /**
     * Sets the model's completion flag before the final EndPlayLog at the current second.
     */
    public final void endCourseLog(boolean isComplete) {
        int currentTimeSec = Math.round(getCurrentTime());
        logInfo("EndPlayLogCourse : END currentTime: " + currentTimeSec);

        playerModel.setMovComplete(isComplete);
        playerModel.EndPlayLog(currentTimeSec);
    }

    public final void endPlayLogWithComplete(int nEndTime, boolean bComlete) {
        playerModel.setMovComplete(bComlete);
        playerModel.EndPlayLog(nEndTime);
    }

    /**
     * Before release, it records the window index and, for non-dynamic windows, the position in
     * whole seconds (C.TIME_UNSET if the window is not seekable), and sets shouldRestorePosition.
     * Example: 83,450 ms is saved as 83. With no player, these fields keep their values.
     */
    public final void releasePlayer() {
        if (player != null) {
            shouldRestorePosition = false;
            Timeline timeline = player.getCurrentTimeline();

            if (timeline != null) {
                playerWindow = player.getCurrentWindowIndex();

                logInfo("releaseMediaPlayer() : playerWindow index = " + playerWindow);
                logInfo("releaseMediaPlayer() : getWindowCount = " + timeline.getWindowCount());

                if (timeline.getWindowCount() > 0) {
                    Timeline.Window window = timeline.getWindow(playerWindow, new Timeline.Window());

                    if (!window.isDynamic) {
                        shouldRestorePosition = true;
                        playerPosition = window.isSeekable ? player.getCurrentPosition() / 1000 : C.TIME_UNSET;
                        logInfo("saved playerPosition : " + playerPosition);
                    }
                }
            }

            player.release();
            player = null;
            eventLogger = null;
        }
    }

    /**
     * Uses the pause position once and otherwise the resume point, seeks there and opens a
     * segment. Example: a pause at 75 s resumes logging at 75 and resets logTimeSec to 0.
     */
    public final void logPlayStartTime() {
        int startTime = (logTimeSec > 0) ? logTimeSec : (int) lastViewSec;
        logTimeSec = 0;

        logInfo("PlayLogStartTime : " + startTime);
        setCurrentTime(startTime);
        startPlayLog(startTime);
    }

    /**
     * The position is truncated to whole seconds before it is stored in logTimeSec.
     */
    public final void logPlayEndTime() {
        double currentSec = (int) getCurrentTime();
        logInfo("PlayLogEneTime : " + currentSec);

        logTimeSec = (int) currentSec;
        endPlayLog(logTimeSec);
    }


    /**
     * Clears the size tracking so the next player's first size report counts as the new size.
     */
    public final void resetPlayFlags() {
        videoWidth = 0;
        videoHeight = 0;
        screenFitPending = false;
        videoSizeReceived = false;
    }

    /**
     * Registered in onResume and removed in onPause.
     */
    public final void registerVolumeReceiver() {
        IntentFilter filter = new IntentFilter("android.media.VOLUME_CHANGED_ACTION");
        registerReceiver(volumeReceiver, filter);
    }

    /**
     * Unregistering a receiver that is not registered throws IllegalArgumentException, which is
     * caught and logged here.
     */
    public final void unregisterVolumeReceiver() {
        try {
            unregisterReceiver(volumeReceiver);
        } catch (IllegalArgumentException e) {
            FensazaLog.get(getBaseContext()).printStackTrace(e);
        }
    }

    /**
     * Returns whole seconds, truncated, and 0 for a missing player or a position of 0 or less. It
     * also stores the raw millisecond value in currentPositionMs.
     */
    public long getCurrentTime() {
        long seconds = 0;

        if (player != null) {
            long currentPositionMs = player.getCurrentPosition();
            this.currentPositionMs = currentPositionMs;
            logInfo("mMediaPlayer curPosition : " + currentPositionMs);

            if (currentPositionMs > 0) {
                seconds = currentPositionMs / 1000;
            }
        }
        else {
            logInfo("mMediaPlayer is null");
        }

        logInfo("getCurrentTime() : " + seconds);

        return seconds;
    }

    /**
     * Returns whole seconds, or 0 without a player. Before the duration is known the player
     * reports C.TIME_UNSET, which divides to a large negative number.
     */
    public long getDurationTime() {
        if (player != null) {
            logDebug("getDurationTime: " + player.getDuration());

            // Example: a 600,000 ms movie gives (600,000 / 10,000) * 9 = 540, which is 90% of its
            // 600 seconds.
            if (loginPreference.getCompanySeq() == 52333) {
                alertSec = (player.getDuration() / 10000) * 9;
            }

            return player.getDuration() / 1000;
        }

        return 0;
    }

    /**
     * Accepts exactly four slash-separated parts, in the order course, take-course sequence,
     * chapter and frame; anything else returns false and leaves the fields unchanged. split drops
     * trailing empty parts, so "A/1/2/" has three parts and is rejected.
     */
    public final boolean parseDefaultInfo(String defaultInfo) {
        if (TextUtils.isEmpty(defaultInfo)) {
            return false;
        }

        String[] infoList = defaultInfo.split("/");
        int infoLength = infoList.length;

        if (infoLength != 4) {
            return false;
        }

        courseCd = infoList[0];
        takeCourseSeq = infoList[1];
        chapterNo = infoList[2];
        frameNo = infoList[3];

        return true;
    }

    /**
     * Seeks within the saved window to a second converted to milliseconds. A position at or past
     * the duration seeks to 0 instead. Example: 30 in a 600 s movie seeks to 30,000 ms, while 600
     * seeks to 0.
     */
    public void setCurrentTime(long playbackPosition) {
        long realPayBackPosition = 0;

        if (playbackPosition < getDurationTime()) {
            realPayBackPosition = playbackPosition * 1000;
        }

        logDebug("setCurrentTime: " + realPayBackPosition);

        player.seekTo(playerWindow, realPayBackPosition);
    }

    /**
     * Used by the index and PPT viewers. It does nothing while paused, and a target past the
     * restriction is refused with a toast. Returns false only if the seek throws. Example: 125,900
     * ms becomes second 125.
     */
    public final boolean seekToMillis(int msec) {
        if (player != null) {
            if (!player.getPlayWhenReady()) {
                return true;
            }

            int seekSecond = (int)(msec / 1000D);

            if (IsProgressRestriction(seekSecond)) {
                return true;
            }

            try {

                restartPlayLog(seekSecond);
                setCurrentTime(seekSecond);
            } catch (Exception e) {
                FensazaLog.get(getBaseContext()).printStackTrace(e);
                return false;
            }

            if (!player.getPlayWhenReady()) {
                controlBar.Play();
            }
        }

        return true;
    }

    /**
     * One-shot runnable that shows the study-end-soon dialog and then marks itself cancelled,
     * after which onStop no longer removes it.
     */
    public class StudyEndAlertTask implements Runnable {
        public boolean cancelled = false;

        public void cancel() {
            cancelled = true;
            handler.removeCallbacks(studyEndAlertTask);
        }

        public boolean isCancelled() {
            return cancelled;
        }

        @Override
        public void run() {
           showStudyEndSoonDialog();
           studyEndAlertTask.cancel();
        }
    }

    /**
     * One-shot runnable that, if still playing, splits the play log at the current second and
     * saves progress, then marks itself cancelled.
     */
    public class ProgressUpdateTask implements Runnable {
        public boolean cancelled = false;

        public void cancel() {
            cancelled = true;
            handler.removeCallbacks(progressUpdateTask);
        }

        public boolean isCancelled() {
            return cancelled;
        }

        @Override
        public void run() {
            if (playing) {
                int currentTimeSec = (int) getCurrentTime();
                endPlayLog(currentTimeSec);
                startPlayLog(currentTimeSec);
                savePlayLogProgress();
            }

            progressUpdateTask.cancel();
        }
    }

    /**
     * Reads the preference again on each call.
     */
    public final boolean isFloatingPlayerEnabled() {
        if (new PlayerPreference(this).isUseFloatingPlayer()) {
            if (playerModel instanceof PlayerOSModel || playerModel instanceof  PlayerWSModel || playerModel instanceof PlayerWSSModel) {
                return true;
            }
        }

        return false;
    }

    /**
     * On API 23 and later, if drawing over other apps is not allowed, it opens the overlay
     * permission screen and stops. Otherwise it passes the original path (not the localhost URL),
     * position, speed and window size to FloatingViewService and closes this activity.
     */
    public final void startFloatingPlayer() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())));
                return;
            }
        }

        int[] floaingSize = Utilities.getFloatingViewSize(this, playerPreference.getFloatingPlayerWidthRate());
        String playerPath = moviePath;

        if (playerPath.contains("localhost")) {
            playerPath = playerModel.GetPlayerUrl();
        }

        FloatingUtility.registerReceiver(this);

        new PlayerPreference(this).setLastPlayer("floating_player");

        Intent floatingIntent = new Intent(this, FloatingViewService.class);
        floatingIntent.putExtra("playerPath", playerPath);
        floatingIntent.putExtra("lastViewSec", (int) getCurrentTime());
        floatingIntent.putExtra("userId", userId);
        floatingIntent.putExtra("speedRate", playRate);
        floatingIntent.putExtra("paramWidth", floaingSize[0]);
        floatingIntent.putExtra("paramHeight", floaingSize[1]);
        floatingIntent.putExtra("jsonData", getIntent().getStringExtra("jsonString"));
        floatingIntent.putExtra("drmType", drmType);

        startService(floatingIntent);

        finish();
    }

    /**
     * For WG models on the real server, it fetches the server time. If the server date equals the
     * course end date, it schedules a progress save 30 seconds before the day's end and a warning
     * 10 minutes before. Returns true when the request was sent.
     */
    public final boolean scheduleEndDateCheck() {
        if (playerModel instanceof PlayerWGModel && DomainAddress.isRealServer()) {
            String url = String.format("%s/api/sync/NowServerDateTime", DomainAddress.getUrlApi(getBaseContext()));
            new Call(url).call(new Callback() {
                @Override
                public void onResponse(Call call, int responseCode, Response res) {
                    if (res instanceof JsonResponse) {
                        JsonResponse jsonResponse = (JsonResponse)res;
                        String serverTime = jsonResponse.getString("d");
                        String serverDate = Utilities.getFormattedDateString(serverTime, "yyyy-MM-dd HH:mm:ss.SSS", "yyyy-MM-dd");
                        String endDate = String.format("%s 23:59:59.999", serverDate);
                        long remainedMillSec = Utilities.GetDiffDateSSSToMill(serverTime, endDate);
                        // Example: with 1,200,000 ms left, the save is delayed 1,170,000 ms and
                        // the warning 600,000 ms; with 500,000 ms left only the save is scheduled.
                        long remainedTime = remainedMillSec - (30 * 1000);
                        long remainedTimeForStudyEnd = remainedMillSec - (600 * 1000);

                        // Both runnables are removed first, so repeated calls from onStart do not
                        // post duplicates.
                        if (Objects.equals(serverDate, courseEndDate)) {

                            if (progressUpdateTask != null && !progressUpdateTask.isCancelled()) {
                                handler.removeCallbacks(progressUpdateTask);
                            }

                            if (studyEndAlertTask != null && !studyEndAlertTask.isCancelled()) {
                                handler.removeCallbacks(studyEndAlertTask);
                            }

                            // 종료 30초 전 진도 저장
                            if (remainedTime > 0) {
                                handler.postDelayed(progressUpdateTask, remainedTime);
                            }

                            // 종료 10분 전 안내
                            if (remainedTimeForStudyEnd > 0) {
                                handler.postDelayed(studyEndAlertTask, remainedTimeForStudyEnd);
                            }
                        }
                    }
                }
            });

            return true;
        }

        return false;
    }

    /**
     * For the local player types, it returns false when the offline plus mobile view seconds cover
     * the whole movie and the position is within the last 5 seconds (0 seconds for movies under 5
     * s); it returns true otherwise. Example: a fully viewed 300 s movie at position 296 returns
     * false.
     */
    public boolean OfflineModeRestriction(int position) {
        boolean result = true;

        if (TextUtils.equals("local", playerType) || TextUtils.equals("localSangSang", playerType)) {
            int offlineSec =  playerModel.getTotalViewSec() + playerModel.getMobileTotalViewSec();
            int videoTotalSec = (int) getDurationTime();
            int remainSec = 5;

            if (videoTotalSec < 5) {
                remainSec = 0;
            }

            if (offlineSec >= videoTotalSec && position >= videoTotalSec - remainSec) {
                result = false;
            }
        }

        return result;
    }


}
