/*
 * Gson model of an item's snippet: its title and thumbnails.
 */
package com.galderix.youtubedata.video;

public class Snippet {
	private String title;
	private Thumbnails thumbnails;

	public String getTitle() {
		return title;
	}

	public Thumbnails getThumbnails() {
		return thumbnails;
	}
}
