/*
 * Robolectric tests of MainActivity at start: two action bar tabs kept in step with two ViewPager
 * pages both ways, a select_tab extra opening the Downloads page, and a request for storage
 * permission. They also check that the search button opens the SearchView, and that it hides while
 * the content area shrinks as for the soft keyboard.
 */
package com.galderix.ui;

import android.Manifest;
import android.app.ActionBar;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.SearchView;

import com.video.demo.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTest {

	@Test
	public void startShowsTwoTabsInStepWithTwoPagesAndAsksForStorage() throws Exception {
		MainActivity main = start(new Intent(Intent.ACTION_MAIN));
		ActionBar bar = main.getActionBar();
		ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
		assertEquals(2, bar.getTabCount());
		assertEquals("Search", bar.getTabAt(0).getText());
		assertEquals("Downloads", bar.getTabAt(1).getText());
		assertTrue(main.getSearchFragment() instanceof SearchFragment);
		assertTrue(main.getDownloadFragment() instanceof DownloadsFragment);

		// Selecting a tab must move the pager, and moving the pager must select the tab.
		bar.selectTab(bar.getTabAt(1));
		assertEquals(1, pager.getCurrentItem());
		pager.setCurrentItem(0);
		assertEquals(0, bar.getSelectedNavigationIndex());
		// WRITE_EXTERNAL_STORAGE is expected second, at index 1, in the last permission request.
		assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(main).getLastRequestedPermission().requestedPermissions[1]);
	}

	@Test
	public void selectTabDownloadsOpensOnTheDownloadsPage() {
		MainActivity main = start(new Intent(Intent.ACTION_MAIN).putExtra("select_tab", "downloads"));
		assertEquals(1, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());
		assertEquals(1, main.getActionBar().getSelectedNavigationIndex());
	}

	@Test
	public void searchButtonOpensTheSearchViewAndFollowsTheKeyboard() throws Exception {
		MainActivity main = start(new Intent(Intent.ACTION_MAIN));
		View button = main.findViewById(R.id.searchButton);
		SearchView searchView = main.mSearchView;
		assertTrue(searchView.isIconified());
		button.performClick();
		assertFalse(searchView.isIconified());
		assertTrue(searchView.hasFocus());

		// The window shrinks while the soft keyboard shows, as with adjustResize
		View content = main.findViewById(android.R.id.content);
		// Half the height as bottom padding shrinks the content area, as a shown keyboard would.
		content.setPadding(0, 0, 0, content.getHeight() / 2);
		waitFor(() -> button.getVisibility() == View.GONE);
		content.setPadding(0, 0, 0, 0);
		// Removing the padding is expected to bring the search button back.
		waitFor(() -> button.getVisibility() == View.VISIBLE);
	}
}
