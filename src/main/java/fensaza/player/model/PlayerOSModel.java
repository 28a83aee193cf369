package fensaza.player.model;

import android.app.Activity;
import android.text.TextUtils;

import java.io.File;

/**
 * Sangsang (Imagine) contents played offline from their downloaded file (playerType
 * "localSangSang"). There is no stream to fall back on and no overlapping-study check.
 */
public class PlayerOSModel extends PlayerWSModel {

	public PlayerOSModel(Activity activity) {
		super(activity);
	}

	@Override
	public String GetPlayerUrl() {
		// Only a completely downloaded file that is still on disk plays.
		if (sangSangModel != null && TextUtils.equals("Y", sangSangModel.download_complete) && new File(localFilePath).exists()) {
			return localFilePath;
		}
		return "";
	}

	@Override
	public boolean CheckOverlapStudyRestriction() {
		return false;
	}
}
