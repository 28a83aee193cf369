/*
 * Stand-in for the Kakao link SDK v1 (not served): the content block of a feed template, with the
 * members UrlAction calls (setDescrption is the SDK's own spelling).
 */
package com.kakao.message.template;

public class ContentObject {
	final String title;
	final String imageUrl;
	final LinkObject link;
	int imageWidth;
	int imageHeight;
	String description;

	ContentObject(String title, String imageUrl, LinkObject link) {
		this.title = title;
		this.imageUrl = imageUrl;
		this.link = link;
	}

	public static Builder newBuilder(String title, String imageUrl, LinkObject link) {
		return new Builder(new ContentObject(title, imageUrl, link));
	}

	public static class Builder {
		private final ContentObject content;

		Builder(ContentObject content) {
			this.content = content;
		}

		public Builder setImageHeight(int height) {
			content.imageHeight = height;
			return this;
		}

		public Builder setImageWidth(int width) {
			content.imageWidth = width;
			return this;
		}

		public Builder setDescrption(String description) {
			content.description = description;
			return this;
		}

		public ContentObject build() {
			return content;
		}
	}
}
