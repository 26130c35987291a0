// Part of the stand-in for the YouTube stream extractor library (see YouTubeUriExtractor): one
// stream of a video, as the replacement server in stubs/youtube lists it.
package at.huber.youtubeExtractor;

public class YtFile {
	private String url;
	private Meta meta;

	public String getUrl() {
		return url;
	}

	public Meta getMeta() {
		return meta;
	}

	public static class Meta {
		private int itag;
		private String ext;
		// -1 for an audio-only stream
		private int height;
		private int audioBitrate;
		private boolean dash;

		public int getItag() {
			return itag;
		}

		public String getExt() {
			return ext;
		}

		public int getHeight() {
			return height;
		}

		public int getAudioBitrate() {
			return audioBitrate;
		}

		public boolean isDashContainer() {
			return dash;
		}
	}
}
