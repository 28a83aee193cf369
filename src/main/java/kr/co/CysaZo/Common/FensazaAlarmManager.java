/*
 * Schedules and cancels exact wake-up alarms that broadcast the ALARAM_SETTING action to
 * FensazaReceiver, with one slot per weekday field. Each slot is keyed by its request code, 3651
 * to 3657. StartAlarm and StopAlram build the same intent with that code, so a cancel matches an
 * earlier schedule. RunAlarm walks every slot and cancels it without rescheduling anything.
 */
package kr.co.CysaZo.Common;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

import kr.co.CysaZo.SQLite.SQLiteManager;

public class FensazaAlarmManager {

    public Context mContext = null;
    /**
     * Captured once at construction; StartAlarm reads this object's day of week, not that of the
     * moment it runs.
     */
    public GregorianCalendar cal = null;
    public AlarmManager mAlarmManager = null;

    /**
     * The seven codes must stay consecutive from MON to SUN, because RunAlarm loops over the range
     * between them.
     */
    public final int eALARM_CODE_MON = 3650 + 1;
    public final int eALARM_CODE_TUE = 3650 + 2;
    public final int eALARM_CODE_WED = 3650 + 3;
    public final int eALARM_CODE_THU = 3650 + 4;
    public final int eALARM_CODE_FRI = 3650 + 5;
    public final int eALARM_CODE_SAT = 3650 + 6;
    public final int eALARM_CODE_SUN = 3650 + 7;

    public FensazaAlarmManager(Context context) {

        mContext = context;
        cal = new GregorianCalendar();
        mAlarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        new SQLiteManager(context);
    }

    public void RunAlarm(){
        for(int idx = eALARM_CODE_MON; idx <= eALARM_CODE_SUN; idx++){
            StopAlram(idx);
        }
    }

    public void StartAlarm(int alarmCode, int dayWeek, int hour, int min){
        Calendar calCurrent = Calendar.getInstance(Locale.KOREA);
        Calendar calendar = Calendar.getInstance(Locale.KOREA);

        // Moves today to the requested weekday within the current week. With cal on Wednesday (4)
        // and dayWeek Monday (2), the date goes back two days before the hour and minute are set.
        calendar.add(Calendar.DAY_OF_MONTH, (dayWeek - cal.get(GregorianCalendar.DAY_OF_WEEK)));
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, min);
        // A target earlier than or equal to now is pushed one week ahead, so a time already passed
        // today fires next week.
        if(calCurrent.after(calendar)) {
            calendar.add(Calendar.DATE, 7);
        } else if(calCurrent.before(calendar)) {
        } else {
            calendar.add(Calendar.DATE, 7);
        }

        calendar.add(Calendar.SECOND, 0);

        Intent intent = new Intent(mContext, FensazaReceiver.class);
        intent.setAction("kr.co.CysaZo.action.ALARAM_SETTING");
        // On API 24 and above the PendingIntent is immutable; below that, FLAG_UPDATE_CURRENT
        // refreshes the extras of a matching intent.
        int flag = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT;
        PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, alarmCode, intent, flag);
        // From API 23, setExactAndAllowWhileIdle lets the alarm fire during Doze idle; older
        // versions use setExact.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            mAlarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        } else {
            mAlarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        }
    }

    /**
     * Builds the same broadcast PendingIntent as StartAlarm, so cancel removes that day's alarm.
     */
    public void StopAlram(int alarmCode){

        PendingIntent mPendingIntent;
        Intent intent = new Intent(mContext, FensazaReceiver.class).setAction("kr.co.CysaZo.action.ALARAM_SETTING");
        int flag = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT;
        mPendingIntent = PendingIntent.getBroadcast(mContext, alarmCode, intent, flag);
        mAlarmManager.cancel(mPendingIntent);

    }
}
