/*
 * Extends the shared login screen. It turns on Crashlytics collection, tags crash reports with the
 * user id before logging in, and after a successful login applies playback-rate rules for
 * particular company Seq values. The rules are sent to CompanyCustomAction.
 */
package kr.co.fensaza.MobileLearningCenterForNewjk;

import android.os.Bundle;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import fensaza.custom.CompanyCustomAction;

import java.util.HashMap;

import kr.co.CysaZo.LoginActivity;
import kr.co.fensaza.network.Call;
import kr.co.fensaza.network.JsonResponse;

public class NewjkLoginActivity extends LoginActivity {

    public static final int SSYLOGIS = 41175;
    public static final int HTMR = 46071;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Collection is turned on after the base onCreate has run.
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
    }

    @Override
    public void DoLoginAction(String id, String pass) {
        // The id is set before the base login runs, so crash reports from the login itself carry
        // it.
        FirebaseCrashlytics.getInstance().setUserId(id);
        super.DoLoginAction(id, pass);
    }

    @Override
    public void doLoginSuccess(Call call, JsonResponse response) {
        // The base success handling runs first, and the Seq-specific rules are applied after it.
        super.doLoginSuccess(call, response);

        // The two constants differ, so at most one of these branches runs for a given Seq.
        if ( SSYLOGIS == getCompany().getSeq() )
            CompanyCustomAction.addDisablePlayRateCourse("HLSC29014");

        if ( HTMR == getCompany().getSeq() )
        {
            // Each course code is mapped to a maximum rate of 1.5f, and the whole map is passed in
            // one call.
            HashMap<String, Float> maxRate = new HashMap<>();
            maxRate.put("HLSC54062", 1.5f);
            maxRate.put("HLSC54063", 1.5f);
            maxRate.put("HLSC58967", 1.5f);
            maxRate.put("HLSC67464", 1.5f);
            maxRate.put("HLSC68155", 1.5f);
            CompanyCustomAction.setMaxRate(maxRate);
        }
    }
}
