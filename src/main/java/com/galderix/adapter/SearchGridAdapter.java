/*
 * Backs the search results grid. getView inflates a cell or reuses one, stores its video in the
 * cell's ViewHolder and starts the thumbnail load through a Volley ImageLoader. Each adapter has
 * its own request queue and an in-memory cache of up to 50 bitmaps. The queue is started when a
 * view registers as an observer and stopped when one unregisters, so its threads end when the grid
 * lets the adapter go.
 */
package com.galderix.adapter;

import android.app.Activity;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.galderix.Video;
import com.galderix.ui.SearchFragment;
import com.video.demo.R;

import java.util.ArrayList;

/**
 * One grid cell per video, with its thumbnail and title. Each cell's tag is its ViewHolder.
 */
public class SearchGridAdapter extends BaseAdapter {
	private Activity activity;
	private ArrayList<Video> videos;
	private RequestQueue requestQueue;
	private ImageLoader imageLoader;

	/**
	 * Stored as the cell's tag so findViewById runs once per inflated cell. The video field is
	 * public for code that reads the tapped cell's video from the tag.
	 */
	public static class ViewHolder {
		public Video video;
		NetworkImageView image;
		TextView title;
	}

	public SearchGridAdapter(Activity activity, SearchFragment fragment, ArrayList<Video> videos) {
		this.activity = activity;
		this.videos = videos;
		// Volley.newRequestQueue creates the queue together with its own cache and network
		// dispatcher threads.
		this.requestQueue = Volley.newRequestQueue(activity);
		this.imageLoader = new ImageLoader(requestQueue, new ImageLoader.ImageCache() {
			// With the default sizeOf, LruCache counts entries, not bytes. It keeps 50 bitmaps
			// whatever their size and evicts the least recently used.
			private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(50);

			@Override
			public Bitmap getBitmap(String url) {
				return cache.get(url);
			}

			@Override
			public void putBitmap(String url, Bitmap bitmap) {
				cache.put(url, bitmap);
			}
		});
	}

	/**
	 * Replaces the activity whose layout inflater getView uses for new cells.
	 */
	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	/** The grid takes this adapter: the thumbnail queue runs. */
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		super.registerDataSetObserver(observer);
		requestQueue.start();
	}

	/** The grid lets go, for the next search's adapter or as its window goes: the queue stops. */
	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		super.unregisterDataSetObserver(observer);
		requestQueue.stop();
	}

	@Override
	public int getCount() {
		return videos.size();
	}

	@Override
	public Video getItem(int position) {
		return videos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids are not stable across searches.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		if (view == null) {
			// Inflated against the parent but not attached, because the grid attaches the returned
			// view itself.
			view = activity.getLayoutInflater().inflate(R.layout.search_grid_item, parent, false);
			holder = new ViewHolder();
			holder.image = (NetworkImageView) view.findViewById(R.id.videoImage);
			holder.title = (TextView) view.findViewById(R.id.videoTitle);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// Reset on every bind, because a reused cell still carries the previous video.
		holder.video = videos.get(position);
		holder.title.setText(holder.video.getTitle());
		// setImageUrl on a reused cell replaces that cell's earlier request, so a late thumbnail
		// doesn't land in the wrong cell.
		holder.image.setImageUrl(holder.video.getImage(), imageLoader);
		return view;
	}
}
