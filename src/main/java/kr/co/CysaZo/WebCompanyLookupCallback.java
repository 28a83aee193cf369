/*
 * Processes the company-domain lookup started by SSOWebToAppActivity. A JSON reply whose IsSuccess
 * equals YES, in any letter case, is copied into LoginPreference and applied to the activity's
 * Company as default host, user-id rule and tab-bar state. The prepared intent is then started and
 * the activity finished. The exception is a package name containing one of three listed
 * substrings: a mobile UI template request runs first, and WebMobileUiTemplateCallback does the
 * launch. Non-JSON or unsuccessful replies return with nothing saved.
 */
package kr.co.CysaZo;

import android.content.Intent;
import android.util.Log;

import fensaza.domain.DomainAddress;

import kr.co.fensaza.mlccustom.pref.LoginPreference;
import kr.co.fensaza.network.Call;
import kr.co.fensaza.network.Callback;
import kr.co.fensaza.network.JsonResponse;
import kr.co.fensaza.network.Response;

public class WebCompanyLookupCallback implements Callback
{
    final SSOWebToAppActivity activity;
    final int companySeq;
    final Intent intent;

    public WebCompanyLookupCallback(SSOWebToAppActivity activity, int companySeq, Intent intent)
    {
        this.activity = activity;
        this.companySeq = companySeq;
        this.intent = intent;
    }

    @Override
    public void onResponse(Call call, int statusCode, Response response)
    {
        // Debug logging of the URL and response runs only off the real server.
        if (!DomainAddress.isRealServer())
        {
            Log.d("TEST", "url : " + call.getUrl());
            Log.d("TEST", "response : " + response);
        }

        if (!(response instanceof JsonResponse)) return;

        JsonResponse json = (JsonResponse) response;

        if (!"YES".equalsIgnoreCase(json.getString("IsSuccess"))) return;

        String companyDomain = json.getString("CompanyDomain");
        String ruleId = json.getString("UserIdRule");
        String gateLogoUrl = json.getString("GateLogoUrl");
        String bgColor = json.getString("BgColor");
        int versionGubun = json.getInt("versionGubun");

        LoginPreference pref = new LoginPreference(activity.getApplicationContext());

        pref.setCompanySeq(companySeq);
        pref.setDomainInfo(companyDomain);
        pref.setRuleId(ruleId);
        pref.setGateLogoUrl(gateLogoUrl);
        pref.setBgColor(bgColor);
        pref.setVersionGubun(versionGubun);

        SSOWebToAppActivity.companyOf(activity).setDefaultHost(activity.getBaseContext(), companyDomain);
        SSOWebToAppActivity.companyOf(activity).setRuleId(ruleId);

        // The tab bar is off only when versionGubun is 9.
        if (versionGubun == 9)
        {
            SSOWebToAppActivity.companyOf(activity).setTabBarEnable(false);
        }
        else
        {
            SSOWebToAppActivity.companyOf(activity).setTabBarEnable(true);
        }

        if (activity.getPackageName().contains("Mstandard") || activity.getPackageName().contains("Bestedu") || activity.getPackageName().contains("Hrdflex"))
        {
            // The company sequence is read back from a fresh LoginPreference, so this relies on
            // the setCompanySeq call above having run first.
            new Call(SSOWebToAppActivity.companyOf(activity).getMobileUITemplate(activity.getApplicationContext(),
                    new LoginPreference(activity.getApplicationContext()).getCompanySeq()))
                    .call(new WebMobileUiTemplateCallback(this));
        }
        else
        {
            activity.startActivity(intent);
            activity.finish();
        }
    }
}
