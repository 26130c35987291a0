// Stand-in for the ad manager behind LibraryApplication.getAdManager(); ads are not rebuilt here,
// so it shows no banner.
package com.admin.musiclibrary;

import android.app.Activity;
import android.view.ViewGroup;

public class AdManager {
	public void init(Activity activity) {
	}

	public void showBannerAd(Activity activity, ViewGroup container) {
	}
}
