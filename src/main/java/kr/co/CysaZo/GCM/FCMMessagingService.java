/*
 * Handles Firebase data messages whose numeric "type" field picks the action. Type 1 posts a
 * notification that opens the activity Company returns for eACTIVITY_LOGIN, broadcasts the push to
 * open screens, updates the launcher badge and queues a receipt event for upload. Type 2 cancels
 * one notification by its "key", type 3 cancels all of them, and type 4 only sets the badge. A
 * missing or non-numeric type parses to 0, which matches no case, so the message is dropped. The
 * pushKey is both the notification id and the PendingIntent request code, which ties a later
 * type-2 cancel to the notification it targets.
 */
package kr.co.CysaZo.GCM;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import fensaza.SharedPreference.AppPreference;
import fensaza.library.AppEventUploader;

import java.io.BufferedInputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Map;

import kr.co.CysaZo.Common.AppMain;
import kr.co.CysaZo.Common.Define;
import kr.co.CysaZo.Company.Company;
import kr.co.CysaZo.R;
import kr.co.CysaZo.SQLite.AppEventModel;
import kr.co.CysaZo.SQLite.SQLiteManager;
import kr.co.fensaza.mlccustom.pref.LoginPreference;

public class FCMMessagingService extends FirebaseMessagingService {

    /**
     * Receivers of this action read the count together with the launcher activity's class name.
     */
    public final void sendBadgeCount (int badgeCount) {
        // The action and the three extra keys are plain strings, so they must match what badge
        // receivers look for character for character.
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", badgeCount);
        intent.putExtra("badge_count_package_name", getPackageName());
        intent.putExtra("badge_count_class_name", getPackageManager().getLaunchIntentForPackage(getPackageName()).getComponent().getClassName());
        sendBroadcast(intent);
    }

    /**
     * Integer.parseInt throws NumberFormatException for null, empty, non-numeric or
     * out-of-int-range text, and each of these gives defaultValue; e.g. "7" gives 7, while "7a" or
     * "3000000000" give defaultValue.
     */
    public final int parseIntOrDefault(String value, int defaultValue) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * Non-final hook, so a subclass can swap the bitmap decoded for the large icon in
     * onMessageReceived.
     */
    public int getAppIconResId() {
       return R.drawable.icon_app;
    }

    /**
     * Non-final hook for the small icon set on every notification this service posts.
     */
    public int getNotificationIconResId() {
        return R.drawable.ic_notification_icon;
    }

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        Map<String, String> data = remoteMessage.getData();
        // Payload values are all strings; a missing or unparsable type becomes 0, and no case
        // below handles 0.
        int type = parseIntOrDefault(data.get("type"), 0);
        LoginPreference loginPref = new LoginPreference(this);

        Log.d("FCMTEST", "data : " + remoteMessage.getData());
        Log.d("FCMTEST", "from : " + remoteMessage.getFrom());
        Log.d("FCMTEST", "key : " + remoteMessage.getCollapseKey());
        Log.d("FCMTEST", "intent: "  + remoteMessage.toIntent().getExtras().toString());

        /* type 별 작업. */
        switch (type) {
            case 1: { /* 1 : 메세지 등록. */
                Company company = AppMain.CompanyInfo;
                AppPreference appPref = new AppPreference(this.getBaseContext ());

                // Both flags are read outside the allowPush branch because the receipt event
                // further down reports them whether or not a notification is shown.
                boolean isLogin = company.isLogin ();
                boolean allowPush = appPref.isAllowPush ();

                // A missing or bad key gives id 0, so keyless pushes overwrite one another's
                // notification and share one PendingIntent.
                int pushKey = parseIntOrDefault(data.get("key"), 0);
                int tabIndex = parseIntOrDefault(data.get("tabIndex"), 0);
                String title = data.get("title");
                String body = data.get("message");
                String nextUrl = data.get("nextUrl");
                String userSeq = data.get("userSeq");
                String indexDetail = data.get("indexDetail");
                String badgeCnt = data.get("badgeCnt");
                String imageURL = data.get("imageURL");
                Bitmap notiLargeIcon = BitmapFactory.decodeResource (this.getResources (), this.getAppIconResId ());

                // With push turned off nothing is shown, broadcast or badged, but the receipt
                // event below is still recorded, with pushType_0.
                if (allowPush) {
                    // TextUtils.isEmpty treats null like "", so a payload without a title falls
                    // back to the trimmed app name; if that is empty too, the title stays as
                    // received.
                    if (TextUtils.isEmpty(title) && !TextUtils.isEmpty(company.getAppName()))
                        title = company.getAppName ().trim ();

                    /* 이미지 처리. */
                    if (!TextUtils.isEmpty (imageURL)) {
                        try {
                            URL url = new URL (imageURL);
                            URLConnection conn = url.openConnection ();
                            conn.connect ();
                            BufferedInputStream bis = new BufferedInputStream (conn.getInputStream ());
                            BitmapFactory.decodeStream (bis);
                            bis.close ();
                        } catch (Exception e) {
                            e.printStackTrace ();
                        }
                    }
                    // CLEAR_TOP together with SINGLE_TOP delivers the intent to an instance of
                    // this activity already at the top through onNewIntent instead of stacking a
                    // new copy, and removes activities above an existing instance.
                    Intent intent = new Intent(this, company.getNextActivity (Company.eACTIVITY_LOGIN));
                    intent.addFlags (Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.putExtra ("DEFINE_NOTIFY", Define.NOTIFY_GCM_NOTI_REGIST.getValue ());
                    intent.putExtra ("TAB_INDEX", tabIndex); /* 탭 인덱스 */
                    if (nextUrl != null && !TextUtils.isEmpty (nextUrl))
                        intent.putExtra ("NEXT_URL", nextUrl);
                    if (userSeq != null && !TextUtils.isEmpty (userSeq))
                        intent.putExtra ("USER_SEQ", userSeq);
                    if (indexDetail != null && !TextUtils.isEmpty (indexDetail))
                        intent.putExtra ("INDEX_DETAIL", indexDetail);

                    intent.putExtra("UNIQUE_SEQ", loginPref.makeUniqueSeq());

                    // The request code is the notification id (pushKey), so each push keeps its
                    // own PendingIntent and extras. From API 31 a mutability flag is required,
                    // hence FLAG_IMMUTABLE there.
                    PendingIntent pIntent = PendingIntent.getActivity (this, pushKey, intent, (Build.VERSION.SDK_INT>=Build.VERSION_CODES.S) ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
                    // On API 26+ the notification is posted to the channel with exactly this id,
                    // so the spelling has to match an existing channel or nothing is shown.
                    NotificationCompat.Builder builder = new NotificationCompat.Builder (this, "NOTI_CHANEL_ID")
                            .setSmallIcon (this.getNotificationIconResId ())
                            .setTicker (title)
                            .setContentTitle (title)
                            .setContentText(body)
                            .setAutoCancel (true)
                            .setContentIntent (pIntent)
                            .setDefaults (NotificationCompat.DEFAULT_VIBRATE)
                            .setSound (RingtoneManager.getDefaultUri (RingtoneManager.TYPE_NOTIFICATION))
                            ;
                    // isShowLargeIcon returns false in this class, so the large icon only appears
                    // in a subclass that overrides it.
                    if(this.isShowLargeIcon())
                        builder.setLargeIcon(notiLargeIcon);

                    // Both branches post under pushKey, the same id a type-2 message later
                    // cancels.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        NotificationManagerCompat.from(this).notify (pushKey, builder.build ());
                    } else {
                        ((NotificationManager) this.getSystemService (NOTIFICATION_SERVICE)).notify (pushKey, builder.build ());
                    }

                    /* 특정페이지에서 노티 받을 경우 처리하기위해.*/
                    Intent broadCastIntent = new Intent("PushReceivedInActivity");
                    // Receivers read these four extras by name; pushedUrl is put in even when
                    // nextUrl is null.
                    broadCastIntent.putExtra("tabIndex", tabIndex);
                    broadCastIntent.putExtra("title", title);
                    broadCastIntent.putExtra("message", body);
                    broadCastIntent.putExtra("pushedUrl", nextUrl); /* 푸시메시지로 날라온 Url을 함께 넣어준다. */
                    sendBroadcast(broadCastIntent);

                    // Only a non-empty badgeCnt touches the badge here; a non-numeric one such as
                    // "n/a" still sends 0.
                    if (!TextUtils.isEmpty (badgeCnt))
                        this.sendBadgeCount (parseIntOrDefault (badgeCnt, 0));
                }

                // The digits-only check lets userSeq go into the query string without encoding; a
                // value like "12a" skips event logging completely.
                if (userSeq != null && !TextUtils.isEmpty (userSeq) && TextUtils.isDigitsOnly(userSeq)) {
                    String loginYn = isLogin ? "Y" : "N";
                    String pushYn = allowPush ? "1" : "0";
                    String encode = "";
                    try {
                        // For a logged-in user with push on, "loginYn_Y,pushType_1" encodes to
                        // "loginYn_Y%2CpushType_1", since only the comma needs escaping.
                        encode = URLEncoder.encode ("loginYn_" + loginYn + "," + "pushType_" + pushYn, "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace ();
                    }
                    SQLiteManager manager = new SQLiteManager (this.getBaseContext ());
                    AppEventModel model = new AppEventModel ();
                    model.max_count = 10;
                    // E.g. a base of "P?a=1" with userSeq "42" gives
                    // "P?a=1&eventType=recv&userSeq=42&result=loginYn_Y%2CpushType_1".
                    model.url = company.getUrl (this, Company.eURL_NOTIFY_EVENT) + "&eventType=recv&userSeq=" + userSeq + "&result=" + encode;
                    if (model.url.contains ("?")) {
                        // param is the text between the first and second '?', here
                        // "a=1&eventType=recv&userSeq=42&result=…"; when the URL has no '?', param
                        // is not assigned.
                        String[] params = model.url.split ("\\?");
                        model.param = params [1];
                    }
                    // The event is inserted before upload() is called, so it is already stored
                    // when the upload is triggered.
                    manager.InsertAppEvent (model);
                    AppEventUploader.get (this).upload ();
                }
                break;
            }
            case 2: { /* 2 : 메세지 삭제. */
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // Cancels by the same pushKey id used when posting; a missing key cancels id
                    // 0.
                    NotificationManagerCompat.from(this).cancel(parseIntOrDefault(data.get("key"), 0));
                } else {
                    ((NotificationManager) this.getSystemService(NOTIFICATION_SERVICE)).cancel(parseIntOrDefault(data.get("key"), 0));
                }
                break;
            }
            case 3: { /* 3 : 전체메세지 삭제 */
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    NotificationManagerCompat.from(this).cancelAll();
                } else {
                    ((NotificationManager) this.getSystemService(NOTIFICATION_SERVICE)).cancelAll();
                }
                break;
            }
            case 4: { /* 4 : Badge 집계. */
                // Unlike case 1, a missing or non-numeric badgeCnt still sends 0 here instead of
                // leaving the badge alone.
                this.sendBadgeCount(parseIntOrDefault(data.get("badgeCnt"), 0));
                break;
            }
        }
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Log.d("TEST", "fcm token received");

        // Each refreshed token is passed on to GCMRegistUtil along with the base context.
        GCMRegistUtil.registerToken(token, getBaseContext());
    }

    /**
     * Non-final switch read in case 1; returning false keeps the large icon off unless a subclass
     * overrides it.
     */
    public boolean isShowLargeIcon () {
        return false;
    }

}
