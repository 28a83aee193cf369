/*
 * ExoPlayer 2 stand-in (see C): the view of a player. A black shutter covers it until the player
 * renders its first frame; with the controller on, a tap pauses or resumes.
 */
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.video.VideoListener;

/**
 * Unlike ExoPlayer's, it draws no video and shows no controls; a tap flips play and pause
 * directly.
 */
public class PlayerView extends FrameLayout implements VideoListener {
	private final View shutter;
	private SimpleExoPlayer player;
	private boolean useController = true;

	public PlayerView(Context context) {
		super(context);
		shutter = new View(context);
		shutter.setBackgroundColor(Color.BLACK);
		addView(shutter, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (PlayerView.this.useController && player != null) player.setPlayWhenReady(!player.getPlayWhenReady());
			}
		});
	}

	public void setUseController(boolean useController) {
		this.useController = useController;
	}

	public void setPlayer(Player player) {
		if (this.player != null) this.player.removeVideoListener(this);
		this.player = player instanceof SimpleExoPlayer ? (SimpleExoPlayer) player : null;
		shutter.setVisibility(View.VISIBLE);
		if (this.player != null) this.player.addVideoListener(this);
	}

	@Override
	public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
		// ExoPlayer's view resizes to the video's aspect ratio; this only records e.g. "1920x1080"
		// as the content description.
		setContentDescription(width + "x" + height);
	}

	@Override
	public void onRenderedFirstFrame() {
		shutter.setVisibility(View.GONE);
	}
}
