package fensaza.SharedPreference;

import android.content.Context;
import android.content.SharedPreferences;

import fensaza.data.enumdata.ServerDomainType;

import kr.co.CysaZo.SharedPreference.BasePreference;

/**
 * App configuration in the "Config" preference file.
 * - server_domain_type : ServerDomainType name chosen in the developer options
 * - need_profile : measure page load times
 * - use_auto_login_company : the company offers auto-login (the row in the settings)
 * - client_id : site code of the movie upload
 */
public class ConfigPreference extends BasePreference {

    public ConfigPreference(Context context) {
        super(context);
    }

    @Override
    public String getPreferenceName() {
        return "Config";
    }

    /**
     * Call mergeServerDomainInfo first: it makes sure the stored name is a current type.
     */
    public ServerDomainType getServerDomainType() {
        return ServerDomainType.valueOf(pref.getString("server_domain_type", ServerDomainType.REAL.name()));
    }

    public boolean saveServerDomainType(ServerDomainType type) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("server_domain_type", type.name());
        return editor.commit();
    }

    /**
     * Brings the stored server info in line with the types of this build: a name no type has
     * any more (a server of an older build) goes back to REAL.
     */
    public void mergeServerDomainInfo() {
        String name = pref.getString("server_domain_type", ServerDomainType.REAL.name());
        for (ServerDomainType type : ServerDomainType.values()) {
            if (type.name().equals(name)) {
                return;
            }
        }
        saveServerDomainType(ServerDomainType.REAL);
    }

    public boolean isNeedProfile() {
        return pref.getBoolean("need_profile", false);
    }

    public boolean isUseAutoLoginCompany() {
        return pref.getBoolean("use_auto_login_company", true);
    }

    public String getClientId() {
        return pref.getString("client_id", "");
    }
}
