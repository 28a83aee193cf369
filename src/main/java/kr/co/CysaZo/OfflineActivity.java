/*
 * Offline fallback screen. onCreate shows the layout, makes the download button open
 * DownloadCourseActivity, and stores this screen in the static BaseActivity.currentActivity. Back
 * presses go through a two-press exit.
 */
package kr.co.CysaZo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import fensaza.drm.download.DownloadCourseActivity;

import kr.co.CysaZo.Base.BaseActivity;
import kr.co.CysaZo.Company.Company;

public class OfflineActivity extends BaseActivity
{
    public static final int OFFLINE_RELOAD = 0;
    private long lastBackPressTime = 0;

    @Override
    public void onBackPressed()
    {
        long tempTime = System.currentTimeMillis();
        long intervalTime = tempTime - lastBackPressTime;

        // A second press within 3000 ms, inclusive, opens the home activity with CLEAR_TOP and a
        // KILL_APP extra and finishes this screen. The first press always gets the toast because
        // lastBackPressTime starts at 0; e.g. presses at t and t+2000 exit, while presses at t and
        // t+3500 only re-arm.
        if (3000 >= intervalTime)
        {
            Intent intent = new Intent(this, getCompany().getNextActivity(Company.eACTIVITY_HOME));
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("KILL_APP", true);

            startActivity(intent);

            finish();
            return;
        }
        else
        {
            ShowToast("'뒤로' 버튼을 한번 더 누르시면 종료됩니다.");
            lastBackPressTime = tempTime;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_offline);

        findViewById(R.id.btnDownloadCenter).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                startActivity(new Intent(OfflineActivity.this, DownloadCourseActivity.class));
            }
        });

        BaseActivity.currentActivity = this;
    }

    @Override
    public void onFirstResume()
    {
    }
}
