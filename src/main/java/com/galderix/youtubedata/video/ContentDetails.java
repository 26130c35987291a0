/*
 * Gson model of a video's contentDetails, holding only its duration string.
 */
package com.galderix.youtubedata.video;

public class ContentDetails {
	// ISO 8601, e.g. PT4M13S
	private String duration;

	public String getDuration() {
		return duration;
	}
}
