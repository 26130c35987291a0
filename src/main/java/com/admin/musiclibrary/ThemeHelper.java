/*
 * Applies a style resource as the given context's theme.
 */
package com.admin.musiclibrary;

import android.content.Context;

public class ThemeHelper {
	public static void setTheme(Context context, int style) {
		context.setTheme(style);
	}
}
