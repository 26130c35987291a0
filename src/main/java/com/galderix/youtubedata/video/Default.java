/*
 * Gson model of one thumbnail entry, holding only its URL.
 */
package com.galderix.youtubedata.video;

public class Default {
	private String url;

	public String getUrl() {
		return url;
	}
}
