/*
 * Sends a HEAD request off the UI thread and writes the formatted Content-Length into the TextView
 * passed to setTextView. setTextView must be called before execute.
 */
package com.galderix;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.TextView;

import com.galderix.utils.Strings;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Finds the size of what a URL serves from a HEAD request and shows it in the given TextView.
 */
public class GetFileSize extends AsyncTask<String, Void, Long> {
	private TextView textView;

	/**
	 * The context is not kept.
	 */
	public GetFileSize(Context context) {
	}

	public GetFileSize setTextView(TextView textView) {
		this.textView = textView;
		return this;
	}

	@Override
	protected Long doInBackground(String... url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url[0]).openConnection();
			conn.setRequestMethod("HEAD");
			// getContentLengthLong gives -1 when the header is absent, which is the same value a
			// failure returns.
			return conn.getContentLengthLong();
		} catch (Exception e) {
			return -1L;
		}
	}

	@Override
	protected void onPostExecute(Long size) {
		// Throws on the UI thread if setTextView was never called.
		textView.setText(Strings.convertToStringRepresentation(size));
	}
}
