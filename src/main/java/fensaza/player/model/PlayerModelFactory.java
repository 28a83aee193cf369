package fensaza.player.model;

import android.app.Activity;

/**
 * Makes the player model for the playerType extra of the player:
 * web (the default) online course, htmlWeb HTML-module frame, htmlWebApp HTML-module course
 * played frame by frame, local and localhtml downloaded course and HTML module, localSangSang
 * downloaded Sangsang contents, webSangSang / streamSangSang online Sangsang contents, webIndex
 * the index (mark) player.
 */
public class PlayerModelFactory {
	private static PlayerModelFactory instance;

	public static synchronized PlayerModelFactory Instance() {
		if (instance == null) {
			instance = new PlayerModelFactory();
		}
		return instance;
	}

	public PlayerModelBase Get(Activity activity, String playerType) {
		switch (playerType == null ? "" : playerType) {
			case "htmlWeb":
				return new PlayerWHModel(activity);
			case "htmlWebApp":
				return new PlayerWHAModel(activity);
			case "local":
				return new PlayerOGModel(activity);
			case "localhtml":
				return new PlayerOHModel(activity);
			case "localSangSang":
				return new PlayerOSModel(activity);
			case "webSangSang":
				return new PlayerWSModel(activity);
			case "streamSangSang":
				return new PlayerWSSModel(activity);
			case "webIndex":
				return new PlayerWIModel(activity);
			default:
				return new PlayerWGModel(activity);
		}
	}
}
