/*
 * Each start command runs one download on a new thread. It copies the file URL's body into the
 * video's file in 16 KB chunks and broadcasts progress only when the whole percentage changes. On
 * success the row is marked completed in the database before FINISH is sent. Any exception,
 * including a non-200 status, sends NOT_FOUND. All threads share the one running flag, so
 * onDestroy stops every download at its next chunk.
 */
package com.galderix.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.galderix.VideoDownload;
import com.galderix.database.DataHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the file URL of the VideoDownload in the "video" extra into its file on external
 * storage, broadcasting com.galderix.download.PROGRESS while it runs, FINISH when the file is
 * complete and NOT_FOUND when the stream can't be had. Stopping the service ends its downloads.
 */
public class DownloadService extends Service {
	/**
	 * Volatile, so download threads see the write from onDestroy without locking.
	 */
	private volatile boolean running = true;

	@Override
	public IBinder onBind(Intent intent) {
		// Binding gives no interface; the service is used only through start commands.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		final VideoDownload video = (VideoDownload) intent.getSerializableExtra("video");
		new Thread() {
			public void run() {
				download(video);
			}
		}.start();
		// Because the service is not sticky, the system won't restart it after the process is
		// killed, and unfinished downloads are not resumed.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		running = false;
		super.onDestroy();
	}

	private void download(VideoDownload video) {
		File file = video.getFile();
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(video.getFileUrl()).openConnection();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			long size = conn.getContentLengthLong();
			// Creates the Movies directory if needed. The result is ignored, so a failure shows up
			// later as an exception when the file is opened.
			file.getParentFile().mkdirs();
			try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
				byte[] buffer = new byte[16384];
				long done = 0;
				for (int n; (n = in.read(buffer)) > 0; ) {
					if (!running) {
						// A stopped download deletes its partial file and sends no broadcast.
						file.delete();
						return;
					}
					out.write(buffer, 0, n);
					// Progress is compared before and after each chunk. A 100 MB file takes about
					// 6,400 chunks but sends only about 100 PROGRESS broadcasts.
					int progress = video.getProgress();
					video.setDownloaded(done += n, size);
					if (video.getProgress() != progress) {
						broadcast("PROGRESS", video);
					}
				}
			}
			// The row is marked in the database before FINISH goes out, so a list reloaded after
			// the broadcast already sees it done.
			DataHelper dataHelper = new DataHelper(this);
			dataHelper.setCompleted(video.getInternalId());
			dataHelper.close();
			video.setCompleted(true);
			broadcast("FINISH", video);
		} catch (Exception e) {
			broadcast("NOT_FOUND", video);
		}
	}

	private void broadcast(String action, VideoDownload video) {
		// Actions become com.galderix.download.PROGRESS, FINISH or NOT_FOUND, and receivers read
		// the video from the video extra.
		sendBroadcast(new Intent("com.galderix.download." + action).putExtra("video", video));
	}
}
