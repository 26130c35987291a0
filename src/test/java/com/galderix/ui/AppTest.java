/*
 * Base class for the Robolectric UI tests. Each test gets a new stub server on a free port. Static
 * helpers start the app, search, tap the first result and open the details screen that was asked
 * for. They wait for async work by running the main looper in step with real time. The details
 * controller is kept in a static field so a test can finish that screen's lifecycle.
 */
package com.galderix.ui;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.android.volley.CacheDispatcher;
import com.android.volley.NetworkDispatcher;
import com.video.demo.R;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import youtube.YouTubeServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Runs the app in Robolectric against the YouTube replacement server in stubs/. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected YouTubeServer server;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port for each test.
		server = YouTubeServer.start(0);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper, in step with real time, until done holds; fails after ten seconds. */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Sleeping lets background threads, such as network work, move forward, and idleFor then
		// runs what they posted to the main looper.
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		}
		// Checked once more so a condition that turns true in the last round still passes.
		assertTrue(done.getAsBoolean());
	}

	/** Threads of Volley request queues that run. */
	static long volleyThreads() {
		// Counts the dispatcher threads of every live request queue in the JVM, not only the
		// app's.
		return Thread.getAllStackTraces().keySet().stream()
				.filter(t -> t.isAlive() && (t instanceof NetworkDispatcher || t instanceof CacheDispatcher)).count();
	}

	static MainActivity start(Intent intent) {
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	static void goOffline() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network info, Connection.checkOnlineState returns false.
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	static GridView search(MainActivity main, String query) throws InterruptedException {
		// Passing true submits the query as if the user pressed search.
		main.mSearchView.setQuery(query, true);
		GridView grid = (GridView) main.findViewById(R.id.searchResults);
		// Waits until the adapter is set and every result has a laid-out cell. This needs a grid
		// tall enough to show every result at once.
		waitFor(() -> grid.getAdapter() != null && grid.getChildCount() == grid.getAdapter().getCount());
		return grid;
	}

	static VideoDetails openFirstResult(MainActivity main, String query) throws InterruptedException {
		GridView grid = search(main, query);
		// Clicks cell 0 with id 0, which matches the adapter's position ids.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		return openDetails(main);
	}

	static ActivityController<VideoDetails> detailsController;

	/** Opens the VideoDetails that main asked for and waits for its header and format rows. */
	static VideoDetails openDetails(MainActivity main) throws InterruptedException {
		// Robolectric records the started intent instead of launching it, so the details screen is
		// built here from that intent. This is null if main asked for no result.
		ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
		detailsController = Robolectric.buildActivity(VideoDetails.class, asked.intent).setup();
		VideoDetails details = detailsController.get();
		LinearLayout rows = (LinearLayout) details.findViewById(R.id.videoFormatList);
		// Done when the loader is gone and at least one format row exists.
		waitFor(() -> details.findViewById(R.id.videoInfoLoader).getVisibility() == android.view.View.GONE && rows.getChildCount() > 0);
		return details;
	}
}
