/*
 * Maps the JSON key default onto _default, since default is a Java keyword.
 */
package com.galderix.youtubedata.video;

import com.google.gson.annotations.SerializedName;

public class Thumbnails {
	@SerializedName("default")
	private Default _default;

	public Default getDefault() {
		return _default;
	}
}
