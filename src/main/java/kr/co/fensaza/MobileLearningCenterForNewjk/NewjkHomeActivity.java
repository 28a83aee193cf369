/*
 * Runs the home screen of the hybrid bridge. It loads the home URL from the Company and selects
 * the home tab on first resume. Leaving through finishApp needs two calls within three seconds,
 * while exitApp leaves at once. Both ways start the Company's login activity with
 * FLAG_ACTIVITY_CLEAR_TOP and a KILL_APP extra, then finish this activity.
 */
package kr.co.fensaza.MobileLearningCenterForNewjk;

import android.content.Intent;

import kr.co.CysaZo.Company.Company;
import kr.co.CysaZo.hybridBridge.BridgeBaseActivity;

public class NewjkHomeActivity extends BridgeBaseActivity {
    /**
     * Starting at 0 means the first call to finishApp always shows the toast instead of leaving.
     */
    public long lastBackPressTime = 0;

    @Override
    public String getAdditionalAgentString() {
        // The text added to the user agent is " SampleCard" followed by the app version.
        return " SampleCard" + this.getAppVersion();
    }

    @Override
    public void onFirstResume() {
        super.onFirstResume();
        // The home tab is the one added first in NewjkTabControl.
        setSelectTab(Company.eTAB_HOME);
    }

    @Override
    public String getLoadingUrl() {
        return getCompany().getUrl(this, Company.eURL_HOME);
    }

    @Override
    public void finishApp() {
        long now = System.currentTimeMillis();
        // A first call at time t shows the toast. A second call at t+2500 ms leaves the app, but a
        // call at t+4000 ms shows the toast again and resets the timer.
        if (now - lastBackPressTime <= 3000) {
            Intent i = new Intent(this, getCompany().getNextActivity(Company.eACTIVITY_LOGIN));
            // CLEAR_TOP removes the activities above the login activity when it is already in the
            // task.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.putExtra("KILL_APP", true);
            startActivity(i);
            finish();
        } else {
            ShowToast(getString(R.string.app_msg_exit));
            lastBackPressTime = now;
        }
    }

    @Override
    public void exitApp() {
        Intent i = new Intent(this, getCompany().getNextActivity(Company.eACTIVITY_LOGIN));
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra("KILL_APP", true);
        startActivity(i);
        finish();
    }
}
