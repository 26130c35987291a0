/*
 * Adds to Video what a download needs: its row id, chosen quality and type, file URL and byte
 * counts. From these it derives a progress percentage, a status line and the file the download is
 * saved to.
 */
package com.galderix;

import android.os.Environment;

import com.galderix.utils.Strings;

import java.io.File;

public class VideoDownload extends Video {
	// Row id in DataHelper's table
	private int internalId;
	/**
	 * Percentage from 0 to 100, set only through setDownloaded or setCompleted.
	 */
	private int progress;
	private String quality;
	private String type;
	private String fileUrl;
	private long downloaded;
	private long size;
	private boolean completed;

	public int getInternalId() {
		return internalId;
	}

	public void setInternalId(int internalId) {
		this.internalId = internalId;
	}

	public int getProgress() {
		return progress;
	}

	public String getQuality() {
		return quality;
	}

	public void setQuality(String quality) {
		this.quality = quality;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getFileUrl() {
		return fileUrl;
	}

	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}

	public boolean isCompleted() {
		return completed;
	}

	public void setCompleted(boolean completed) {
		this.completed = completed;
		if (completed) {
			// Completion forces 100 even when no bytes were counted, as happens for rows loaded
			// from the database.
			progress = 100;
		}
	}

	// Sets the bytes written so far out of size; progress follows in percent
	public void setDownloaded(long downloaded, long size) {
		this.downloaded = downloaded;
		this.size = size;
		// For example, 3,000,000 of 12,000,000 bytes gives 25. A size of 0 or -1 gives 0. The
		// multiply is done in long, so large files don't overflow.
		progress = size > 0 ? (int) (downloaded * 100 / size) : 0;
	}

	public String getStatusString() {
		if (completed) {
			return "Completed";
		}
		return Strings.convertToStringRepresentation(downloaded) + " of "
				+ Strings.convertToStringRepresentation(size) + " (" + progress + "%)";
	}

	// The saved file on external storage, named from the title and type
	public File getFile() {
		// Backslash, slash, colon, star, question mark, quote, angle brackets and bar become
		// underscores. A title "A/B: live" with type MP4 saves as A_B_ live.mp4.
		String name = (getTitle() + "." + type.toLowerCase()).replaceAll("[\\\\/:*?\"<>|]", "_");
		return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), name);
	}
}
