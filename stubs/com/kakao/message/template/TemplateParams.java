/*
 * Stand-in for the Kakao link SDK v1 (com.kakao.sdk:kakaolink, not served): the base of the
 * message templates KakaoLinkService sends. A template gives the title and text of the share.
 */
package com.kakao.message.template;

public abstract class TemplateParams {
	public abstract String getTitle();

	public abstract String getText();
}
