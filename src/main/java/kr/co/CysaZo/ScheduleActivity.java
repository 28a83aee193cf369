/*
 * Builds the alarm form in code from the Schedule preferences: seven day checkboxes and a 24-hour
 * time picker inside the shared menu layout. Saving reads the picker once, then walks the days in
 * order. For each day it starts or stops that day's alarm and stores the checkbox in the same
 * editor.
 */
package kr.co.CysaZo;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import kr.co.CysaZo.Base.TabActivity;
import kr.co.CysaZo.Common.FensazaAlarmManager;
import kr.co.CysaZo.Company.Company;

/**
 * 학습 알림 화면 (421, 코드 152). 요일과 시각을 골라 저장하면 고른 요일마다 다음 그 시각에 학습 알림(FensazaAlarmManager)을
 * 맞추고, 고르지 않은 요일의 알림은 끈다. 알림이 울리면 FensazaReceiver 가 모든 요일의 알림을 끈다(RunAlarm). 고른 값은
 * "Schedule" 설정에 남는다.
 */
public class ScheduleActivity extends TabActivity {
    /**
     * Index 0 is Monday. The same index names the day_ preference key and is added to the Monday
     * alarm code.
     */
    public static final String[] DAY_NAMES = {"월", "화", "수", "목", "금", "토", "일"};

    public CheckBox[] dayChecks = new CheckBox[7];
    public TimePicker timePicker;
    public SharedPreferences schedulePreference;

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        schedulePreference = getSharedPreferences("Schedule", MODE_PRIVATE);

        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(32, 32, 32, 32);

        LinearLayout days = new LinearLayout(this);
        for (int i = 0; i < 7; i++) {
            dayChecks[i] = new CheckBox(this);
            dayChecks[i].setText(DAY_NAMES[i]);
            // With nothing saved, every day starts unchecked and the time shows 09:00.
            dayChecks[i].setChecked(schedulePreference.getBoolean("day_" + i, false));
            days.addView(dayChecks[i]);
        }
        content.addView(days);

        timePicker = new TimePicker(this);
        timePicker.setIs24HourView(true);
        timePicker.setCurrentHour(schedulePreference.getInt("hour", 9));
        timePicker.setCurrentMinute(schedulePreference.getInt("minute", 0));
        content.addView(timePicker);

        Button saveButton = new Button(this);
        saveButton.setText("저장");
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveSchedule();
            }
        });
        content.addView(saveButton);

        Bundle extra = getIntent().getExtras();
        // SHOW_TAB defaults to N here, so the tab bar shows only when the extra is Y.
        MoreActivity.setMenuContentView(this, getBundleValue(extra, "HEADER_TITLE", "학습 알림"), content,
                "Y".equals(getBundleValue(extra, "SHOW_TAB", "N")), Company.eTAB_SCHEDULE);
    }

    @Override
    public void onFirstResume() {
    }

    /** 월요일(0)부터 일요일(6)까지: 고른 요일은 알림을 맞추고 나머지는 끈다. */
    @SuppressWarnings("deprecation")
    public void saveSchedule() {
        // These deprecated getters are why the method suppresses deprecation warnings.
        int hour = timePicker.getCurrentHour();
        int minute = timePicker.getCurrentMinute();
        FensazaAlarmManager alarmManager = new FensazaAlarmManager(this);
        SharedPreferences.Editor editor = schedulePreference.edit();
        editor.putInt("hour", hour);
        editor.putInt("minute", minute);
        for (int i = 0; i < 7; i++) {
            // Alarm codes run on from the Monday code by index. The day then maps to Calendar
            // numbering: Monday i=0 gives (0+1)%7+1=2, Saturday i=5 gives 7 and Sunday i=6 gives
            // 7%7+1=1.
            int alarmCode = alarmManager.eALARM_CODE_MON + i;
            // Calendar.DAY_OF_WEEK: 일요일 1, 월요일 2 ... 토요일 7
            int dayOfWeek = (i + 1) % 7 + 1;
            if (dayChecks[i].isChecked()) {
                alarmManager.StartAlarm(alarmCode, dayOfWeek, hour, minute);
            } else {
                alarmManager.StopAlram(alarmCode);
            }
            editor.putBoolean("day_" + i, dayChecks[i].isChecked());
        }
        // All seven days and the time go in one apply, which writes to disk in the background.
        editor.apply();
        ShowToast("학습 알림을 저장했습니다.");
    }
}
