package fensaza.data.enumdata;

/**
 * The server the app talks to. On the test servers getPreHost replaces the "http://" or
 * "https://" of a host: "https://lms.example" becomes "http://testlms.example" on STAGING.
 */
public enum ServerDomainType {
    REAL("http://"),
    STAGING("http://test"),
    DEV("http://dev");

    private final String preHost;

    ServerDomainType(String preHost) {
        this.preHost = preHost;
    }

    public String getPreHost() {
        return preHost;
    }
}
