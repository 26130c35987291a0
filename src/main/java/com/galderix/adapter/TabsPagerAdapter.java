/*
 * Supplies the main pager's two pages and creates a new fragment each time getItem is called.
 * FragmentPagerAdapter calls getItem only when the FragmentManager holds no fragment for that
 * position.
 */
package com.galderix.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.galderix.ui.DownloadsFragment;
import com.galderix.ui.SearchFragment;

/**
 * Page 0 is search and page 1 is downloads, in the order of MainActivity's tabs.
 */
public class TabsPagerAdapter extends FragmentPagerAdapter {

	public TabsPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		// Any position other than 0 gives the downloads page.
		return position == 0 ? new SearchFragment() : new DownloadsFragment();
	}

	@Override
	public int getCount() {
		return 2;
	}
}
