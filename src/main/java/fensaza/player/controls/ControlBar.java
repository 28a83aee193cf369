/*
 * Builds the player's control panel entirely in code: a translucent vertical LinearLayout of four
 * rows filling this FrameLayout. A tap on the frame toggles the panel. All sixteen buttons share
 * one listener that restarts the auto-hide timer and forwards the click to
 * IControlBarEventListener, together with local state (playing, repeatStep, fitLandscape,
 * portrait) that this class keeps and flips. Auto-hide posts hideRunnable with a delay; it fades
 * the panel's alpha to 0 over 300 ms, and Hide() then makes the panel INVISIBLE and restores
 * alpha. Until SetEventListener is called, button clicks do nothing, though the seek bar's time
 * text still updates.
 */
package fensaza.player.controls;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

import fensaza.library.Utilities;
import fensaza.player.enums.DirectionButtonType;
import fensaza.player.interfaces.IControlBarEventListener;

/**
 * The player's controls over the movie: title and clock on top; play/pause, 10 s back/forward,
 * previous/next, speed, repeat, index, slides, sound, screen fit, floating and end buttons; the
 * seek bar in seconds. A tap on the movie shows or hides the controls, which fade out on their
 * own a while after they were used.
 */
public class ControlBar extends FrameLayout {
	/**
	 * Milliseconds from the last use of the controls until the 300 ms fade starts.
	 */
	private static final long HIDE_DELAY_MS = 4000;

	public TextView txtIndexNm;
	public TextView txtTime;
	public final Button btnPlay;
	public final Button btnBack;
	public final Button btnForward;
	public final Button btnSpeedDown;
	public final Button btnSpeedUp;
	public final Button btnRepeat;
	public final Button btnIndex;
	public final Button btnPpt;
	public final Button btnSound;
	public final Button btnScreenFit;
	public final Button btnFloating;
	public final Button btnComplete;
	public final Button btnPrevArrow;
	public final Button btnNextArrow;
	public final Button btnPrevText;
	public final Button btnNextText;
	public final SeekBar seekBar;
	public final SeekBar volumeBar;
	public final TextView txtCurrent;
	public final TextView txtTotal;
	public final TextView txtRate;
	public final LinearLayout speedLayout;
	public final LinearLayout panel;

	/**
	 * While this is null, the button listener returns early and does not even restart the hide
	 * timer.
	 */
	private IControlBarEventListener listener;
	/**
	 * Mirrors the icon on btnPlay, and is changed only through setPlaying.
	 */
	private boolean playing = false;
	/**
	 * Set from outside. The index and slide buttons send its negation as their flag.
	 */
	private boolean portrait = false;
	/**
	 * Starts false and flips on each tap, so the first tap sends true.
	 */
	private boolean fitLandscape = false;
	// 0 none, 1 A point set, 2 A-B repeating
	private int repeatStep = 0;

	/**
	 * Runs on the UI thread through postDelayed. Hide() in the end action sets alpha back to 1, so
	 * the next show starts fully opaque.
	 */
	private final Runnable hideRunnable = new Runnable() {
		@Override
		public void run() {
			panel.animate().alpha(0f).setDuration(300).withEndAction(new Runnable() {
				@Override
				public void run() {
					Hide();
				}
			});
		}
	};

	public ControlBar(Context context, AttributeSet attrs) {
		super(context, attrs);

		panel = new LinearLayout(context);
		panel.setOrientation(LinearLayout.VERTICAL);
		panel.setBackgroundColor(0x66000000);
		// The panel fills the frame and has no click listener of its own, so taps on its empty
		// areas, or anywhere while it is INVISIBLE, reach this frame's listener.
		addView(panel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		LinearLayout top = row(context);
		txtIndexNm = text(context, top, 1f);
		txtTime = text(context, top, 0f);
		btnComplete = button(context, top, "학습종료");
		panel.addView(top);

		LinearLayout center = row(context);
		center.setGravity(Gravity.CENTER);
		btnPrevArrow = button(context, center, "◀");
		btnPrevText = button(context, center, "이전");
		btnBack = button(context, center, "-10초");
		btnPlay = button(context, center, "▶");
		btnForward = button(context, center, "+10초");
		btnNextText = button(context, center, "다음");
		btnNextArrow = button(context, center, "▶▶");
		// A height of 0 with weight 1 makes the center row take all the height the other rows
		// leave.
		panel.addView(center, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));

		LinearLayout progress = row(context);
		txtCurrent = text(context, progress, 0f);
		seekBar = new SeekBar(context);
		progress.addView(seekBar, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
		txtTotal = text(context, progress, 0f);
		panel.addView(progress);

		LinearLayout bottom = row(context);
		speedLayout = row(context);
		btnSpeedDown = button(context, speedLayout, "－");
		txtRate = text(context, speedLayout, 0f);
		btnSpeedUp = button(context, speedLayout, "＋");
		bottom.addView(speedLayout);
		btnRepeat = button(context, bottom, "구간반복");
		btnIndex = button(context, bottom, "목차");
		btnPpt = button(context, bottom, "교안");
		btnSound = button(context, bottom, "소리");
		volumeBar = new SeekBar(context);
		volumeBar.setMax(100);
		// Starts hidden. The sound button toggles it only when the listener allows it.
		volumeBar.setVisibility(GONE);
		bottom.addView(volumeBar, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
		btnScreenFit = button(context, bottom, "화면맞춤");
		btnFloating = button(context, bottom, "작은화면");
		btnFloating.setVisibility(GONE);
		panel.addView(bottom);

		// NONE hides all four prev/next buttons until a caller picks ARROW or TEXT.
		showDirectionButton(DirectionButtonType.NONE);
		// Runs after every view exists, because the listeners refer to the button and bar fields.
		bindListeners();
	}

	private static LinearLayout row(Context c) {
		LinearLayout row = new LinearLayout(c);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setGravity(Gravity.CENTER_VERTICAL);
		return row;
	}

	private static TextView text(Context c, LinearLayout parent, float weight) {
		TextView view = new TextView(c);
		view.setTextColor(Color.WHITE);
		view.setPadding(16, 8, 16, 8);
		// A positive weight gets width 0 so it shares the row's leftover width. For example, the
		// index name (weight 1) takes all the room left beside the clock and the end button.
		parent.addView(view, new LinearLayout.LayoutParams(weight > 0 ? 0 : LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, weight));
		return view;
	}

	private static Button button(Context c, LinearLayout parent, String label) {
		Button button = new Button(c);
		button.setText(label);
		parent.addView(button);
		return button;
	}

	private void bindListeners() {
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// If the panel is visible it hides at once, cancelling any pending fade. Otherwise
				// it shows and the 4 s timer starts.
				if (panel.getVisibility() == VISIBLE) {
					Hide();
				}
				else {
					show();
					HideSmoothly();
				}
			}
		});

		OnClickListener buttons = new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener == null) {
					return;
				}
				HideSmoothly();
				if (v == btnPlay) {
					// The listener's boolean decides whether the icon flips. For example, if
					// playing is false and OnClickPlay returns false, the button stays ▶.
					if (playing ? listener.OnClickPause(ControlBar.this) : listener.OnClickPlay(ControlBar.this)) {
						setPlaying(!playing);
					}
				}
				else if (v == btnBack) {
					listener.OnClickBack(ControlBar.this);
				}
				else if (v == btnForward) {
					listener.OnClickForward(ControlBar.this);
				}
				else if (v == btnSpeedDown) {
					listener.OnClickSpeedDown(ControlBar.this);
				}
				else if (v == btnSpeedUp) {
					listener.OnClickSpeedUp(ControlBar.this);
				}
				else if (v == btnRepeat) {
					// Cycles 0→1→2→0, and the listener receives the step as the string "0", "1" or
					// "2".
					repeatStep = (repeatStep + 1) % 3;
					btnRepeat.setText(repeatStep == 1 ? "A-" : repeatStep == 2 ? "A-B" : "구간반복");
					listener.OnClickRepeat(String.valueOf(repeatStep));
				}
				else if (v == btnIndex) {
					listener.OnClickIndexFull(ControlBar.this, !portrait);
				}
				else if (v == btnPpt) {
					listener.OnClickPptFull(ControlBar.this, !portrait);
				}
				else if (v == btnSound) {
					if (listener.OnClickSound(ControlBar.this)) {
						volumeBar.setVisibility(volumeBar.getVisibility() == VISIBLE ? GONE : VISIBLE);
					}
				}
				else if (v == btnScreenFit) {
					fitLandscape = !fitLandscape;
					listener.OnClickScreenFit(fitLandscape);
				}
				else if (v == btnFloating) {
					listener.OnClickFloatingMovie(ControlBar.this);
				}
				else if (v == btnComplete) {
					listener.OnClickComplete(ControlBar.this);
				}
				else if (v == btnPrevArrow || v == btnPrevText) {
					listener.OnClickPrevDirection(ControlBar.this);
				}
				else if (v == btnNextArrow || v == btnNextText) {
					listener.OnClickNextDirection(ControlBar.this);
				}
			}
		};
		for (View v : new View[]{btnPlay, btnBack, btnForward, btnSpeedDown, btnSpeedUp, btnRepeat, btnIndex, btnPpt, btnSound, btnScreenFit,
				btnFloating, btnComplete, btnPrevArrow, btnNextArrow, btnPrevText, btnNextText}) {
			v.setOnClickListener(buttons);
		}

		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
				// Progress is in seconds, so it is scaled to milliseconds for the label, e.g. 75
				// becomes 75000.
				txtCurrent.setText(Utilities.GetTimeString(progress * 1000L, false));
				// Only user drags reach the listener, so SetProgress from playback never comes
				// back as a seek.
				if (fromUser && listener != null) {
					listener.OnProgressChanged(ControlBar.this, progress);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar bar) {
				if (listener != null) {
					listener.OnStartTrackingTouch(ControlBar.this, bar.getProgress());
				}
			}

			@Override
			public void onStopTrackingTouch(SeekBar bar) {
				if (listener != null) {
					listener.OnStopTrackingTouch(ControlBar.this, bar.getProgress());
				}
			}
		});

		volumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
				if (fromUser && listener != null) {
					listener.OnChangeVolume(ControlBar.this, progress);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar bar) {
				// The fade is held off while the volume bar is dragged and rescheduled on release.
				CancelHideSmoothly();
			}

			@Override
			public void onStopTrackingTouch(SeekBar bar) {
				HideSmoothly();
			}
		});
	}

	public void InitControlBar(boolean hasPpt, String title) {
		txtIndexNm.setText(title);
		// One flag controls both the index and slide buttons. The speed label is reset to x1.0.
		btnIndex.setVisibility(hasPpt ? VISIBLE : GONE);
		btnPpt.setVisibility(hasPpt ? VISIBLE : GONE);
		SetMediaRateText(1.0f);
	}

	public void SetEventListener(IControlBarEventListener listener) {
		this.listener = listener;
	}

	/**
	 * Seconds, the same unit SetProgress and the progress label use.
	 */
	public void SetSeekBarMax(int sec) {
		seekBar.setMax(sec);
	}

	public void SetProgress(int sec) {
		seekBar.setProgress(sec);
	}

	public void SetTotalTimeText(String text) {
		txtTotal.setText(text);
	}

	public void SetMediaRateText(float rate) {
		// Locale.US keeps a dot as the decimal sign, e.g. 1.5f becomes "x1.5".
		txtRate.setText(String.format(Locale.US, "x%.1f", rate));
	}

	public void SetVolume(int percent) {
		volumeBar.setProgress(percent);
	}

	/** Shows the pause button and starts playback through the listener. */
	public void Play() {
		// Unlike a tap on btnPlay, the icon changes before the listener is called, whatever the
		// listener does.
		setPlaying(true);
		if (listener != null) {
			listener.Play(this);
		}
	}

	/** Shows the play button and pauses playback through the listener. */
	public void Pause() {
		setPlaying(false);
		if (listener != null) {
			listener.Pause(this);
		}
	}

	public void Hide() {
		// Cancels both the pending timer and a running fade, and resets alpha, so a later show is
		// opaque.
		removeCallbacks(hideRunnable);
		panel.animate().cancel();
		panel.setAlpha(1f);
		panel.setVisibility(INVISIBLE);
	}

	/** Fades the controls out after a while; using them again starts the wait over. */
	public void HideSmoothly() {
		// Removing the pending callback first keeps at most one hide queued.
		removeCallbacks(hideRunnable);
		postDelayed(hideRunnable, HIDE_DELAY_MS);
	}

	public void CancelHideSmoothly() {
		removeCallbacks(hideRunnable);
		panel.animate().cancel();
		// Visibility is left alone, so a hidden panel stays hidden.
		panel.setAlpha(1f);
	}

	public void HideSpeedLayout() {
		speedLayout.setVisibility(GONE);
	}

	/** Shows the controls and keeps them up, with the play button, for a movie that stopped. */
	public void ShowAndStop() {
		// No hide is scheduled, so the panel stays up until it is tapped.
		setPlaying(false);
		show();
	}

	public void setControlOrientation(boolean portrait) {
		this.portrait = portrait;
	}

	public void setFloatingMovieButton(boolean show) {
		btnFloating.setVisibility(show ? VISIBLE : GONE);
	}

	public void showDirectionButton(DirectionButtonType type) {
		int arrows = type == DirectionButtonType.ARROW ? VISIBLE : GONE;
		int texts = type == DirectionButtonType.TEXT ? VISIBLE : GONE;
		btnPrevArrow.setVisibility(arrows);
		btnNextArrow.setVisibility(arrows);
		btnPrevText.setVisibility(texts);
		btnNextText.setVisibility(texts);
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		// Controls that are still visible when focus returns get a fresh fade timer.
		if (hasWindowFocus && panel.getVisibility() == VISIBLE) {
			HideSmoothly();
		}
	}

	private void show() {
		// Any pending fade is cancelled; callers that want auto-hide schedule it afterwards.
		CancelHideSmoothly();
		panel.setVisibility(VISIBLE);
	}

	private void setPlaying(boolean playing) {
		this.playing = playing;
		btnPlay.setText(playing ? "❚❚" : "▶");
	}
}
