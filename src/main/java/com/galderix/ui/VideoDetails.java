/*
 * Shows the details of the Video passed in the "video" extra and lets the user pick a stream to
 * download. Two async jobs start in onCreate: YouTubeUriExtractor finds the stream URLs and turns
 * them into VideoReturnFormat rows, and RetriveVideoDetails fetches title, duration and thumbnail
 * from the videos endpoint and parses the JSON with Gson. onVideoReturn is a further path that
 * fills the same data from a complete VideoReturn. Every path writes into the shared video object,
 * then setData binds the views and showVideoInfo hides the loader. Tapping a format row hands a
 * VideoDownload back to the caller and closes the screen.
 */
package com.galderix.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.util.LruCache;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import at.huber.youtubeExtractor.YouTubeUriExtractor;
import at.huber.youtubeExtractor.YtFile;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.galderix.Connection;
import com.galderix.GetFileSize;
import com.galderix.Video;
import com.galderix.VideoDownload;
import com.galderix.VideoReturn;
import com.galderix.VideoReturnFormat;
import com.galderix.utils.Strings;
import com.galderix.youtubedata.video.Item;
import com.video.demo.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Of the AnimationListener methods, only onAnimationStart does anything: it shows the info panel.
 */
public class VideoDetails extends Activity implements Animation.AnimationListener {
	private Intent intent;
	private ImageLoader mImageLoader;
	private RequestQueue mRequestQueue;
	/**
	 * The extractor callback, the details task and onVideoReturn each overwrite fields on this
	 * object. setData and the click handlers read it later, so for the title and the id, whichever
	 * sets them last wins.
	 */
	private Video video;
	private String url;
	private LinearLayout formatList;
	private com.galderix.youtubedata.video.VideoDetails videoDetails;
	/**
	 * Filled by the extractor callback or replaced by onVideoReturn; addFormats renders whatever
	 * list it is given.
	 */
	private ArrayList<VideoReturnFormat> formats;

	Animation animZoomIn;
	IntentFilter filter1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_details);

		intent = getIntent();
		// The loader goes up before the async work starts and stays until showVideoInfo hides it.
		showVideoLoader();

		// The caller must put a Serializable Video under "video"; without it the next line throws
		// a NullPointerException.
		video = (Video) intent.getSerializableExtra("video");

		url = video.getUrl();
		threadRetrieveInfo(url);

		getVideoDetails(video.getId());

		formatList = (LinearLayout) findViewById(R.id.videoFormatList);
		formats = new ArrayList<VideoReturnFormat>();
	}

	/**
	 * Starts one RetriveVideoDetails task per call; its result is applied in onPostExecute.
	 */
	private void getVideoDetails(String id) {
		RetriveVideoDetails retriveVideoDetails = new RetriveVideoDetails(id);
		retriveVideoDetails.execute();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The queue is created lazily in setData, so it is still null if that never ran.
		if (this.mRequestQueue != null) {
			this.mRequestQueue.stop();
		}
	}

	/**
	 * Reads a string extra from the launching intent; intent is only set in onCreate.
	 */
	public String getIntentData(String name) {
		return this.intent.getStringExtra(name);
	}

	/**
	 * Runs the extractor on the page URL. Its callback sets the id and title on video, adds one
	 * format per stream found, then renders the list.
	 */
	public void threadRetrieveInfo(String url) {
		YouTubeUriExtractor ytEx =new YouTubeUriExtractor(VideoDetails.this) {
			@Override
			public void onUrisAvailable(String videoId, String videoTitle, SparseArray<YtFile> ytFiles) {
				// A null map means extraction failed, and the screen closes with no result set.
				if (ytFiles == null) {
					finish();
				}
				else {
					video.setId(videoId);
					video.setTitle(videoTitle);
					for (int i=0; i<ytFiles.size(); i++){
						VideoReturnFormat format =new VideoReturnFormat();
						// SparseArray keys are itags: keyAt walks them in key order and get(itag)
						// fetches the matching file.
						int itag = ytFiles.keyAt(i);
						YtFile ytFile = ytFiles.get(itag);

						format.setUrl(ytFile.getUrl());
						format.setColor("FF0000");
						format.setExtension(ytFile.getMeta().getExt());

						// A height of -1 marks an audio-only stream, labelled by bitrate, e.g.
						// "Audio 128 kbit/s". Any other stream is labelled by height, e.g. "720p",
						// and DASH streams become "720p dash".
						String btnText =(ytFile.getMeta().getHeight() == -1) ? "Audio " +ytFile.getMeta().getAudioBitrate() +" kbit/s" :
								ytFile.getMeta().getHeight() +"p";
						btnText += (ytFile.getMeta().isDashContainer()) ? " dash" : "";

						// singleValue is the text addFormats shows; resolution becomes the quality
						// in addVideoDownload.
						format.setSingleValue(btnText);
						format.setResolution(btnText);

						formats.add(format);

					}

					// addFormats appends rows without clearing the layout first.
					addFormats(formats);
				}
			}
		};

		// WebM streams are excluded and the DASH manifest is parsed, which is where the " dash"
		// labels come from.
		ytEx.setIncludeWebM(false);
		ytEx.setParseDashManifest(true);

		ytEx.execute(url);
	}

	/**
	 * Creates the request queue on the first call and a new image cache on every call; both the API
	 * result and onVideoReturn call this. onDestroy stops the queue.
	 */
	public void setData() {
		if (this.mRequestQueue == null) {
			this.mRequestQueue = Volley.newRequestQueue(this);
		}
		// A fresh cache of up to 10 bitmaps on every call; LruCache counts entries here because
		// sizeOf is not overridden.
		this.mImageLoader =new ImageLoader(this.mRequestQueue, new ImageLoader.ImageCache() {
			private final LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>(10);

			@Override
			public void putBitmap(String url, Bitmap bitmap) {
				this.mCache.put(url, bitmap);
			}

			@Override
			public Bitmap getBitmap(String url) {
				return this.mCache.get(url);
			}
		});

		String image = this.video.getImage();
		String title = this.video.getTitle();
		long d = this.video.getDuration();
		// The duration is held in seconds, as getDurationString expects.
		String duration = Strings.getDurationString(d);

		NetworkImageView videoImage = (NetworkImageView) findViewById(R.id.videoMainImage);
		videoImage.setImageUrl(image, this.mImageLoader);

		TextView videoTitle = (TextView) findViewById(R.id.videoMainTitle);
		videoTitle.setText(title);

		TextView videoDuration = (TextView) findViewById(R.id.videoMainDuration);
		videoDuration.setText(duration);

		ImageButton videoPlay = (ImageButton) findViewById(R.id.videoMainPlay);
		View.OnClickListener playClick = new View.OnClickListener() {
			public void onClick(View v) {
                // The id is read at click time, so this opens whichever id was set on video last,
                // in the app that handles the vnd.youtube scheme.
                Intent intentApp = new Intent(android.content.Intent.ACTION_VIEW,
                		Uri.parse("vnd.youtube:"+video.getId()));
                intentApp.putExtra("VIDEO_ID", video.getId());
                intentApp.putExtra("force_fullscreen",true);
                startActivity(intentApp);
			}
		};
		videoPlay.setOnClickListener(playClick);
	}

	/**
	 * Swaps the loader for the info panel once the details or onVideoReturn are done.
	 */
	public void showVideoInfo() {
		RelativeLayout videoInfo = (RelativeLayout) findViewById(R.id.videoInfo);
		RelativeLayout videoInfoLoader = (RelativeLayout) findViewById(R.id.videoInfoLoader);

		videoInfoLoader.setVisibility(View.GONE);
		videoInfo.setVisibility(View.VISIBLE);
	}

	/**
	 * Makes both the panel and the loader visible; the loader stays until showVideoInfo hides it.
	 */
	public void showVideoLoader() {
		RelativeLayout videoInfo = (RelativeLayout) findViewById(R.id.videoInfo);
		RelativeLayout videoInfoLoader = (RelativeLayout) findViewById(R.id.videoInfoLoader);

		videoInfo.setVisibility(View.VISIBLE);

		videoInfoLoader.setVisibility(View.VISIBLE);
	}

	/**
	 * Copies the VideoReturn fields onto the shared video and adopts its format list in place of
	 * the extractor's. It then appends a fixed "Mp3" row with an empty URL, renders the rows and
	 * shows the data.
	 */
	public void onVideoReturn(VideoReturn video) {
		this.video.setId(video.getId());
		this.video.setImage(video.getImage());
		this.video.setTitle(video.getTitle());
		this.video.setDuration(video.getDuration());
		this.formats = video.getFormats();

		// Colour "000000" becomes opaque black text in addFormats.
		VideoReturnFormat format =new VideoReturnFormat();
		format.setExtension("Mp3");
		format.setColor("000000");
		format.setUrl("");
		format.setQuality("--");
		format.setResolution("--");
		this.formats.add(format);

		addFormats(this.formats);

		setData();
		showVideoInfo();
	}

	/**
	 * Inflates one video_format row per entry and appends it to the format list.
	 */
	public void addFormats(ArrayList<VideoReturnFormat> formats) {
		LinearLayout fList = (LinearLayout) findViewById(R.id.videoFormatList);
		for (int i=0; i<formats.size(); i++) {
			final VideoReturnFormat v = formats.get(i);

			// Extensions show upper-cased, e.g. "mp4" as "MP4".
			String video_format = v.getExtension().toUpperCase();
			String video_resolution = v.getSingleValue();

			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.video_format, fList, false);

			TextView format = (TextView) view.findViewById(R.id.formatType);
			format.setText(video_format);

			TextView resolution = (TextView) view.findViewById(R.id.formatResolution);
			resolution.setText(video_resolution);

			TextView sizeView = (TextView) view.findViewById(R.id.formatSize);
			// Each row starts its own GetFileSize task on its URL, which writes the size into this
			// row's size view.
			new GetFileSize(this).setTextView(sizeView).execute(v.getUrl());

			// Color is stored as RRGGBB hex; add full alpha
			format.setTextColor(Integer.parseInt(v.getColor(), 16) + 0xff000000);

			// v is final, so each listener keeps its own row's format and returns it together with
			// the current video.
			View.OnClickListener click = new View.OnClickListener() {
				public void onClick(View view) {
					Log.d("URL", v.getUrl());
					addVideoDownload(video, v);
				}
			};
			view.setOnClickListener(click);

			fList.addView(view);
		}
	}

	public void onAnimationEnd(Animation arg0) {
	}

	public void onAnimationRepeat(Animation arg0) {
	}

	/**
	 * Makes sure the info panel is visible when an animation starts.
	 */
	public void onAnimationStart(Animation arg0) {
		RelativeLayout videoInfo = (RelativeLayout) findViewById(R.id.videoInfo);
		videoInfo.setVisibility(View.VISIBLE);
	}

	/**
	 * RESULT_FIRST_USER carries the VideoDownload in the "download" extra; the screen then finishes.
	 */
	public void addVideoDownload(Video video, VideoReturnFormat format) {
		// Page-level fields come from the video and stream-level ones from the chosen format: the
		// label becomes the quality, the extension the type and the stream URL the file URL.
		VideoDownload vd = new VideoDownload();
		vd.setTitle(video.getTitle());
		vd.setId(video.getId());
		vd.setDescription(video.getDescription());
		vd.setDuration(video.getDuration());
		vd.setImage(video.getImage());
		vd.setUrl(video.getUrl());

		vd.setQuality(format.getResolution());
		vd.setType(format.getExtension());
		vd.setFileUrl(format.getUrl());
		Intent intent = new Intent();
		intent.putExtra("download", vd);
		setResult(RESULT_FIRST_USER, intent);
		finish();
	}

	/**
	 * Fetches and parses the metadata off the main thread; onPostExecute applies it on the main
	 * thread.
	 */
	private class RetriveVideoDetails extends AsyncTask<Void, Void, com.galderix.youtubedata.video.VideoDetails> {
		String url;

		public RetriveVideoDetails(String id) {
			// Asks the videos endpoint for the snippet and contentDetails parts of one id; "%2C"
			// is an encoded comma.
			this.url =Connection.apiBase() +"videos?"
					+ "part=snippet%2CcontentDetails&"
					+ "id=" +id +"&key=YOUR_API_KEY";
		}

		@Override
		protected com.galderix.youtubedata.video.VideoDetails doInBackground(Void... params) {
			String json = Connection.getContents(this.url, false);
			Gson gson = new Gson();

			// Gson returns null for null or empty JSON, and onPostExecute then does nothing.
			com.galderix.youtubedata.video.VideoDetails videoDetails = gson.fromJson(json, com.galderix.youtubedata.video.VideoDetails.class);
			return videoDetails;
		}

		@Override
		protected void onPostExecute(com.galderix.youtubedata.video.VideoDetails videoDetails) {
			super.onPostExecute(videoDetails);
			// On null the loader stays up and setData is not called.
			if (videoDetails != null) {
				VideoDetails.this.videoDetails = videoDetails;
				// An empty items list, e.g. for an unknown id, leaves video unchanged but still
				// shows it.
				if (!videoDetails.getItems().isEmpty()) {
					Item videoItem = videoDetails.getItems().get(0);

					// The duration arrives as ISO 8601 text and is stored in seconds, as
					// convertYouTubeDuration returns it.
					long formatedDuration = VideoDetails.convertYouTubeDuration(videoItem.getContentDetails().getDuration());
					video.setDuration(formatedDuration);
					video.setTitle(videoItem.getSnippet().getTitle());
					// Only the default thumbnail is used; without thumbnails the image keeps its
					// earlier value.
					if (videoItem.getSnippet().getThumbnails() != null) {
						video.setImage(videoItem.getSnippet().getThumbnails().getDefault().getUrl());
					}
				}

				setData();
				showVideoInfo();
			}
		}
	}

	// Parses an ISO 8601 duration such as "PT4M13S" into seconds, trying the supported layouts in turn
	public static long convertYouTubeDuration(String youtubeDuration) {
		// The layouts are tried in order: "PT1H2M3S" fails the first and matches the second. If
		// none matches, such as "PT4M" or "PT1H30S", the fields that are there are read one by one,
		// and anything else gives 0.
		Calendar c =new GregorianCalendar();
		try {
			DateFormat df = new SimpleDateFormat("'PT'mm'M'ss'S'");
			Date d = df.parse(youtubeDuration);
			c.setTime(d);
		} catch (ParseException e) {
			try {
				DateFormat df = new SimpleDateFormat("'PT'HH'H'mm'M'ss'S'");
				Date d = df.parse(youtubeDuration);
				c.setTime(d);
			} catch (ParseException e1) {
				try {
					DateFormat df = new SimpleDateFormat("'PT'ss'S'");
					Date d = df.parse(youtubeDuration);
					c.setTime(d);
				} catch (ParseException e2) {
					Matcher m = Pattern.compile("PT(?:(\\d+)H)?(?:(\\d+)M)?(?:(\\d+)S)?").matcher(youtubeDuration);
					// The calendar is cleared first, so a failed match returns 0 rather than the
					// current time of day.
					c.clear();
					if (m.matches()) {
						c.set(Calendar.HOUR_OF_DAY, m.group(1) == null ? 0 : Integer.parseInt(m.group(1)));
						c.set(Calendar.MINUTE, m.group(2) == null ? 0 : Integer.parseInt(m.group(2)));
						c.set(Calendar.SECOND, m.group(3) == null ? 0 : Integer.parseInt(m.group(3)));
					}
				}
			}
		}

		// Reads the fields back from the calendar: "PT4M13S" parses to 00:04:13 and gives 0*3600 +
		// 4*60 + 13 = 253.
		return c.get(Calendar.HOUR_OF_DAY) * 3600 + c.get(Calendar.MINUTE) * 60 + c.get(Calendar.SECOND);
	}
}
