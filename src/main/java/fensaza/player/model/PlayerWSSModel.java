package fensaza.player.model;

import android.app.Activity;

/**
 * Sangsang (Imagine) contents always streamed from contents_url, even when a downloaded copy
 * exists (playerType "streamSangSang").
 */
public class PlayerWSSModel extends PlayerWSModel {

	public PlayerWSSModel(Activity activity) {
		super(activity);
	}

	@Override
	public String GetPlayerUrl() {
		return contentsUrl;
	}
}
