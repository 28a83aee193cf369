/*
 * Stand-in for the Kakao link SDK v1 (not served): the link of a template or a button, with the
 * members UrlAction calls.
 */
package com.kakao.message.template;

public class LinkObject {
	String webUrl;
	String mobileWebUrl;
	String androidExecutionParams;
	String iosExecutionParams;

	public static Builder newBuilder() {
		return new Builder();
	}

	/** The address a shared text carries: the web url, else the mobile web url, else the app parameters. */
	String getUrl() {
		if (webUrl != null && webUrl.length() > 0) return webUrl;
		if (mobileWebUrl != null && mobileWebUrl.length() > 0) return mobileWebUrl;
		return androidExecutionParams != null ? androidExecutionParams : iosExecutionParams;
	}

	public static class Builder {
		private final LinkObject link = new LinkObject();

		public Builder setWebUrl(String url) {
			link.webUrl = url;
			return this;
		}

		public Builder setMobileWebUrl(String url) {
			link.mobileWebUrl = url;
			return this;
		}

		public Builder setAndroidExecutionParams(String params) {
			link.androidExecutionParams = params;
			return this;
		}

		public Builder setIosExecutionParams(String params) {
			link.iosExecutionParams = params;
			return this;
		}

		public LinkObject build() {
			return link;
		}
	}
}
