package fensaza.hdrm;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;

import java.util.HashMap;
import java.util.Map;

import fensaza.library.hunetplayer.R;
import fensaza.log.LogSendManager;

/**
 * Drives HdrmPlayerActivity from the player's state: the buffering bar, the start of each prepared
 * movie (resume-position question, or resume and play), the offline-viewing limit and the end of
 * the movie; a failed load logs and closes the player.
 */
public class HdrmPlayerEventListener implements Player.EventListener {
    private final HdrmPlayerActivity activity;
    // the player whose start waits on the last-position question
    private SimpleExoPlayer askedPlayer;

    public HdrmPlayerEventListener(HdrmPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        switch (playbackState) {
            case Player.STATE_BUFFERING:
                activity.showBuffering(true);
                break;
            case Player.STATE_READY:
                activity.showBuffering(false);
                // screenFitPending is cleared for every new player and set once its start ran.
                if (!activity.screenFitPending && askedPlayer != activity.player) {
                    startMovie();
                }
                break;
            case Player.STATE_ENDED:
                if (!activity.movieEnded) {
                    activity.onCompletion();
                }
                break;
            default:
                break;
        }
    }

    private void startMovie() {
        // Offline, a movie already watched to its end may not be played again from its end.
        activity.playbackBlocked = !activity.OfflineModeRestriction((int) activity.lastViewSec);

        if (activity.positionPopup && activity.lastViewSec > 0) {
            askedPlayer = activity.player;
            // With the notice dialog up, its OK asks instead.
            if (activity.ensureMovieDialog == null || !activity.ensureMovieDialog.isShowing()) {
                activity.showLastPositionDialog();
            }
        }
        else {
            activity.screenFitPending = true;
            activity.startVideoPlayback();
            activity.checkToPlay(false);
        }
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        Map<String, String> map = new HashMap<>();
        map.put("path", activity.moviePath);
        map.put("playType", activity.playerModel.getClass().getSimpleName());
        LogSendManager.sendLog(activity.getApplicationContext(), "_WARN_", "플레이어_PlayerError", "B2B_EXCEPTION_WarnPlayerInternalError", error, map);

        // The source listener already shows its own dialog for the errors it handles.
        if (activity.lastLoadError != null || activity.isFinishing()) {
            return;
        }
        activity.stopTimer();
        activity.playing = false;
        new AlertDialog.Builder(new ContextThemeWrapper(activity, android.R.style.Theme_Material_Light_Dialog_Alert))
                .setMessage(R.string.message_quit_for_player_error).setCancelable(false)
                .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                }).show();
    }
}
