/*
 * Drives the APK download path against the local ad server, whose download is the same plug-in APK
 * that is read into APK. The first test runs from tapping the download ad through the install
 * intent and the database row, to pausing from the notification's dialog. The other tests set up
 * storage, or a half-written file with its row, directly. They check the fallback folder,
 * resuming, and a server that ignores ranges. The expected file is app104.apk in DownloadAdVendor
 * on external storage.
 */
package pushscreen.guomob.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import java.io.File;
import com.sun.net.httpserver.HttpServer;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCloseGuard;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
	/**
	 * Read once for the whole class; read wraps any failure in an IllegalStateException.
	 */
	static final byte[] APK = read("target/android/plugin.apk");
	final File file = new File(Environment.getExternalStorageDirectory() + "/DownloadAdVendor/app104.apk");
	AdSession s;

	@After
	public void stop() {
		s.server.stop();
	}

	static byte[] read(String path) {
		try {
			return Files.readAllBytes(Paths.get(path));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	@Test
	public void aDownloadAdsClickDownloadsTheApkKeepsItsRecordAndInstallsIt() throws Exception {
		s = new AdSession().loaded();
		// Each pass lets the schedule advance to the next ad, until the one with code 104 shows.
		while (!s.nextShow().code.equals("104")) {
			// the download ad has the lowest priority, so it shows last
		}
		s.tapShownAd();
		Intent[] install = new Intent[1];
		// Uses peek rather than getNext, so the install intent stays queued; the array lets the
		// lambda hand back what it found.
		device.Device.pump(() -> (install[0] = shadowOf(s.app.getApplication()).peekNextStartedActivity()) != null);
		assertArrayEquals(APK, Files.readAllBytes(file.toPath()));
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		assertTrue(s.received("download {code=demo"));
		assertTrue(s.server.reports().stream().anyMatch(r -> r.contains("downtype=3")));

		// The finished row holds the folder with a trailing slash, downStatus 4, and a startPos
		// equal to fileSize.
		DownloadInfo row = new DownloadDao(s.app).getDownloadInfo("app104.apk");
		assertEquals(104, row.pid);
		assertEquals(file.getParent() + "/", row.apkPath);
		assertEquals(4, row.downStatus);
		assertEquals(APK.length, row.fileSize);
		assertEquals(APK.length, row.startPos);
		assertEquals("http://ads.stub/download/app104.apk", row.url);

		// tapping the download's notification opens the dialog that pauses it
		DownloadTask task = DownloadManager.getInstance().tasks.get(0);
		// Posts a progress notification with id 104, the ad's pid; its content intent opens
		// GMAdActivity.
		task.updateNotification(50);
		NotificationManager nm = (NotificationManager) s.app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getNotification(104);
		Intent tapped = shadowOf(n.contentIntent).getSavedIntent();
		GMAdActivity dialogPage = Robolectric.buildActivity(GMAdActivity.class, tapped).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The negative button pauses the download. The task's status becomes 4 while the stored
		// downStatus becomes 2, the notification is cancelled, and the dialog's page finishes.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(4, task.status);
		assertEquals(2, new DownloadDao(s.app).getDownloadInfo("app104.apk").downStatus);
		assertNull(shadowOf(nm).getNotification(104));
		assertTrue(dialogPage.isFinishing());
	}

	@Test
	public void aFullExternalStorageFallsBackToTheDownloadsFolder() throws Exception {
		s = new AdSession();
		String external = Environment.getExternalStorageDirectory() + "/DownloadAdVendor/";
		File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		downloads.mkdirs();
		// External storage reports no free blocks while the DownloadAdVendor path in Downloads
		// reports room, so pickDownloadDir must pick the latter for a file of APK's size.
		org.robolectric.shadows.ShadowStatFs.registerStats(external, 100, 0, 0);
		org.robolectric.shadows.ShadowStatFs.registerStats(downloads + "/DownloadAdVendor/", 100000, 50000, 50000);
		assertEquals(downloads + "/DownloadAdVendor/", new DownloadTask().pickDownloadDir(s.app, "app104.apk", APK.length));
	}

	/** A row and half of its file, as a download stopped midway leaves them. */
	void stopHalfway(String url) throws Exception {
		// resumeAll finds half the APK on disk and a row with downStatus 1 and startPos at that
		// half, and continues from there.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(Arrays.copyOf(APK, APK.length / 2));
		}
		DownloadInfo row = new DownloadInfo();
		row.pid = 104;
		row.apkName = "app104.apk";
		row.apkPath = file.getParent() + "/";
		row.downStatus = 1;
		row.startPos = APK.length / 2;
		row.fileSize = APK.length;
		row.url = url;
		row.notifyName = "Demo app";
		new DownloadDao(s.app).insertDownloadInfo(row);
	}

	@Test
	public void anUnfinishedDownloadResumesFromWhereItStopped() throws Exception {
		s = new AdSession();
		stopHalfway("http://ads.stub/download/app104.apk");
		DownloadManager.getInstance().resumeAll(s.app);
		// Resuming appends the rest, ending with the whole APK and exactly one task. The row
		// remains, and CloseGuard reports no unclosed Cursor.
		device.Device.pump(() -> file.length() == APK.length);
		assertArrayEquals(APK, Files.readAllBytes(file.toPath()));
		assertEquals(1, DownloadManager.getInstance().tasks.size());
		assertNotNull(new DownloadDao(s.app).getDownloadInfo("app104.apk"));
		assertFalse(ShadowCloseGuard.getErrors().toString().contains("Cursor"));
	}

	@Test
	public void aResumeFromAServerThatIgnoresTheRangeKeepsTheFileWhole() throws Exception {
		s = new AdSession();
		AtomicInteger asked = new AtomicInteger();
		HttpServer whole = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// Answers every request with 200 and the whole file, whatever Range was asked for, and
		// counts the requests.
		whole.createContext("/", ex -> {
			asked.incrementAndGet();
			ex.sendResponseHeaders(200, APK.length);
			ex.getResponseBody().write(APK);
			ex.close();
		});
		whole.start();
		try {
			stopHalfway("http://localhost:" + whole.getAddress().getPort() + "/app104.apk");
			DownloadManager.getInstance().resumeAll(s.app);
			// Waits for the install intent, which follows a finished download.
			device.Device.pump(() -> shadowOf(s.app.getApplication()).peekNextStartedActivity() != null);
			assertArrayEquals(APK, Files.readAllBytes(file.toPath()));
			// a corrupt file would fail the install check and be fetched a second time
			assertEquals(1, asked.get());
		} finally {
			whole.stop(0);
		}
	}
}
