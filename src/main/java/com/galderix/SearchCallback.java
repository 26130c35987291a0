/*
 * Forwards search results, null included, from Search to the SearchFragment it was made with.
 */
package com.galderix;

import com.galderix.ui.SearchFragment;

import java.util.ArrayList;

public class SearchCallback {
	private SearchFragment fragment;

	public SearchCallback(SearchFragment fragment) {
		this.fragment = fragment;
	}

	public void onSearchReturn(ArrayList<Video> videos) {
		fragment.onSearchReturn(videos);
	}
}
