// Stand-in for the YouTube stream extractor library, written from this app's calls: it reads the
// video id from a watch?v= or youtu.be link and asks the YouTube replacement server in
// stubs/youtube (base URL in the system property youtube.base) for that video's streams.
package at.huber.youtubeExtractor;

import android.content.Context;
import android.os.AsyncTask;
import android.util.SparseArray;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.net.URL;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class YouTubeUriExtractor extends AsyncTask<String, Void, SparseArray<YtFile>> {
	private static final Pattern ID = Pattern.compile("(?:[?&]v=|youtu\\.be/)([\\w-]+)");

	private boolean includeWebM = true;
	private boolean parseDashManifest = false;
	private String videoId;
	private String videoTitle;

	/**
	 * The context is neither kept nor used in this stub, while the library reads its cache folder
	 * from it.
	 */
	public YouTubeUriExtractor(Context context) {
	}

	public void setIncludeWebM(boolean includeWebM) {
		this.includeWebM = includeWebM;
	}

	public void setParseDashManifest(boolean parseDashManifest) {
		this.parseDashManifest = parseDashManifest;
	}

	// Called on the main thread; ytFiles is null when no stream was found
	public abstract void onUrisAvailable(String videoId, String videoTitle, SparseArray<YtFile> ytFiles);

	private static class Streams {
		String title;
		List<YtFile> streams;
	}

	@Override
	protected SparseArray<YtFile> doInBackground(String... url) {
		Matcher m = ID.matcher(url[0]);
		if (!m.find()) {
			return null;
		}
		videoId = m.group(1);
		try (InputStreamReader in = new InputStreamReader(new URL(System.getProperty("youtube.base",
				"https://www.youtube.com/") + "streams?v=" + videoId).openStream(), "UTF-8")) {
			Streams found = new Gson().fromJson(in, Streams.class);
			videoTitle = found.title;
			SparseArray<YtFile> files = new SparseArray<YtFile>();
			for (YtFile file : found.streams) {
				if ((includeWebM || !file.getMeta().getExt().equals("webm")) && (parseDashManifest || !file.getMeta().isDashContainer())) {
					files.put(file.getMeta().getItag(), file);
				}
			}
			return files.size() > 0 ? files : null;
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	protected void onPostExecute(SparseArray<YtFile> ytFiles) {
		onUrisAvailable(videoId, videoTitle, ytFiles);
	}
}
