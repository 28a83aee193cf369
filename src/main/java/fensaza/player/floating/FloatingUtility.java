package fensaza.player.floating;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.core.content.ContextCompat;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

import fensaza.SharedPreference.PlayerPreference;
import fensaza.player.stwplayer.FensazaStwPlayerActivity;
import kr.co.fensaza.hnmobileframework.ui.FloatingViewService;

/**
 * The one app-wide receiver of the floating player's buttons: "open" stops the floating player
 * and opens the full player where it stopped, "close" just stops it. It is registered on the
 * application, so it outlives the player screen that started the floating player.
 */
public class FloatingUtility {
	public static final String ACTION_OPEN_PLAYER = "fensaza.player.floating.OPEN_PLAYER";
	public static final String ACTION_CLOSE = "fensaza.player.floating.CLOSE";
	public static final String EXTRA_JSON_DATA = "jsonData";
	public static final String EXTRA_USER_ID = "userId";
	public static final String EXTRA_LAST_VIEW_SEC = "last_view_sec";

	private static BroadcastReceiver receiver;

	public static synchronized void registerReceiver(Context context) {
		if (receiver != null) {
			return;
		}
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				context.stopService(new Intent(context, FloatingViewService.class));
				if (ACTION_OPEN_PLAYER.equals(intent.getAction())) {
					new PlayerPreference(context).setLastPlayer("full_player");
					context.startActivity(fullPlayerIntent(context, intent));
				}
			}
		};
		IntentFilter filter = new IntentFilter(ACTION_OPEN_PLAYER);
		filter.addAction(ACTION_CLOSE);
		ContextCompat.registerReceiver(context.getApplicationContext(), receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
	}

	public static synchronized void unregisterReceiver(Context context) {
		if (receiver == null) {
			return;
		}
		context.getApplicationContext().unregisterReceiver(receiver);
		receiver = null;
	}

	/** The full player with the extras of the floating player's JSON, resuming at its position. */
	static Intent fullPlayerIntent(Context context, Intent floating) {
		Intent intent = new Intent(context, FensazaStwPlayerActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		String json = floating.getStringExtra(EXTRA_JSON_DATA);
		try {
			JSONObject data = new JSONObject(json == null ? "{}" : json);
			for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
				String key = keys.next();
				Object value = data.get(key);
				if (value instanceof Integer) {
					intent.putExtra(key, (int) (Integer) value);
				}
				else if (value instanceof Boolean) {
					intent.putExtra(key, (boolean) (Boolean) value);
				}
				else {
					intent.putExtra(key, String.valueOf(value));
				}
			}
		} catch (JSONException e) {
			// a player without course data finishes at once
		}
		intent.putExtra("jsonString", json);
		intent.putExtra(EXTRA_USER_ID, floating.getStringExtra(EXTRA_USER_ID));
		intent.putExtra(EXTRA_LAST_VIEW_SEC, floating.getIntExtra(EXTRA_LAST_VIEW_SEC, 0));
		return intent;
	}
}
