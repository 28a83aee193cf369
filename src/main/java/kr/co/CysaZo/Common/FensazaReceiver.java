/*
 * Reacts to boot, to the app's alarm action and to connectivity changes, then forwards the action
 * string to every listener in a static key-to-listener table. On boot and on each alarm it creates
 * a FensazaAlarmManager and calls RunAlarm. An alarm also vibrates and posts a notification that
 * opens the company's alarm-target activity. A connectivity change only sets a flag on AppMain.
 */
package kr.co.CysaZo.Common;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Vibrator;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import java.util.Enumeration;
import java.util.Hashtable;

import kr.co.CysaZo.Company.Company;
import kr.co.CysaZo.Interface.IFensazaReceiverEventListener;
import kr.co.CysaZo.R;

public class FensazaReceiver extends BroadcastReceiver {

    public final static String NOTI_CHANEL_ID = "NOTI_CHANEL_ID";

    /**
     * Shared by all receiver instances and keyed by caller-chosen strings. Hashtable rejects null
     * keys and values, so registering a null listener throws.
     */
    public static Hashtable<String, IFensazaReceiverEventListener> listeners = new Hashtable<String, IFensazaReceiverEventListener>();
    /**
     * Keeps the first listener for a key; a later registration under the same key is ignored.
     */
    public static void AddEventListner(String key, IFensazaReceiverEventListener listner){
        if(listeners.containsKey(key))
            return;

        listeners.put(key, listner);
    }
    /**
     * With flag true an existing entry is replaced. With flag false this behaves like the
     * two-argument overload; removing an absent key is harmless.
     */
    public static void AddEventListner(String key, IFensazaReceiverEventListener listner, boolean flag){
        if(listeners.containsKey(key) && flag == false)
            return;
        else
            listeners.remove(key);

        listeners.put(key, listner);
    }
    public static void RemoveEventListener(String key){
        if(listeners.containsKey(key))
            listeners.remove(key);
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();

        if("android.intent.action.BOOT_COMPLETED".equals(action)){
            AlarmSetting(context, intent);
        }else if("kr.co.CysaZo.action.ALARAM_SETTING".equals(action)){
            NotifyAlaram(context, intent);
        }else if("android.net.conn.CONNECTIVITY_CHANGE".equals(action)){
            NetworkChange(context, intent);
        }else if(Intent.ACTION_SCREEN_OFF.equals(action)){
        }

        String key = "";

        // Runs for every action, including screen-off and unrecognised ones, after the
        // action-specific work above.
        Enumeration<String> enKeys = listeners.keys();

        while(enKeys.hasMoreElements()){
            key = enKeys.nextElement();
            listeners.get(key).OnFensazaReceiverEvent(action);

        }

    }

    public void AlarmSetting(Context context, Intent intent){
        FensazaAlarmManager mFensazaAlarmManager = new FensazaAlarmManager(context);
        mFensazaAlarmManager.RunAlarm();
    }

    public void NetworkChange(Context context, Intent intent){
        AppMain.setNetworkChangeYn("Y");
    }


    /**
     * Cancels all weekday slots first, then vibrates for 2000 ms. The notification uses fixed id
     * 1000, so a repeated alarm replaces the earlier notification instead of stacking.
     */
    public void NotifyAlaram(Context context, Intent intent){

        FensazaAlarmManager fensazaAlarmManager = new FensazaAlarmManager(context);
        fensazaAlarmManager.RunAlarm();

        Company company = AppMain.CompanyInfo;

        Vibrator vibra = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
        vibra.vibrate(2000);
        String title = context.getString(R.string.schedule_push_title);
        String text = context.getString(R.string.schedule_push_text);

        // FLAG_ACTIVITY_NEW_TASK is needed because a receiver's context has no activity task to
        // start into.
        Intent intant = new Intent(context, company.getNextActivity(Company.eNEXT_ACTIVITY_NOTIFY_ALARM));

        intant.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        int flag = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT;

        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intant, flag);

        // API 26 and above uses the compat builder on NOTI_CHANEL_ID with high priority; older
        // versions use the platform builder with default vibration and sound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NOTI_CHANEL_ID)
                    .setContentIntent(pendingIntent)
                    .setSmallIcon(AppMain.getApplicationIcon(context))
                    .setContentTitle(title)
                    .setContentText(text)
                    .setAutoCancel(true)
                    .setPriority(NotificationCompat.PRIORITY_HIGH);

            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);



            notificationManager.notify(1000, builder.build());

        } else {
            Notification.Builder builder = new Notification.Builder(context)
                    .setContentIntent(pendingIntent)
                    .setSmallIcon(AppMain.getApplicationIcon(context))
                    .setContentTitle(title)
                    .setContentText(text)
                    .setAutoCancel(true)
                    .setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND);

            NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

            notificationManager.notify(1000, builder.build());
        }
    }


}
