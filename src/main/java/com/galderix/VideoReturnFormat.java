/*
 * Mutable holder for one format row. Every field starts null and is set one at a time, so a reader
 * sees null for any value not yet set. Quality can be set but has no getter here.
 */
package com.galderix;

/**
 * One downloadable format of a video: its file URL, extension, row label and text colour (RRGGBB).
 */
public class VideoReturnFormat {
	private String url;
	private String color;
	private String extension;
	private String singleValue;
	private String quality;
	private String resolution;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public String getExtension() {
		return extension;
	}

	public void setExtension(String extension) {
		this.extension = extension;
	}

	public String getSingleValue() {
		return singleValue;
	}

	public void setSingleValue(String singleValue) {
		this.singleValue = singleValue;
	}

	public void setQuality(String quality) {
		this.quality = quality;
	}

	public String getResolution() {
		return resolution;
	}

	public void setResolution(String resolution) {
		this.resolution = resolution;
	}
}
