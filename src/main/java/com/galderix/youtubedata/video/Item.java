/*
 * Gson model of one item in the videos response, carrying its snippet and contentDetails.
 */
package com.galderix.youtubedata.video;

public class Item {
	private Snippet snippet;
	private ContentDetails contentDetails;

	public Snippet getSnippet() {
		return snippet;
	}

	public ContentDetails getContentDetails() {
		return contentDetails;
	}
}
