/*
 * Finishes the SSO hand-off after the mobile UI template request made by
 * CustomCompanyLookupCallback. When the reply is JSON with error_code 0, it starts the intro
 * intent held by that callback and finishes its activity; any other reply returns without doing
 * either.
 */
package kr.co.CysaZo;

import android.util.Log;

import fensaza.domain.DomainAddress;

import kr.co.fensaza.network.Call;
import kr.co.fensaza.network.Callback;
import kr.co.fensaza.network.JsonResponse;
import kr.co.fensaza.network.Response;

public class CustomMobileUiTemplateCallback implements Callback
{
    private final CustomCompanyLookupCallback lookupCallback;

    public CustomMobileUiTemplateCallback(CustomCompanyLookupCallback lookupCallback)
    {
        this.lookupCallback = lookupCallback;
    }

    @Override
    public void onResponse(Call call, int statusCode, Response response)
    {
        if (!DomainAddress.isRealServer())
        {
            Log.d("TEST", "url : " + call.getUrl());
            Log.d("TEST", "response : " + response);
        }

        if (!(response instanceof JsonResponse))
            return;

        JsonResponse json = (JsonResponse) response;

        if (json.getInt("error_code") != 0)
            return;

        // The activity and intent are read from the lookup callback's package-visible fields.
        lookupCallback.activity.startActivity(lookupCallback.intent);
        lookupCallback.activity.finish();
    }
}
