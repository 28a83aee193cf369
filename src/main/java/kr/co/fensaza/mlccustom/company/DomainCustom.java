/*
 * Maps a numeric domain code to four service endpoints: an API host, a token URL, a transcoding
 * URL and a CDN host. Each constant carries its code and endpoints as public fields, and
 * valueOf(int) returns the constant whose code matches, with NORMAL as the fallback.
 */
package kr.co.fensaza.mlccustom.company;

public enum DomainCustom {

    HNS(
            23001,
            "https://branch-server.example/",
            "https://branch-login.example/uaa/oauth/token",
            "https://branch-server.example/media/v1/transcoding",
            "branch-cdn.example"
    ),
    SAM_WORLD (
            32130,
            "https://second-server.example/",
            "https://main-server.example/uaa/oauth/token",
            "https://second-server.example/media/v2/transcoding",
            "s3.amazonaws.com"
    ),
    ADT_SAM (
            39859,
            "https://second-server.example/",
            "https://main-server.example/uaa/oauth/token",
            "https://second-server.example/media/v2/transcoding",
            "s3.amazonaws.com"
    ),
    NORMAL (
            0,
            "https://main-server.example/",
            "https://main-server.example/uaa/oauth/token",
            "https://main-server.example/media/v1/transcoding",
            "main-cdn.example"
    );

    /**
     * Code compared by valueOf(int). NORMAL's 0 is never compared, because NORMAL is returned for
     * any code not listed above it.
     */
    public int domainCode;
    public String awsHostUrl;
    public String awsGetToken;
    public String awsTransCodingUrl;
    public String cdnDomainUrl;


    DomainCustom(int domainCode, String awsHostUrl, String awsGetToken, String awsTransCodingUrl, String cdnDommainUrl) {
        this.domainCode = domainCode;
        this.awsHostUrl = awsHostUrl;
        this.awsGetToken = awsGetToken;
        this.awsTransCodingUrl = awsTransCodingUrl;
        this.cdnDomainUrl = cdnDommainUrl;
    }

    public String getAwsGetToken() {
        return awsGetToken;
    }

    public String getAwsHostUrl() {
        return awsHostUrl;
    }

    public String getAwsTransCodingUrl() {
        return awsTransCodingUrl;
    }

    public String getCdnDomainUrl() {
        return cdnDomainUrl;
    }



    /**
     * Overloads the enum's built-in valueOf(String) with a lookup by code. For example, 32130
     * yields SAM_WORLD, while 0, 12345 or a negative code all yield NORMAL, so this method never
     * returns null.
     */
    public static DomainCustom valueOf(int code) {
        if (code == HNS.domainCode) {
            return HNS;
        } else if (code == SAM_WORLD.domainCode) {
            return SAM_WORLD;
        } else if (code == ADT_SAM.domainCode) {
            return ADT_SAM;
        } else {
            return NORMAL;
        }
    }
}
