/*
 * Serializable holder of the course data one screen hands another as an Intent extra. Every field
 * has to be Serializable for the whole object to serialize. The chrome client inside comes out
 * with a null activity and WebView, which must be set again with setContextWebView where it is
 * used.
 */
package fensaza.activities.data;

import java.io.Serializable;

/** What UrlAction hands HtmlCourseActivity for an "htmlplay://" course (the "data" extra). */
public class HtmlCourseActivityIntentData implements Serializable {
	private String userID;
	// the course URL without its scheme
	private String loadURL;
	private String osha_yn;
	private FensazaWebChromeClient webChromeClient;

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public String getLoadURL() {
		return loadURL;
	}

	public void setLoadURL(String loadURL) {
		this.loadURL = loadURL;
	}

	public String getOsha_yn() {
		return osha_yn;
	}

	public void setOsha_yn(String osha_yn) {
		this.osha_yn = osha_yn;
	}

	public FensazaWebChromeClient getWebChromeClient() {
		return webChromeClient;
	}

	public void setWebChromeClient(FensazaWebChromeClient webChromeClient) {
		this.webChromeClient = webChromeClient;
	}
}
