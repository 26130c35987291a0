/*
 * Serializable record of one video: id, title, description, thumbnail URL, watch URL and duration.
 * Search fills it from API results, and DataHelper fills it through VideoDownload.
 */
package com.galderix;

import java.io.Serializable;

public class Video implements Serializable {
	private String id;
	private String title;
	private String description;
	/**
	 * Holds the thumbnail's URL, not image data.
	 */
	private String image;
	private String url;
	// In seconds, as Strings.getDurationString reads it
	private long duration;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}
}
