/*
 * Reads and writes the player settings through the inherited pref, in the preference file named by
 * getPreferenceName. Each getter returns a fixed default when its key has never been written. Each
 * setter commits its one key synchronously and returns whether the write reached storage. Only
 * playrate, last_player and the three beta features have setters here; the other switches, the
 * settings JSON and the floating width are only read.
 */
package fensaza.SharedPreference;

import android.content.Context;
import android.content.SharedPreferences;

import kr.co.CysaZo.SharedPreference.BasePreference;

/**
 * Player settings in the "Player" preference file.
 * - playrate : the last speed chosen in the player
 * - last_player : "full_player" or "floating_player", the player used last
 * - new_player_setting : PlayerSettingData JSON
 * - floating_player_width_rate : floating player width as a part of the screen width
 * - use_floating_player, use_study_analytics, use_quick_study : beta features, off by default
 * - notuse_sync_when_module, show_alert_ensure_movie, show_alert_movie_complete,
 *   show_speed_button : player behaviour switches
 */
public class PlayerPreference extends BasePreference {

    public PlayerPreference(Context context) {
        super(context);
    }

    @Override
    public String getPreferenceName() {
        return "Player";
    }

    public boolean isNotuseSyncWhenModule() {
        return pref.getBoolean("notuse_sync_when_module", false);
    }

    public boolean isShowAlertEnsureMovie() {
        return pref.getBoolean("show_alert_ensure_movie", false);
    }

    public boolean isShowAlertMovieComplete() {
        return pref.getBoolean("show_alert_movie_complete", true);
    }

    public boolean isShowSpeedButton() {
        return pref.getBoolean("show_speed_button", true);
    }

    public boolean isUseFloatingPlayer() {
        return pref.getBoolean("use_floating_player", false);
    }

    public boolean setUseFloatingPlayer(boolean use) {
        // commit writes on the calling thread and returns false when the write fails, which is
        // what the boolean result of each setter reports.
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("use_floating_player", use);
        return editor.commit();
    }

    public boolean isUseStudyAnalytics() {
        return pref.getBoolean("use_study_analytics", false);
    }

    public boolean setUseStudyAnalytics(boolean use) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("use_study_analytics", use);
        return editor.commit();
    }

    public boolean isUseQuickStudy() {
        return pref.getBoolean("use_quick_study", false);
    }

    public boolean setUseQuickStudy(boolean use) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("use_quick_study", use);
        return editor.commit();
    }

    /**
     * An empty string rather than null when no JSON was stored, so the value must be checked for
     * emptiness before it is parsed.
     */
    public String getNewPlayerSetting() {
        return pref.getString("new_player_setting", "");
    }

    /**
     * 1.0f, normal speed, when nothing is stored; setPlayrate stores any float exactly as given,
     * and this class does not clamp it to any limit.
     */
    public float getPlayrate() {
        return pref.getFloat("playrate", 1.0f);
    }

    public boolean setPlayrate(float rate) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putFloat("playrate", rate);
        return editor.commit();
    }

    /**
     * The default applies only when the key is absent; setLastPlayer stores any string, so a value
     * other than the two player names comes back unchanged.
     */
    public String getLastPlayer() {
        return pref.getString("last_player", "full_player");
    }

    public boolean setLastPlayer(String player) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("last_player", player);
        return editor.commit();
    }

    /**
     * 0.5f when unset, so on a screen 1080 pixels wide the floating player would be 540 pixels
     * wide.
     */
    public float getFloatingPlayerWidthRate() {
        return pref.getFloat("floating_player_width_rate", 0.5f);
    }
}
