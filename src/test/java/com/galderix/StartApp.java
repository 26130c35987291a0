/*
 * A single Robolectric test starts the stub server and launches MainActivity through setup. It
 * drains the main looper so posted work finishes, prints the visible texts and renders the decor
 * view to a PNG with native graphics.
 */
package com.galderix;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galderix.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import youtube.YouTubeServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start, not a test: brings up the YouTube replacement server on a loopback port
 * (-Dport, else a free one), launches MainActivity from its launcher intent in Robolectric, prints
 * the texts on screen and writes the screen to target/start.png. Run: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		YouTubeServer server = YouTubeServer.start(Integer.getInteger("port", 0));
		// The launcher intent gives MainActivity the same action and categories as a real launch.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.video.demo");
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		// Runs tasks posted during setup, such as layout passes, before the screen is read.
		shadowOf(Looper.getMainLooper()).idle();
		View screen = activity.getWindow().getDecorView();
		System.out.println("YouTube replacement server at " + server.getBase());
		System.out.println("Screen of " + activity.getTitle() + ":");
		print(screen);
		// The decor view must already be laid out; a zero width or height makes createBitmap
		// throw.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		// NATIVE graphics mode makes draw render real pixels.
		screen.draw(new Canvas(bitmap));
		// The path is relative to the working directory, so target/ must exist, as it does under
		// Maven.
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen written to target/start.png");
		server.stop();
	}

	private static void print(View view) {
		// Prints only shown, non-empty TextViews; buttons and edit fields count as TextViews.
		if (view.isShown() && view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		// Recurses depth-first through children in index order; the indent stays two spaces at
		// every depth.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			print(((ViewGroup) view).getChildAt(i));
		}
	}
}
