package fensaza.library;

import android.content.Context;

import fensaza.SharedPreference.AppPreference;
import fensaza.net.Network;

/**
 * Network gate of playback and downloads, and its texts. getNetworkSettings codes:
 * -1 offline, 0 Wi-Fi, 1 mobile data with movies over mobile data not allowed (blocked),
 * 2 mobile data already accepted by the learner (play), 4 mobile data allowed (warn, then play).
 */
public class PlayerMessageUtility {
    private static final String MESSAGE_OFFLINE = "네트워크에 연결되어 있지 않습니다.\n네트워크 상태를 확인해 주세요.";
    private static final String MESSAGE_NOT_ALLOWED = "3G/LTE 환경에서 동영상 재생이 허용되어 있지 않습니다.\n환경설정에서 3G/LTE 동영상 재생을 허용해 주세요.";
    private static final String MESSAGE_DATA_CHARGE = "3G/LTE 환경에서는 데이터 요금이 발생할 수 있습니다.";

    // Set once the learner agreed to play over mobile data; holds until the device leaves it.
    private static boolean movieAccepted = false;

    public static int getNetworkSettings(Context context) {
        Network.STATUS status = new Network(context).getNetworkType();
        if (status != Network.STATUS.MOBILE) movieAccepted = false;
        if (status == Network.STATUS.OFFLINE) return -1;
        if (status == Network.STATUS.WIFI) return 0;
        if (movieAccepted) return 2;
        if (!new AppPreference(context).isAllowPlayMovie()) return 1;
        return 4;
    }

    public static String getPlayMessage(Context context, int networkSettings) {
        switch (networkSettings) {
            case -1: return MESSAGE_OFFLINE;
            case 1: return MESSAGE_NOT_ALLOWED;
            case 4: return MESSAGE_DATA_CHARGE + "\n재생하시겠습니까?";
            default: return "";
        }
    }

    public static String getDownloadMessage(Context context, int networkSettings) {
        switch (networkSettings) {
            case -1: return MESSAGE_OFFLINE;
            case 1: return MESSAGE_NOT_ALLOWED;
            case 4: return MESSAGE_DATA_CHARGE + "\n계속하시겠습니까?";
            default: return "";
        }
    }

    public static String getNetworkChangeMessage(Context context, int networkSettings) {
        switch (networkSettings) {
            case -1: return "네트워크 연결이 끊어졌습니다.";
            case 1: return "3G/LTE 네트워크로 전환되었습니다.\n3G/LTE 동영상 재생이 허용되어 있지 않습니다. 계속 재생하시겠습니까?";
            case 4: return "3G/LTE 네트워크로 전환되었습니다.\n" + MESSAGE_DATA_CHARGE;
            default: return "";
        }
    }

    /**
     * The learner agreed to play over mobile data: later checks on it give 2 (play, no message).
     */
    public static void setOnMovieStatus(Context context) {
        movieAccepted = true;
    }
}
