package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerImpl;
import android.content.Context;

import adserver.AdServer;
import device.Device;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import pushscreen.guomob.android.GMAdActivity;
import pushscreen.guomob.android.GMSuspendedAd;
import pushscreen.guomob.android.OnInScreenAdListener;

/**
 * An app's part: it creates the SDK's floating ad with its app code and a listener, lets the
 * main looper run until an ad shows, clicks it, and prints what came back. The ad server is the
 * stand-in from stubs/, reached through the JVM's HTTP proxy setting.
 */
@RunWith(RobolectricTestRunner.class)
public class AdExample {
	static final StringBuilder heard = new StringBuilder();

	@Test
	public void run() throws Exception {
		AdServer server = AdServer.start();
		server.use();
		Activity app = Robolectric.buildActivity(Activity.class).setup().get();
		Device.setUp(app);

		new GMSuspendedAd(app, "demo", new OnInScreenAdListener() {
			public void onLoadAdOk() { say("onLoadAdOk"); }
			public void onLoadAdError(String message) { say("onLoadAdError " + message); }
			public void onNetWorkError() { say("onNetWorkError"); }
			public void onClose() { say("onClose"); }
		});
		Device.pump(() -> heard.length() > 0);
		// the first ad shows at the server's next scheduled minute
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
		View ad = findShownAd(app);
		say("ad shown: " + (ad != null));
		if (ad != null) {
			long t = SystemClock.uptimeMillis();
			ad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
			Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			say("click opened: " + page.getComponent().getShortClassName());
			Robolectric.buildActivity(GMAdActivity.class, page).setup();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			Device.pump(() -> server.reports().stream().anyMatch(r -> r.startsWith("click")));
			// the next ad shows at the following scheduled minute
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
			Device.pump(() -> server.reports().stream().filter(r -> r.startsWith("show")).count() > 1);
		}
		System.out.println("listener heard:\n" + heard);
		System.out.println("stand-in received:");
		server.reports().forEach(r -> System.out.println("  " + r));
		server.stop();
	}

	static void say(String s) {
		heard.append("  ").append(s).append('\n');
	}

	/** The touch view of the ad that the floating window shows now. */
	static View findShownAd(Activity app) {
		WindowManagerImpl wm = (WindowManagerImpl) app.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		for (View window : ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(wm)).getViews()) {
			ViewGroup group = (ViewGroup) window;
			for (int i = 0; i < group.getChildCount(); i++) {
				View child = group.getChildAt(i);
				if (child.getClass() == View.class && child.getVisibility() == View.VISIBLE) {
					return child;
				}
			}
		}
		return null;
	}
}
