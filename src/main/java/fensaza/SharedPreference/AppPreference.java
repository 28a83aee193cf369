package fensaza.SharedPreference;

import android.content.Context;
import android.content.SharedPreferences;

import fensaza.data.enumdata.StorageType;

import kr.co.CysaZo.SharedPreference.BasePreference;

/**
 * User settings of the settings screen, in the "App" preference file.
 * - allow_push : show push messages
 * - allow_play_movie : play movies over mobile data
 * - show_data_popup : warn about data charges before playing over mobile data
 * - storage_type : StorageType name of the download storage
 */
public class AppPreference extends BasePreference {

    public AppPreference(Context context) {
        super(context);
    }

    @Override
    public String getPreferenceName() {
        return "App";
    }

    public boolean isAllowPush() {
        return pref.getBoolean("allow_push", true);
    }

    public boolean setAllowPush(boolean allow) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("allow_push", allow);
        return editor.commit();
    }

    public boolean isAllowPlayMovie() {
        return pref.getBoolean("allow_play_movie", true);
    }

    public boolean setAllowPlayMovie(boolean allow) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("allow_play_movie", allow);
        return editor.commit();
    }

    public boolean isShowDataAlarmPopup() {
        return pref.getBoolean("show_data_popup", true);
    }

    public boolean setShowDataPopup(boolean show) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("show_data_popup", show);
        return editor.commit();
    }

    public StorageType getStorageType() {
        return StorageType.valueOf(pref.getString("storage_type", StorageType.INTERNAL.name()));
    }

    public boolean setStorageType(StorageType type) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("storage_type", type.name());
        return editor.commit();
    }
}
