/*
 * Robolectric tests for MainActivity's downloads: a format chosen in VideoDetails is saved through
 * DataHelper, DownloadService fetches it from the test server, and its row in DownloadsFragment
 * follows progress, completion, failure, stopping and sharing. Robolectric only records
 * startService and stopService calls. So runService builds the recorded service by hand, and the
 * tests that run one destroy it themselves. saved writes rows straight to the database before any
 * activity starts, as an earlier session would, while download builds unsaved ones that go through
 * addVideoDownload. row finds a row by the VideoDownload's internal id.
 */
package com.galderix.ui;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galderix.VideoDownload;
import com.galderix.database.DataHelper;
import com.galderix.services.DownloadService;
import com.video.demo.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DownloadsTest extends AppTest {

	/**
	 * Builds an unsaved download with a fixed mp4 type and 720p quality and no internal id set;
	 * only fileUrl decides what a DownloadService would fetch.
	 */
	static VideoDownload download(String title, String fileUrl) {
		VideoDownload v = new VideoDownload();
		v.setTitle(title);
		v.setType("mp4");
		v.setQuality("720p");
		v.setFileUrl(fileUrl);
		return v;
	}

	/** A download saved by an earlier session, finished or not. */
	static VideoDownload saved(String title, boolean completed) {
		DataHelper dataHelper = new DataHelper(RuntimeEnvironment.getApplication());
		VideoDownload v = download(title, "");
		// The value addVideo returns is narrowed to int and becomes the id that setCompleted, row
		// and getDownloadById look up.
		v.setInternalId((int) dataHelper.addVideo(v));
		if (completed) {
			dataHelper.setCompleted(v.getInternalId());
		}
		// Only the rows are needed here; the activity started afterwards reads them through its
		// own helper.
		dataHelper.close();
		return v;
	}

	/**
	 * Runs the DownloadService that main started for v, once v's row is shown: a broadcast for a
	 * row not shown yet is ignored, and a download over the network outlasts that second.
	 */
	static ServiceController<DownloadService> runService(MainActivity main, VideoDownload v) throws InterruptedException {
		waitFor(() -> row(main, v) != null);
		// Robolectric records the intent instead of running the service, so the intent the
		// activity built, with its extras, is taken from the record here.
		Intent started = shadowOf(main).getNextStartedService();
		// Fails here if anything other than DownloadService was started first, rather than later
		// on a wrong intent.
		assertEquals(DownloadService.class.getName(), started.getComponent().getClassName());
		// create() runs onCreate and startCommand(0, 1) runs onStartCommand with flags 0 and start
		// id 1, both on the test thread.
		return Robolectric.buildService(DownloadService.class, started).create().startCommand(0, 1);
	}

	static View row(MainActivity main, VideoDownload v) {
		// Gives null while the fragment has no row for that id, which runService waits out.
		return ((DownloadsFragment) main.getDownloadFragment()).getDownloadById(v.getInternalId());
	}

	@Test
	public void formatTapSavesTheVideoAndItsRowFollowsTheDownloadToTheEnd() throws Exception {
		MainActivity main = start(new Intent(Intent.ACTION_MAIN));
		VideoDetails details = openFirstResult(main, "pasta");
		((LinearLayout) details.findViewById(R.id.videoFormatList)).getChildAt(0).performClick();
		assertTrue(details.isFinishing());
		// Robolectric does not pass a finished activity's result back, so it is handed to main by
		// hand with the same code and data.
		shadowOf(main).receiveResult(details.getIntent(), shadowOf(details).getResultCode(), shadowOf(details).getResultIntent());

		// The tapped format is expected to be the first and only video in the database.
		VideoDownload saved = new DataHelper(main).getVideos().get(0);
		assertEquals("Fresh Pasta at Home", saved.getTitle());
		ServiceController<DownloadService> service = runService(main, saved);
		// The share button turning visible is taken as the sign that the download completed.
		waitFor(() -> row(main, saved).findViewById(R.id.downloadShare).getVisibility() == View.VISIBLE);
		View row = row(main, saved);
		// Page 1 is the Downloads page, so saving a download also moves the pager there.
		assertEquals(1, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());
		assertEquals("Fresh Pasta at Home", ((TextView) row.findViewById(R.id.downloadTitle)).getText());
		// The first listed format is 360p mp4, shown as quality then type.
		assertEquals("360p mp4", ((TextView) row.findViewById(R.id.downloadFormat)).getText());
		assertEquals(100, ((ProgressBar) row.findViewById(R.id.videoDownloadProgress)).getProgress());
		assertEquals("Completed", ((TextView) row.findViewById(R.id.videoStatus)).getText());
		// The whole body must be on disk: the server sends exactly the stream's size in bytes,
		// 524288 here.
		assertEquals(524288, saved.getFile().length());
		assertTrue(new DataHelper(main).getVideos().get(0).isCompleted());
		// Without this the service outlives the test, as Robolectric never stops it.
		service.destroy();
	}

	@Test
	public void streamThatCannotBeHadHidesItsRow() throws Exception {
		MainActivity main = start(new Intent(Intent.ACTION_MAIN));
		// The test expects this media URL to fail in the service.
		VideoDownload v = download("Gone", server.getBase() + "media/Qm7Hc0xYp2s/22");
		main.addVideoDownload(v);
		runService(main, v);
		// The row is hidden, not removed, so row() still finds it; were it removed, the lambda
		// would throw on null.
		waitFor(() -> row(main, v).getVisibility() == View.GONE);
	}

	@Test
	public void offlineDownloadStoresAndStartsNothing() throws Exception {
		MainActivity main = start(new Intent(Intent.ACTION_MAIN));
		goOffline();
		main.addVideoDownload(download("Offline", server.getBase() + "media/Qm7Hc0xYp2s/18"));
		// Offline, the activity shows its disconnected label instead of saving: no service is
		// recorded and the database stays empty.
		waitFor(() -> main.findViewById(R.id.internetDisconnected).getVisibility() == View.VISIBLE);
		assertNull(shadowOf(main).getNextStartedService());
		assertTrue(new DataHelper(main).getVideos().isEmpty());
	}

	@Test
	public void newActivityListsEarlierDownloads() {
		VideoDownload done = saved("Done", true);
		saved("Stopped", false);

		// The select_tab extra opens the Downloads page, where rows from the database are shown at
		// start.
		MainActivity main = start(new Intent(Intent.ACTION_MAIN).putExtra("select_tab", "downloads"));
		assertEquals("Completed", ((TextView) row(main, done).findViewById(R.id.videoStatus)).getText());
		assertEquals(View.VISIBLE, row(main, done).findViewById(R.id.downloadShare).getVisibility());
		// The row saved second, "Stopped", is expected as the second child of the
		// downloadsFragment view.
		View stopped = ((ViewGroup) main.findViewById(R.id.downloadsFragment)).getChildAt(1);
		assertEquals("Stopped", ((TextView) stopped.findViewById(R.id.videoStatus)).getText());
		// Nothing runs for an unfinished download from an earlier session, so its stop button
		// stays hidden.
		assertEquals(View.GONE, stopped.findViewById(R.id.downloadStop).getVisibility());
	}

	@Test
	public void stopEndsARunningDownload() throws Exception {
		MainActivity main = start(new Intent(Intent.ACTION_MAIN));
		VideoDownload v = download("Long", server.getBase() + "media/lk9Qe3ZkF1w/137");
		main.addVideoDownload(v);
		ServiceController<DownloadService> service = runService(main, v);
		View row = row(main, v);
		// Waiting for some progress makes the stop tap land mid-download.
		waitFor(() -> ((ProgressBar) row.findViewById(R.id.videoDownloadProgress)).getProgress() > 0);
		// The status text reads as an amount " of 6 MB (" while running.
		assertTrue(((TextView) row.findViewById(R.id.videoStatus)).getText().toString().contains(" of 6 MB ("));

		// The stop tap calls stopService, which Robolectric only records; the test destroys the
		// service itself next.
		row.findViewById(R.id.downloadStop).performClick();
		assertEquals(DownloadService.class.getName(), shadowOf(main).getNextStoppedService().getComponent().getClassName());
		service.destroy();
		// Destroying the service mid-download is expected to delete the partial file.
		waitFor(() -> !v.getFile().exists());
		assertEquals("Stopped", ((TextView) row.findViewById(R.id.videoStatus)).getText());
		assertFalse(new DataHelper(main).getVideos().get(0).isCompleted());
	}

	@Test
	public void finishedDownloadIsSharedToWhatsappOrTheChooser() throws Exception {
		VideoDownload done = saved("Done", true);
		// Robolectric keeps the public Movies folder outside external storage; a device does not
		ShadowEnvironment.setExternalStorageDirectory(done.getFile().getParentFile().getParentFile().toPath());
		done.getFile().getParentFile().mkdirs();
		// Three bytes are written where the row looks for the file, so the shared URI has a real
		// file with a size.
		Files.write(done.getFile().toPath(), new byte[] { 1, 2, 3 });
		MainActivity main = start(new Intent(Intent.ACTION_MAIN));

		row(main, done).findViewById(R.id.downloadWhatsapp).performClick();
		// With no com.whatsapp package installed, the tap only shows this toast.
		assertEquals("WhatsApp is not installed", ShadowToast.getTextOfLatestToast());
		PackageInfo whatsapp = new PackageInfo();
		whatsapp.packageName = "com.whatsapp";
		whatsapp.applicationInfo = new ApplicationInfo();
		whatsapp.applicationInfo.packageName = "com.whatsapp";
		// Registering a package named com.whatsapp with the shadow package manager makes the
		// second tap send the share.
		shadowOf(main.getPackageManager()).installPackage(whatsapp);
		row(main, done).findViewById(R.id.downloadWhatsapp).performClick();
		assertSharesTheFile(main, shadowOf(main).getNextStartedActivity(), done);

		row(main, done).findViewById(R.id.downloadShare).performClick();
		// The share button wraps the send intent in a chooser, so the inner intent is checked the
		// same way.
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertSharesTheFile(main, (Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT), done);
	}

	/** Another app gets a content URI to read, as a file URI can't leave the app from Android 7. */
	static void assertSharesTheFile(MainActivity main, Intent share, VideoDownload v) throws Exception {
		assertEquals(Intent.ACTION_SEND, share.getAction());
		Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("content", stream.getScheme());
		assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		// The query goes through the app's content provider; its name and size must match the
		// file, 3 bytes in the sharing test.
		try (Cursor file = main.getContentResolver().query(stream, null, null, null, null)) {
			assertTrue(file.moveToFirst());
			assertEquals(v.getFile().getName(), file.getString(file.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
			assertEquals(v.getFile().length(), file.getLong(file.getColumnIndex(OpenableColumns.SIZE)));
		}
	}

	@Test
	public void backFinishesAndDestroyStopsEveryDownloadStartedHere() {
		// setup() takes the activity through create, start and resume before any download is
		// added.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		main.addVideoDownload(download("One", server.getBase() + "media/lk9Qe3ZkF1w/137"));
		main.addVideoDownload(download("Two", server.getBase() + "media/lk9Qe3ZkF1w/22"));
		main.onBackPressed();
		assertTrue(main.isFinishing());
		// Destroying the activity is expected to stop each service it started, once per download.
		controller.pause().stop().destroy();
		assertEquals(DownloadService.class.getName(), shadowOf(main).getNextStoppedService().getComponent().getClassName());
		assertEquals(DownloadService.class.getName(), shadowOf(main).getNextStoppedService().getComponent().getClassName());
		// Exactly two stops were recorded, one for each of the two downloads added.
		assertNull(shadowOf(main).getNextStoppedService());
	}
}
