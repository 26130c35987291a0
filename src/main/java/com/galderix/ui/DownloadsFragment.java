/*
 * Registers itself with MainActivity on attach. When its view is made it builds one row per saved
 * download, then takes new rows and state changes from MainActivity by internal id. Each row's tag
 * is its Integer internal id, and a stopped row loses its tag, so later lookups for it return
 * null. Completion hides the stop button and shows the two share buttons.
 */
package com.galderix.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galderix.VideoDownload;
import com.galderix.database.DataHelper;
import com.galderix.utils.Share;
import com.video.demo.R;

/**
 * Lists the downloads, one row each tagged with its internal id: the saved ones when the view is
 * made, and each new one that MainActivity adds. A running row can be stopped; a finished row can
 * be shared.
 */
public class DownloadsFragment extends Fragment {

	private LinearLayout list;

	@Override
	public void onAttach(Activity activity) {
		// MainActivity must host this fragment, or the cast below throws ClassCastException.
		super.onAttach(activity);
		((MainActivity) activity).setDownloadFragment(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_downloads, container, false);
		// list must be set before addVideo runs, both here and for rows MainActivity adds later.
		list = (LinearLayout) rootView.findViewById(R.id.downloadsFragment);
		// Downloads of earlier sessions were stopped with their activity unless they finished
		DataHelper dataHelper = new DataHelper(getActivity());
		for (VideoDownload v : dataHelper.getVideos()) {
			addVideo(v);
			if (!v.isCompleted()) {
				// Runs after addVideo because setVideoAsStopped finds the row by its tag.
				setVideoAsStopped(v);
			}
		}
		dataHelper.close();
		return rootView;
	}

	public void addVideo(final VideoDownload v) {
		View row = getActivity().getLayoutInflater().inflate(R.layout.video_download, list, false);
		// The id is boxed to an Integer, and findViewWithTag matches tags by equals, not identity.
		row.setTag(v.getInternalId());
		((TextView) row.findViewById(R.id.downloadTitle)).setText(v.getTitle());
		((TextView) row.findViewById(R.id.downloadFormat)).setText(v.getQuality() + " " + v.getType());
		row.findViewById(R.id.downloadStop).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				((MainActivity) getActivity()).stopDownloadService(v);
				// The listener captured v, so it acts on that download even after the row has lost
				// its tag.
				setVideoAsStopped(v);
			}
		});
		row.findViewById(R.id.downloadWhatsapp).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// The path is rebuilt from the title and type on every tap, through getFile.
				Share.whatsapp(getActivity(), v.getFile().getPath());
			}
		});
		row.findViewById(R.id.downloadShare).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Share.general(getActivity(), v.getFile().getPath());
			}
		});
		list.addView(row);
		// Checked after addView because setVideoAsCompleted looks the row up inside the list.
		if (v.isCompleted()) {
			setVideoAsCompleted(v);
		}
	}

	public View getDownloadById(int id) {
		// Returns null when no row has this id, which includes rows already stopped.
		return list.findViewWithTag(id);
	}

	public void setVideoAsCompleted(VideoDownload v) {
		// Needs a row still tagged with this id; for a stopped row this lookup gives null.
		View row = getDownloadById(v.getInternalId());
		((ProgressBar) row.findViewById(R.id.videoDownloadProgress)).setProgress(100);
		((TextView) row.findViewById(R.id.videoStatus)).setText(v.getStatusString());
		// The bar was set straight to 100 above because the Completed status carries no
		// percentage.
		row.findViewById(R.id.downloadStop).setVisibility(View.GONE);
		row.findViewById(R.id.downloadWhatsapp).setVisibility(View.VISIBLE);
		row.findViewById(R.id.downloadShare).setVisibility(View.VISIBLE);
	}

	private void setVideoAsStopped(VideoDownload v) {
		View row = getDownloadById(v.getInternalId());
		((TextView) row.findViewById(R.id.videoStatus)).setText(R.string.stopped);
		row.findViewById(R.id.downloadStop).setVisibility(View.GONE);
		// Untagged, the row takes no broadcast that was still on its way
		row.setTag(null);
	}
}
