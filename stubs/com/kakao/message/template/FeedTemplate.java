/*
 * Stand-in for the Kakao link SDK v1 (not served): the feed template UrlAction builds. Its text is
 * what the share intent carries: title, description, the content link, the image and one line per
 * button.
 */
package com.kakao.message.template;

import java.util.ArrayList;
import java.util.List;

public class FeedTemplate extends TemplateParams {
	final ContentObject content;
	final List<ButtonObject> buttons = new ArrayList<>();

	FeedTemplate(ContentObject content) {
		this.content = content;
	}

	public static Builder newBuilder(ContentObject content) {
		return new Builder(new FeedTemplate(content));
	}

	@Override
	public String getTitle() {
		return content.title;
	}

	@Override
	public String getText() {
		StringBuilder sb = new StringBuilder(content.title);
		if (content.description != null && content.description.length() > 0) sb.append('\n').append(content.description);
		sb.append('\n').append(content.link.getUrl());
		if (content.imageUrl != null && content.imageUrl.length() > 0) sb.append('\n').append(content.imageUrl);
		for (ButtonObject b : buttons) sb.append('\n').append(b.title).append(" : ").append(b.link.getUrl());
		return sb.toString();
	}

	public static class Builder {
		private final FeedTemplate template;

		Builder(FeedTemplate template) {
			this.template = template;
		}

		public Builder addButton(ButtonObject button) {
			template.buttons.add(button);
			return this;
		}

		public FeedTemplate build() {
			return template;
		}
	}
}
