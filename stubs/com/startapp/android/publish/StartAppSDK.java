// Stand-in for the StartApp ad SDK, which is not rebuilt here: it shows no ads.
package com.startapp.android.publish;

import android.content.Context;

public class StartAppSDK {
	/**
	 * Both arguments are ignored in this stub; the SDK uses the app id to register the app and
	 * returnAds to turn on ads shown when the user returns.
	 */
	public static void init(Context context, String appId, boolean returnAds) {
	}
}
