/*
 * Stand-in for the Kakao link SDK v1 (not served): the answer of a sent link, here the share intent
 * that carried it.
 */
package com.kakao.kakaolink.v2;

import android.content.Intent;

public class KakaoLinkResponse {
	public final Intent intent;

	KakaoLinkResponse(Intent intent) {
		this.intent = intent;
	}
}
