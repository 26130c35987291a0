// Stand-in for the StartApp ad SDK, which is not rebuilt here: it shows no ad on back.
package com.startapp.android.publish;

import android.app.Activity;

public class StartAppAd {
	public static void onBackPressed(Activity activity) {
	}
}
