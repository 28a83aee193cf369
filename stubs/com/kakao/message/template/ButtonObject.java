/*
 * Stand-in for the Kakao link SDK v1 (not served): a button of a feed template, a title and a link.
 */
package com.kakao.message.template;

public class ButtonObject {
	final String title;
	final LinkObject link;

	public ButtonObject(String title, LinkObject link) {
		this.title = title;
		this.link = link;
	}
}
