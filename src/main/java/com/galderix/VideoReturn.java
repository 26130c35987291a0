/*
 * Holds a video's id, thumbnail, title, duration and formats. The formats list starts empty and
 * getFormats hands out the same list, so callers add to it in place.
 */
package com.galderix;

import java.util.ArrayList;

/**
 * A video with its downloadable formats, as handed to VideoDetails.onVideoReturn.
 */
public class VideoReturn {
	private String id;
	private String image;
	private String title;
	private long duration;
	private ArrayList<VideoReturnFormat> formats = new ArrayList<VideoReturnFormat>();

	public String getId() {
		return id;
	}

	public String getImage() {
		return image;
	}

	public String getTitle() {
		return title;
	}

	public long getDuration() {
		return duration;
	}

	public ArrayList<VideoReturnFormat> getFormats() {
		return formats;
	}
}
