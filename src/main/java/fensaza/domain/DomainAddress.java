package fensaza.domain;

import android.content.Context;

import fensaza.data.enumdata.ServerDomainType;

/**
 * Base URLs (no trailing slash) of the servers. Off the real server the scheme of each host is
 * replaced by the preHost of the current ServerDomainType, the same rewrite
 * Company.getDefaultHostUrl does.
 *
 * With the system property fensaza.server set (e.g. "http://127.0.0.1:41234"), every host
 * resolves to that base instead.
 */
public class DomainAddress {
    private static final String HOST_MLC = "http://mlc.lms.example";
    private static final String HOST_MOC = "http://moc.lms.example";
    private static final String HOST_API = "https://api.player.example";
    private static final String HOST_STUDY = "http://study.lms.example";
    private static final String HOST_EDU = "http://edu.lms.example";
    private static final String HOST_APIEDUMANAGER = "http://edumanager.service.example";

    private static ServerDomainType serverDomainType = ServerDomainType.REAL;

    public static void setServerDomainType(ServerDomainType type) {
        serverDomainType = type;
    }

    public static boolean isRealServer() {
        return serverDomainType == ServerDomainType.REAL;
    }

    /** MLC: /App/JLog.aspx, /My/..., /SSO/... */
    public static String getUrlMLC(Context context) {
        return resolveHost(toServerHost(HOST_MLC));
    }

    /**
     * The app version is published on the real server only, so the version check never
     * goes to a test server.
     */
    public static String getUrlMLCForAppVersion(Context context) {
        return resolveHost(HOST_MLC);
    }

    /** MOC: /Fensaza_Player/Android.aspx, /api.aspx */
    public static String getUrlMoc(Context context) {
        return resolveHost(toServerHost(HOST_MOC));
    }

    /** API: /api/Sync/..., /quiz/..., /Custom/... */
    public static String getUrlApi(Context context) {
        return resolveHost(toServerHost(HOST_API));
    }

    /** Study: /study/..., /GateWayForCookie.aspx */
    public static String getUrlStudy(Context context) {
        return resolveHost(toServerHost(HOST_STUDY));
    }

    /** Edu: /ApiRoute/CompanyInfo/{seq}, /Api/CommonMobileUiTemplateApply */
    public static String getUrlEdu(Context context) {
        return resolveHost(toServerHost(HOST_EDU));
    }

    /** Edu manager: /dts/__AppsUSEKeys */
    public static String getUrlApiedumanager(Context context) {
        return resolveHost(toServerHost(HOST_APIEDUMANAGER));
    }

    /**
     * The given host, or the base of the fensaza.server setting when it is set. Company routes
     * its default host through here too.
     */
    public static String resolveHost(String host) {
        String server = System.getProperty("fensaza.server");
        return server == null ? host : server;
    }

    private static String toServerHost(String host) {
        if (isRealServer()) {
            return host;
        }
        return serverDomainType.getPreHost() + host.substring(host.indexOf("://") + 3);
    }
}
