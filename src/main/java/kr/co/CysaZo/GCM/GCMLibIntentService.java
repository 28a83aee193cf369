/*
 * Handles messages from the Google Cloud Messaging listener using the same type protocol as
 * FCMMessagingService. Type 1 posts a notification, broadcasts it to open screens, sets the badge
 * and queues a receipt event; type 2 cancels one notification by key; type 3 cancels all; type 4
 * sets the badge. Absent bundle strings are replaced by defaults up front. An image that downloads
 * and decodes is shown in an expanded picture style. One NotificationManager, fetched per message,
 * serves every notify and cancel call.
 */
package kr.co.CysaZo.GCM;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.google.android.gms.gcm.GcmListenerService;

import fensaza.SharedPreference.AppPreference;
import fensaza.library.AppEventUploader;

import java.io.BufferedInputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import kr.co.CysaZo.Common.AppMain;
import kr.co.CysaZo.Common.Define;
import kr.co.CysaZo.Company.Company;
import kr.co.CysaZo.R;
import kr.co.CysaZo.SQLite.AppEventModel;
import kr.co.CysaZo.SQLite.SQLiteManager;

public class GCMLibIntentService extends GcmListenerService {
	
	/**
	 * Sends the count with this package name and its launcher activity class name.
	 */
	public final void sendBadgeCount (int badgeCount) {
		Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
		intent.putExtra("badge_count", badgeCount);
		intent.putExtra("badge_count_package_name", getPackageName());
		intent.putExtra("badge_count_class_name", getPackageManager().getLaunchIntentForPackage(getPackageName()).getComponent().getClassName());
		sendBroadcast(intent);
	}
	
	/**
	 * Null, empty, non-numeric or overflowing text gives defaultValue; "15" gives 15.
	 */
	public final int parseIntOrDefault(String value, int defaultValue) {
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}
	
	/**
	 * Bundle.getString returns null both for a missing key and for a value that is not a String,
	 * and both come back as defaultValue; this is what keeps the trim() on the title from meeting
	 * null.
	 */
	public final String getBundleStringOrDefault(Bundle data, String key, String defaultValue) {
		String value;
		if ((value = data.getString(key)) == null) {
			value = defaultValue;
		}
		return value;
	}

	@Override
	public void onMessageReceived (String from, Bundle data) {
		// A missing type becomes "0" and then 0, which matches no case, so the message is ignored.
		int type = parseIntOrDefault(getBundleStringOrDefault(data, "type", "0"), 0);
		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		/* type 별 작업. */ 
		switch (type) {
		case 1: { /* 1 : 메세지 등록. */
			Company company = AppMain.CompanyInfo;
			AppPreference appPref = new AppPreference (getBaseContext ());
			
			boolean isLogin = company.isLogin ();
			boolean allowPush = appPref.isAllowPush ();
			// data.getString may return null here, and parseIntOrDefault turns that into id 0.
			int pushKey = parseIntOrDefault(data.getString("key"), 0);
			int tabIndex = parseIntOrDefault(data.getString("tabIndex"), 0);
			String title = getBundleStringOrDefault(data, "title", "").trim();
			String body = getBundleStringOrDefault(data, "message", "");
			String nextUrl = getBundleStringOrDefault(data, "nextUrl", "");
			String userSeq = getBundleStringOrDefault(data, "userSeq", "");
			String indexDetail = getBundleStringOrDefault(data, "indexDetail", "");
			String badgeCnt = getBundleStringOrDefault(data, "badgeCnt", "");
			String imageURL = getBundleStringOrDefault(data, "imageURL", "");

			if (allowPush) {
				if (TextUtils.isEmpty(title) && !TextUtils.isEmpty(company.getAppName()))
					title = company.getAppName().trim();
				
				/* 이미지 처리. */
				Bitmap bm = null;
				// decodeStream returns null for data it cannot decode, and any exception also
				// leaves bm null, so the picture style is only applied to a real bitmap.
				if (!TextUtils.isEmpty(imageURL)) {
					try {
						URL url = new URL(imageURL);
						URLConnection conn = url.openConnection();
						conn.connect();
						BufferedInputStream bis = new BufferedInputStream(conn.getInputStream());
						bm = BitmapFactory.decodeStream(bis);
						bis.close();
					} catch (Exception e) {
						e.printStackTrace();
						bm = null;
					}
				}

				Intent intent = new Intent (this, company.getNextActivity (Company.eACTIVITY_LOGIN));
				intent.addFlags (Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtra ("DEFINE_NOTIFY", Define.NOTIFY_GCM_NOTI_REGIST.getValue ());
				intent.putExtra ("TAB_INDEX", tabIndex); /* 탭 인덱스 */
				if (nextUrl != null && !TextUtils.isEmpty (nextUrl))
					intent.putExtra ("NEXT_URL", nextUrl);
				if (userSeq != null && !TextUtils.isEmpty (userSeq))
					intent.putExtra ("USER_SEQ", userSeq);
				if (indexDetail != null && !TextUtils.isEmpty (indexDetail))
					intent.putExtra ("INDEX_DETAIL", indexDetail);

				// The request code is the notification id (pushKey), so each push keeps its own
				// PendingIntent. On API 24+, without FLAG_UPDATE_CURRENT, a repeated key gets its
				// earlier extras back. Below 24, FLAG_CANCEL_CURRENT replaces it.
				PendingIntent pIntent = PendingIntent.getActivity (this, pushKey, intent, (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_CANCEL_CURRENT));
				// BigTextStyle lets a long body expand; it is replaced below when an image was
				// loaded.
				NotificationCompat.Builder builder = new NotificationCompat.Builder (this, "NOTI_CHANEL_ID")
						.setSmallIcon (R.drawable.ic_notification_icon)
						.setTicker (title)
						.setContentTitle (title)
						.setContentText (body)
						.setAutoCancel (true)
						.setContentIntent (pIntent)
						.setStyle (new NotificationCompat.BigTextStyle ().bigText (body))
						.setDefaults (NotificationCompat.DEFAULT_VIBRATE)
						.setSound (RingtoneManager.getDefaultUri (RingtoneManager.TYPE_NOTIFICATION));

				// setStyle keeps only the last style set, so with an image the big-text view gives
				// way to the picture, with the title and body as its caption.
				if (bm != null) {
					NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle ();
					bigPictureStyle.setBigContentTitle (title);
					bigPictureStyle.setSummaryText (body);
					bigPictureStyle.bigPicture (bm);
					
					builder.setShowWhen (true);
					builder.setStyle (bigPictureStyle);
				}

				// Posted under pushKey, the id a later type-2 message cancels.
				manager.notify (pushKey, builder.build());

				/* 특정페이지에서 노티 받을 경우 처리하기위해.*/
				Intent broadCastIntent = new Intent("PushReceivedInActivity");
				broadCastIntent.putExtra("tabIndex", tabIndex);
				broadCastIntent.putExtra("title", title);
				broadCastIntent.putExtra("message", body);
				broadCastIntent.putExtra("pushedUrl", nextUrl); /* 푸시메시지로 날라온 Url을 함께 넣어준다. */
				sendBroadcast(broadCastIntent);
				
				// A non-numeric badgeCnt still sends 0; an empty one leaves the badge unchanged.
				if (!TextUtils.isEmpty (badgeCnt))
					sendBadgeCount (parseIntOrDefault (badgeCnt, 0));
			}

			// Runs whether or not push is allowed, so the server also hears of pushes that were
			// not shown; digits-only userSeq needs no URL encoding.
			if (userSeq != null && !TextUtils.isEmpty (userSeq) && TextUtils.isDigitsOnly(userSeq)) {
				String loginYn = isLogin ? "Y" : "N";
				String pushYn = allowPush ? "1" : "0";
				String encode = "";
				try {
					encode = URLEncoder.encode ("loginYn_" + loginYn + "," + "pushType_" + pushYn, "utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace ();
				}
				SQLiteManager sqliteManager = new SQLiteManager (getBaseContext ());
				AppEventModel model = new AppEventModel ();
				model.max_count = 10;
				// E.g. a base of "P?a=1" with userSeq "42" and push off gives
				// "P?a=1&eventType=recv&userSeq=42&result=loginYn_Y%2CpushType_0".
				model.url = company.getUrl (this, Company.eURL_NOTIFY_EVENT) + "&eventType=recv&userSeq=" + userSeq + "&result=" + encode;
				if (model.url.contains ("?")) {
					// param keeps the text between the first and second '?'; a URL without '?'
					// leaves param unassigned.
					String[] params = model.url.split ("\\?");
					model.param = params [1];
				}
				sqliteManager.InsertAppEvent (model);
				AppEventUploader.get (this).upload ();
			}
			break;
		}
		case 2: { /* 2 : 메세지 삭제. */
			// A missing key becomes "0", so id 0 is cancelled.
			manager.cancel(parseIntOrDefault(getBundleStringOrDefault(data, "key", "0"), 0));
			break;
		}
		case 3: { /* 3 : 전체메세지 삭제 */
			manager.cancelAll();
			break;
		}
		case 4: { /* 4 : Badge 집계. */
			// A missing badgeCnt becomes "" and then 0, so the badge is reset rather than left
			// alone.
			int badgeCnt = parseIntOrDefault(getBundleStringOrDefault(data, "badgeCnt", ""), 0);
			sendBadgeCount(badgeCnt);
			break;
		}
		}
	}
	
}
