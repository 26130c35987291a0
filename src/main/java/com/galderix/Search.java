/*
 * Builds a search URL from the first query string and fetches it through Connection.getContents.
 * Each result item's id, title, description, default thumbnail and watch URL go into a Video.
 * onPostExecute then passes the list, or null, to the callback on the UI thread.
 */
package com.galderix;

import android.os.AsyncTask;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Searches the YouTube Data API for videos matching the query and hands the list to the callback,
 * or null when the request or its body fails.
 */
public class Search extends AsyncTask<String, Void, ArrayList<Video>> {
	private SearchCallback callback;

	public Search(SearchCallback callback) {
		this.callback = callback;
	}

	@Override
	protected ArrayList<Video> doInBackground(String... query) {
		try {
			// The query is URL-encoded, so "lake trip" goes out as q=lake+trip; the API returns at
			// most 25 items.
			String json = Connection.getContents(Connection.apiBase() + "search?part=snippet&type=video&maxResults=25"
					+ "&q=" + URLEncoder.encode(query[0], "UTF-8") + "&key=YOUR_API_KEY", false);
			ArrayList<Video> videos = new ArrayList<Video>();
			// A null body from getContents makes the parse throw, and so does any missing field.
			// Both end in the null return, so one bad item drops the whole list.
			for (JsonElement element : JsonParser.parseString(json).getAsJsonObject().getAsJsonArray("items")) {
				JsonObject item = element.getAsJsonObject();
				JsonObject snippet = item.getAsJsonObject("snippet");
				Video video = new Video();
				video.setId(item.getAsJsonObject("id").get("videoId").getAsString());
				video.setTitle(snippet.get("title").getAsString());
				video.setDescription(snippet.get("description").getAsString());
				video.setImage(snippet.getAsJsonObject("thumbnails").getAsJsonObject("default").get("url").getAsString());
				// The watch URL is built from the id, not read from the response.
				video.setUrl("https://www.youtube.com/watch?v=" + video.getId());
				videos.add(video);
			}
			return videos;
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	protected void onPostExecute(ArrayList<Video> videos) {
		callback.onSearchReturn(videos);
	}
}
