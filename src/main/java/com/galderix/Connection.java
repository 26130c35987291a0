/*
 * Network helpers used by the API clients: the API base URL, a check for an active connection, and
 * a plain GET that reads the whole body as UTF-8 text. The GET returns null for any status other
 * than 200 and for any exception.
 */
package com.galderix;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Connection {
	// Base of the YouTube Data API; the system property youtube.api.base points it elsewhere
	public static String apiBase() {
		return System.getProperty("youtube.api.base", "https://www.googleapis.com/youtube/v3/");
	}

	public static boolean checkOnlineState(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo gives null when no network is active, so both that case and a
		// network that is not connected give false.
		return info != null && info.isConnected();
	}

	// Body of a GET, or null when the request fails
	public static String getContents(String url, boolean useCaches) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setUseCaches(useCaches);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try (InputStream in = conn.getInputStream()) {
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) > 0; ) {
					out.write(buffer, 0, n);
				}
			}
			// The bytes are decoded only after the whole body is read, so a multi-byte character
			// split across two buffer reads stays intact.
			return out.toString("UTF-8");
		} catch (Exception e) {
			return null;
		}
	}
}
