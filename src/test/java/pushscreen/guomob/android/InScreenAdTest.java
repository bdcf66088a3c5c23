/*
 * Covers GMSuspendedAd's load and show cycle through AdSession. That covers loading, showing ads
 * in turn in a floating window, the show report, closing, a page load timeout, reuse of a saved
 * app code, and the three failure callbacks.
 */
package pushscreen.guomob.android;

import static org.junit.Assert.*;

import android.view.View;
import java.time.Duration;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InScreenAdTest {
	AdSession s;

	@After
	public void stop() {
		s.server.stop();
	}

	@Test
	public void loadsShowsInTurnReportsAndCloses() throws Exception {
		s = new AdSession().loaded();
		assertEquals("[onLoadAdOk]", s.heard.toString());
		for (AdView item : s.view.adList) {
			// After onLoadAdOk, every item is at status 2.
			assertEquals(item.code, 2, item.getStatus());
		}

		assertEquals("101", s.nextShow().code);
		// The shown ad's view sits inside a view added to the window manager, the floating window.
		View floating = (View) s.shown().getCurrentView().getParent();
		assertTrue(s.windows().contains(floating));
		// The show report is sent in the background; it must carry the ad's cid and pass the
		// server's token check.
		s.idleFor(Duration.ofSeconds(2));
		assertTrue(s.received("show {code=demo"));
		assertTrue(s.server.reports().get(0).contains("cid=101"));
		assertTrue(s.server.reports().get(0).endsWith("token ok"));

		assertEquals("102", s.nextShow().code);
		// Showing the next ad hides the view of the one before it.
		assertEquals(View.GONE, s.item("101").getCurrentView().getVisibility());

		// Closing calls onClose and removes the floating window.
		s.view.closeButton.performClick();
		s.idleFor(Duration.ofMillis(10));
		assertEquals("[onLoadAdOk, onClose]", s.heard.toString());
		assertFalse(s.windows().contains(floating));
	}

	@Test
	public void aPageThatDoesNotFinishInTimeFails() throws Exception {
		s = new AdSession();
		// a host app of today's target SDK, where a WebView answers only its own thread
		s.app.getApplicationInfo().targetSdkVersion = 35;
		AdView page = new AdView();
		page.init(s.app, "demo", 2, "103", "http://ads.stub/page/103.html", 1, 2, null, 300, 250, 1,
				15, 2, 1, "Page ad", "http://ads.stub/page/103.html", true, true, 0, false);
		// With a loadTimeout of 100 and no onPageFinished call, the ad reaches status 3.
		page.loadTimeout = 100;
		page.startLoading();
		device.Device.pump(() -> page.getStatus() == 3);
		assertEquals(3, page.getStatus());
	}

	@Test
	public void aStartWithoutCodeUsesTheSavedOne() throws Exception {
		s = new AdSession().start("demo");
		// A null code keeps the static appCode saved by the first start.
		s.start(null);
		assertEquals("demo", PushAdView.appCode);
	}

	@Test
	public void noNetworkIsReported() throws Exception {
		s = new AdSession();
		device.Device.setNetwork(s.app, false);
		s.start("demo");
		device.Device.pump(() -> !s.heard.isEmpty());
		assertEquals("[onNetWorkError]", s.heard.toString());
	}

	@Test
	public void aStoppedServerIsALoadError() throws Exception {
		s = new AdSession();
		s.server.stop();
		s.start("demo");
		device.Device.pump(() -> !s.heard.isEmpty());
		assertEquals("[onLoadAdError]", s.heard.toString());
	}

	@Test
	public void anAppWithoutAdsIsALoadError() throws Exception {
		s = new AdSession().start("nobody");
		device.Device.pump(() -> !s.heard.isEmpty());
		assertEquals("[onLoadAdError]", s.heard.toString());
		// The server replies with no ads for an unknown code, so adList is never set.
		assertNull(s.view.adList);
	}
}
