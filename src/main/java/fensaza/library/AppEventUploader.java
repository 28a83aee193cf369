package fensaza.library;

import android.content.Context;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import kr.co.CysaZo.SQLite.AppEventModel;
import kr.co.CysaZo.SQLite.SQLiteManager;
import kr.co.fensaza.network.Call;
import kr.co.fensaza.network.Callback;
import kr.co.fensaza.network.ErrorResponse;
import kr.co.fensaza.network.Response;

/**
 * Reports the queued app events (kr.co.CysaZo.SQLite) one after another by requesting their URL.
 * A reported event leaves the queue; a failed one loses a try and stays until its tries are used up.
 */
public class AppEventUploader {
	private static AppEventUploader instance;

	private final Context context;
	private boolean uploading;

	private AppEventUploader(Context context) {
		this.context = context;
	}

	public static synchronized AppEventUploader get(Context context) {
		Context app = context.getApplicationContext();
		if (instance == null || instance.context != app)
			instance = new AppEventUploader(app);
		return instance;
	}

	/** Starts a pass over the queue unless one is running. */
	public void upload() {
		if (uploading)
			return;
		uploading = true;
		SQLiteManager db = new SQLiteManager(context);
		ArrayList<AppEventModel> events = db.GetAppEventList();
		db.close();
		send(events, 0);
	}

	private void send(final ArrayList<AppEventModel> events, final int index) {
		if (index >= events.size()) {
			uploading = false;
			return;
		}
		final AppEventModel event = events.get(index);
		new Call(event.url).call(new Callback() {
			@Override
			public void onResponse(Call call, int responseCode, Response response) {
				SQLiteManager db = new SQLiteManager(context);
				if (responseCode == HttpURLConnection.HTTP_OK && !(response instanceof ErrorResponse))
					db.DeleteAppEvent(event.event_no);
				else
					db.FailAppEvent(event.event_no);
				db.close();
				send(events, index + 1);
			}
		});
	}
}
