/*
 * Entry point for an SSO deep link. It pulls a company sequence and user id out of the link,
 * builds the intro-activity intent with those and any extra query values, and asks the server for
 * the company's domain settings. The result goes to CustomCompanyLookupCallback, which stores the
 * settings and is the one that starts the intent and finishes this activity. companyOf lets that
 * callback reach the private company field, which is set at the top of onCreate before the request
 * is made.
 */
package kr.co.CysaZo;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import kr.co.CysaZo.Base.BaseActivity;
import kr.co.CysaZo.Common.FensazaProtocal;
import kr.co.CysaZo.Company.Company;
import kr.co.fensaza.network.Call;

public class SSOCustomWebToAppActivity extends BaseActivity
{
    private Company company;

    public static Company companyOf(SSOCustomWebToAppActivity activity)
    {
        return activity.company;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        company = getCompany();

        // Any failure in this block, such as a link with no data or a cSeq that is empty or not
        // numeric, prints the stack trace and finishes the activity with no lookup sent.
        try
        {
            Uri uri = getIntent().getData();
            getIntent().getData().getScheme();
            String host = getIntent().getData().getHost();

            FensazaProtocal hp = new FensazaProtocal();
            hp.TryParse(host);

            String cSeq = "";
            String userId = "";
            String processCd = "";
            String processYear = "";
            String processTerm = "";
            String action = "";
            String navigateurl = "";
            // The host is first read as key/value pairs by FensazaProtocal. If that yields no
            // cSeq, a comma form is tried: a host of 12,abc gives cSeq 12 and userId abc, and
            // fewer than two parts leave both empty.
            if ("".equals(hp.GetValue("cSeq")))
            {
                if (host.split(",").length >= 2)
                {
                    cSeq = host.split(",")[0];
                    userId = host.split(",")[1];
                }
            }
            else
            {
                cSeq = hp.GetValue("cSeq");
                userId = hp.GetValue("userId");
            }

            // Query parameters are read only when neither source gave a cSeq or a userId. They are
            // the only source for processCd, processYear, processTerm, action and navigateurl, and
            // absent ones become empty strings.
            if ("".equals(cSeq) && "".equals(userId))
            {
                cSeq = uri.getQueryParameter("cSeq") == null ? "" : uri
                        .getQueryParameter("cSeq");
                userId = uri.getQueryParameter("userId") == null ? "" : uri
                        .getQueryParameter("userId");
                processCd = uri.getQueryParameter("processCd") == null ? "" : uri
                        .getQueryParameter("processCd");
                processYear = uri.getQueryParameter("processYear") == null ? "" : uri
                        .getQueryParameter("processYear");
                processTerm = uri.getQueryParameter("processTerm") == null ? "" : uri
                        .getQueryParameter("processTerm");
                action = uri.getQueryParameter("action") == null ? "" : uri
                        .getQueryParameter("action");
                navigateurl = uri.getQueryParameter("navigateurl") == null ? "" : uri
                        .getQueryParameter("navigateurl");
            }
            Intent intent = new Intent(this, getCompany().getNextActivity(Company.eNEXT_ACTIVITY_INTRO));
            intent.putExtra("sso", true);
            intent.putExtra("cSeq", cSeq);
            intent.putExtra("userId", userId);
            intent.putExtra("processCd", processCd);
            intent.putExtra("processYear", processYear);
            intent.putExtra("processTerm", processTerm);
            intent.putExtra("action", action);
            intent.putExtra("navigateurl", navigateurl);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            int companySeq = Integer.parseInt(cSeq);
            new Call(company.getDomainUrl(getApplicationContext(), companySeq))
                    .call(new CustomCompanyLookupCallback(this, companySeq, intent));
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            finish();
        }
    }

    @Override
    public void onFirstResume()
    {
    }
}
