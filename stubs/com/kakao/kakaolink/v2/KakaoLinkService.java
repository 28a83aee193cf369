/*
 * Stand-in for the Kakao link SDK v1 (com.kakao.sdk:kakaolink, not served). sendDefault hands the
 * template on to an Android share intent (ACTION_SEND, text/plain, in a chooser) instead of the
 * KakaoTalk app; no app to take it is reported to onFailure.
 */
package com.kakao.kakaolink.v2;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.kakao.message.template.TemplateParams;
import com.kakao.network.ErrorResult;
import com.kakao.network.callback.ResponseCallback;

public class KakaoLinkService {
	private static final KakaoLinkService INSTANCE = new KakaoLinkService();

	public static KakaoLinkService getInstance() {
		return INSTANCE;
	}

	public void sendDefault(Context context, TemplateParams params, ResponseCallback<KakaoLinkResponse> callback) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, params.getTitle());
		send.putExtra(Intent.EXTRA_TEXT, params.getText());
		Intent chooser = Intent.createChooser(send, params.getTitle());
		if (!(context instanceof Activity)) chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(chooser);
			callback.onSuccess(new KakaoLinkResponse(send));
		} catch (ActivityNotFoundException e) {
			callback.onFailure(new ErrorResult(-777, e.getMessage()));
		}
	}
}
