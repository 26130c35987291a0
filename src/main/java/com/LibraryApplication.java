/*
 * Keeps one process-wide AdManager, created when the class loads and returned by getAdManager.
 */
package com;

import android.app.Application;

import com.admin.musiclibrary.AdManager;

public class LibraryApplication extends Application {

	private static final AdManager adManager = new AdManager();

	public static AdManager getAdManager() {
		return adManager;
	}
}
