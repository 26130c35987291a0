/*
 * Stores downloads in a SQLite table created on first open. addVideo inserts a row and returns its
 * autoincremented id, which callers keep as the download's internal id. setCompleted marks that
 * row done, and getVideos reads every row back as a VideoDownload. Byte counts and progress are
 * not stored, so a reloaded unfinished row starts at zero.
 */
package com.galderix.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galderix.VideoDownload;

import java.util.ArrayList;

/**
 * Keeps the downloads: one row per download, whose id is the download's internal id.
 */
public class DataHelper extends SQLiteOpenHelper {

	public DataHelper(Context context) {
		super(context, "downloads.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// AUTOINCREMENT stops ids from being reused after deletes, so an old id can never match a
		// newer row. completed defaults to 0, so a new row starts unfinished.
		db.execSQL("CREATE TABLE downloads (id INTEGER PRIMARY KEY AUTOINCREMENT, video_id TEXT, title TEXT,"
				+ " image TEXT, url TEXT, quality TEXT, type TEXT, file_url TEXT, completed INTEGER DEFAULT 0)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public long addVideo(VideoDownload v) {
		ContentValues values = new ContentValues();
		values.put("video_id", v.getId());
		values.put("title", v.getTitle());
		values.put("image", v.getImage());
		values.put("url", v.getUrl());
		values.put("quality", v.getQuality());
		values.put("type", v.getType());
		values.put("file_url", v.getFileUrl());
		// insertOrThrow throws SQLException on failure, where insert would return -1.
		return getWritableDatabase().insertOrThrow("downloads", null, values);
	}

	public void setCompleted(int internalId) {
		ContentValues values = new ContentValues();
		values.put("completed", 1);
		// The id is bound as a parameter; an id with no matching row updates nothing.
		getWritableDatabase().update("downloads", values, "id = ?", new String[] { String.valueOf(internalId) });
	}

	public ArrayList<VideoDownload> getVideos() {
		ArrayList<VideoDownload> videos = new ArrayList<VideoDownload>();
		// Ordered by id, so rows come back in the order they were added.
		Cursor c = getReadableDatabase().query("downloads", null, null, null, null, null, "id");
		while (c.moveToNext()) {
			VideoDownload v = new VideoDownload();
			v.setInternalId(c.getInt(c.getColumnIndex("id")));
			v.setId(c.getString(c.getColumnIndex("video_id")));
			v.setTitle(c.getString(c.getColumnIndex("title")));
			v.setImage(c.getString(c.getColumnIndex("image")));
			v.setUrl(c.getString(c.getColumnIndex("url")));
			v.setQuality(c.getString(c.getColumnIndex("quality")));
			v.setType(c.getString(c.getColumnIndex("type")));
			v.setFileUrl(c.getString(c.getColumnIndex("file_url")));
			// Only the value 1 counts as completed. setCompleted then also sets progress to 100
			// for the list.
			v.setCompleted(c.getInt(c.getColumnIndex("completed")) == 1);
			videos.add(v);
		}
		// Closes only the cursor; the database stays open until the helper's close is called.
		c.close();
		return videos;
	}
}
