/*
 * items starts as an empty list, so a response with no items key reads as empty, not null.
 */
package com.galderix.youtubedata.video;

import java.util.ArrayList;
import java.util.List;

/**
 * Gson model of the YouTube Data API's videos response; only the fields the app reads.
 */
public class VideoDetails {
	private List<Item> items = new ArrayList<Item>();

	public List<Item> getItems() {
		return items;
	}
}
