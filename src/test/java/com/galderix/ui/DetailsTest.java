/*
 * Tests the details screen against the stub data. Covers a search leading to details with its
 * header and format rows, a watch link opening details directly with a working play button, and
 * the conversion of API durations.
 */
package com.galderix.ui;

import android.content.Intent;
import android.net.Uri;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galderix.utils.Strings;
import com.video.demo.R;

import org.junit.Test;

import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class DetailsTest extends AppTest {

	/**
	 * Returns the text of the view with the given id in format row i, counting from 0.
	 */
	static String row(VideoDetails details, int i, int id) {
		LinearLayout rows = (LinearLayout) details.findViewById(R.id.videoFormatList);
		return ((TextView) rows.getChildAt(i).findViewById(id)).getText().toString();
	}

	@Test
	public void gridTapOpensDetailsWithHeaderAndOneRowPerStream() throws Exception {
		MainActivity main = start(new Intent(Intent.ACTION_MAIN));
		VideoDetails details = openFirstResult(main, "lake");

		assertEquals("Mountain Lake Timelapse", ((TextView) details.findViewById(R.id.videoMainTitle)).getText());
		assertEquals("00:04:13", ((TextView) details.findViewById(R.id.videoMainDuration)).getText());
		// WebM is left out; DASH streams are listed, by itag
		assertEquals(4, ((LinearLayout) details.findViewById(R.id.videoFormatList)).getChildCount());
		String[][] expected = { { "MP4", "360p", "1 MB" }, { "MP4", "720p", "3 MB" },
				{ "MP4", "1080p dash", "6 MB" }, { "M4A", "Audio 128 kbit/s dash", "200 KB" } };
		// Sizes fill in after the rows appear, so the wait is on the last row's size.
		waitFor(() -> row(details, 3, R.id.formatSize).length() > 0);
		for (int i = 0; i < expected.length; i++) {
			assertEquals(expected[i][0], row(details, i, R.id.formatType));
			assertEquals(expected[i][1], row(details, i, R.id.formatResolution));
			assertEquals(expected[i][2], row(details, i, R.id.formatSize));
		}
	}

	@Test
	public void watchLinkOpensDetailsWhosePlayButtonHandsTheIdOn() throws Exception {
		// A VIEW intent with a watch URL makes MainActivity ask for details directly, without a
		// search.
		MainActivity main = start(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=Qm7Hc0xYp2s")));
		VideoDetails details = openDetails(main);
		assertEquals("360p", row(details, 0, R.id.formatResolution));

		details.findViewById(R.id.videoMainPlay).performClick();
		Intent play = shadowOf(details).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		// The id from the v= parameter is handed on in the vnd.youtube scheme.
		assertEquals("vnd.youtube:Qm7Hc0xYp2s", play.getDataString());

		// Closing the screen stops the request queue that loaded its thumbnail
		long running = volleyThreads();
		detailsController.pause().stop().destroy();
		// Threads are counted before closing, so queues still running elsewhere in the JVM don't
		// matter. A Volley queue runs one cache dispatcher and, by default, four network
		// dispatchers, so stopping one queue removes five threads.
		waitFor(() -> volleyThreads() <= running - 5);
	}

	@Test
	public void apiDurationsShowAsHoursMinutesSeconds() {
		TimeZone zone = TimeZone.getDefault();
		// Singapore has a non-zero offset, so 253 seconds formatted as a local clock time would
		// show 08:04:13 instead of 00:04:13.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Singapore"));
		try {
			assertEquals("00:04:13", Strings.getDurationString(VideoDetails.convertYouTubeDuration("PT4M13S")));
			assertEquals("01:02:03", Strings.getDurationString(VideoDetails.convertYouTubeDuration("PT1H2M3S")));
			assertEquals("00:00:45", Strings.getDurationString(VideoDetails.convertYouTubeDuration("PT45S")));
			// 12 hours must show as 12, not 00, which rules out a 12-hour clock field.
			assertEquals("12:05:07", Strings.getDurationString(VideoDetails.convertYouTubeDuration("PT12H5M7S")));
			// A field left out, as in whole minutes
			assertEquals("00:04:00", Strings.getDurationString(VideoDetails.convertYouTubeDuration("PT4M")));
		} finally {
			// Restored in finally so later tests in the same JVM keep the original zone.
			TimeZone.setDefault(zone);
		}
	}
}
