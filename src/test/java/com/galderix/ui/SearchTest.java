/*
 * Robolectric tests for MainActivity's search against the test server: a submitted query fills the
 * results grid, and a second one replaces its adapter. Offline or failing searches show a label or
 * a toast and bring the search button back. A result arriving after the activity was destroyed is
 * dropped, and a search_key extra in a new intent runs a search on the Search tab.
 */
package com.galderix.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.galderix.adapter.SearchGridAdapter;
import com.video.demo.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class SearchTest extends AppTest {

	@Test
	public void submittedQueryFillsTheGridWithTitlesAndThumbnails() throws Exception {
		MainActivity main = start(new Intent(Intent.ACTION_MAIN));
		GridView grid = search(main, "Lights night");
		assertEquals(View.VISIBLE, grid.getVisibility());
		// The server keeps a video only if every word of the query appears in its title or
		// description, so "Lights night" matches one.
		assertEquals(1, grid.getAdapter().getCount());
		View cell = grid.getChildAt(0);
		assertEquals("City Lights at Night", ((TextView) cell.findViewById(R.id.videoTitle)).getText());
		SearchGridAdapter.ViewHolder holder = (SearchGridAdapter.ViewHolder) cell.getTag();
		// The app is expected to turn the result's video id into a watch?v= link.
		assertEquals("https://www.youtube.com/watch?v=Zr4Tb8WnE5u", holder.video.getUrl());
		// The thumbnail URL is the one the server's snippet gives, under its own base.
		assertEquals(server.getBase() + "vi/Zr4Tb8WnE5u/default.png", holder.video.getImage());

		// The next search's grid lets the first one's thumbnail queue stop
		long running = volleyThreads();
		ListAdapter first = grid.getAdapter();
		main.mSearchView.setQuery("lake", true);
		// A new adapter marks the second search's results as shown.
		waitFor(() -> grid.getAdapter() != first);
		waitFor(() -> volleyThreads() <= running);
	}

	@Test
	public void offlineShowsTheOfflineLabelAndRunsNoSearch() throws Exception {
		MainActivity main = start(new Intent(Intent.ACTION_MAIN));
		goOffline();
		main.mSearchView.setQuery("lake", true);
		waitFor(() -> main.findViewById(R.id.internetDisconnected).getVisibility() == View.VISIBLE);
		// No search was run, so the progress spinner never shows and the grid has no adapter.
		assertEquals(View.GONE, main.findViewById(R.id.searchProgress).getVisibility());
		assertNull(((GridView) main.findViewById(R.id.searchResults)).getAdapter());
	}

	@Test
	public void failedSearchShowsTheAlertAndTheSearchButton() throws Exception {
		MainActivity main = start(new Intent(Intent.ACTION_MAIN));
		View button = main.findViewById(R.id.searchButton);
		// An error status, then no server at all
		System.setProperty("youtube.api.base", server.getBase() + "missing/");
		main.mSearchView.setQuery("lake", true);
		waitFor(() -> "The search failed. Please try again.".equals(ShadowToast.getTextOfLatestToast()));
		waitFor(() -> button.getVisibility() == View.VISIBLE);
		ShadowToast.reset();
		// With the server stopped, the request fails to connect; the base is set right again so
		// only the missing server causes this failure.
		server.stop();
		System.setProperty("youtube.api.base", server.getBase() + "youtube/v3/");
		main.mSearchView.setQuery("lake", true);
		waitFor(() -> "The search failed. Please try again.".equals(ShadowToast.getTextOfLatestToast()));
		waitFor(() -> button.getVisibility() == View.VISIBLE);
		// After a failure the results grid is hidden as well as the alert shown.
		assertEquals(View.GONE, main.findViewById(R.id.searchResults).getVisibility());
	}

	@Test
	public void searchThatEndsAfterTheScreenClosedIsDropped() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		controller.get().mSearchView.setQuery("lake", true);
		// The activity is destroyed before the background search can post its result.
		controller.pause().stop().destroy();
		// The search runs on AsyncTask's serial executor, so this task follows its result
		CountDownLatch searched = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(searched::countDown);
		searched.await();
		// Runs the onPostExecute posted to the main looper; no toast means the late result was
		// ignored.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void searchKeyDeliveredToTheRunningActivityRunsASearch() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		// Starting on tab 1 shows that the search_key intent switches back to tab 0.
		controller.get().getActionBar().setSelectedNavigationItem(1);
		controller.newIntent(new Intent(Intent.ACTION_MAIN).putExtra("search_key", "pasta"));
		GridView grid = (GridView) controller.get().findViewById(R.id.searchResults);
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
		assertEquals("Fresh Pasta at Home", ((SearchGridAdapter.ViewHolder) grid.getChildAt(0).getTag()).video.getTitle());
		assertEquals(0, controller.get().getActionBar().getSelectedNavigationIndex());
	}
}
