/*
 * Wraps one host Activity, the local ad server, and a GMSuspendedAd that reports back to this
 * object, recording each listener call in heard. Tests create a session, call start or loaded,
 * then advance the main looper with nextShow or idleFor. Background work is awaited with
 * Device.pump.
 */
package pushscreen.guomob.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManagerImpl;

import adserver.AdServer;
import device.Device;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

/** Test helper: an app's Activity running GMSuspendedAd against the stand-in ad server. */
class AdSession implements OnInScreenAdListener {
	final List<String> heard = new ArrayList<String>();
	final AdServer server;
	final Activity app;
	GMSuspendedAd ad;
	PushAdView view;

	AdSession() throws Exception {
		// Clearing both static singletons keeps an earlier test's downloads and schedule out of
		// this one.
		ReflectionHelpers.setStaticField(DownloadManager.class, "instance", null);
		ReflectionHelpers.setStaticField(ScheduleTimer.class, "instance", null);
		server = AdServer.start();
		// Points the JVM's HTTP proxy at the local server, so the SDK's requests reach it.
		server.use();
		app = Robolectric.buildActivity(Activity.class).setup().get();
		Device.setUp(app);
	}

	AdSession start(String code) {
		ad = new GMSuspendedAd(app, code, this);
		// The controller is read from GMSuspendedAd's private pushAdView field.
		view = ReflectionHelpers.getField(ad, "pushAdView");
		return this;
	}

	/** Starts with "demo", finishes the page ad's page as a renderer would, and waits for onLoadAdOk. */
	AdSession loaded() throws Exception {
		start("demo");
		// Robolectric renders no pages, so once page ad 103 reaches status 1, its onPageFinished
		// is called by hand. Only then does loading go on to onLoadAdOk.
		Device.pump(() -> item("103") != null && item("103").status == 1);
		android.webkit.WebView page = item("103").webView;
		shadowOf(page).getWebViewClient().onPageFinished(page, item("103").url);
		Device.pump(() -> heard.contains("onLoadAdOk"));
		return this;
	}

	AdView item(String code) {
		// adList stays null until a reply is accepted, as for an app with no ads; a code that
		// isn't listed also gives null.
		if (view.adList != null) {
			for (AdView item : view.adList) {
				if (item.code.equals(code)) {
					return item;
				}
			}
		}
		return null;
	}

	AdView shown() {
		return view.adList.get(view.showIndex);
	}

	/** Lets the schedule run, a second at a time, until the next ad shows. */
	AdView nextShow() {
		int before = view.showIndex;
		// Idles one second at a time, at most 200 times, until showIndex changes. If it never
		// changes, the ad already shown is returned.
		for (int i = 0; i < 200 && view.showIndex == before; i++) {
			idleFor(Duration.ofSeconds(1));
		}
		return shown();
	}

	void idleFor(Duration d) {
		shadowOf(Looper.getMainLooper()).idleFor(d);
	}

	List<View> windows() {
		WindowManagerImpl wm = (WindowManagerImpl) app.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
	}

	/** Taps the shown ad as a user would. */
	void tapShownAd() {
		long t = SystemClock.uptimeMillis();
		// Sends a single ACTION_UP at (5, 5), with no ACTION_DOWN before it, to the ad's touch
		// view.
		shown().getTouchView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
	}

	boolean received(String prefix) throws InterruptedException {
		// Waits for a report starting with prefix, such as show {code=demo. A report is the path
		// after /report/, followed by the form fields.
		return Device.pump(() -> server.reports().stream().anyMatch(r -> r.startsWith(prefix)));
	}

	public void onLoadAdOk() { heard.add("onLoadAdOk"); }
	public void onLoadAdError(String message) { heard.add("onLoadAdError"); }
	public void onNetWorkError() { heard.add("onNetWorkError"); }
	public void onClose() { heard.add("onClose"); }
}
