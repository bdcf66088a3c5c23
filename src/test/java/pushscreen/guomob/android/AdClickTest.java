/*
 * Checks what follows a tap on the first shown ad. The tap starts GMAdActivity with the ad, as
 * JSON, in the WebUrl extra, and each test builds that activity from the captured intent. The
 * tests cover the page's header buttons, the delayed click report and the rules for opening
 * addresses, all against the local ad server, which is stopped after each test.
 */
package pushscreen.guomob.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import java.time.Duration;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class AdClickTest {
	AdSession s;
	Intent opened;
	ActivityController<GMAdActivity> page;

	@Before
	public void clickTheFirstAd() throws Exception {
		s = new AdSession().loaded();
		s.nextShow();
		s.tapShownAd();
		// The tap starts the activity through the application; the intent is captured here so that
		// tests can rebuild the page from it.
		opened = shadowOf(s.app.getApplication()).getNextStartedActivity();
		page = Robolectric.buildActivity(GMAdActivity.class, opened).setup();
	}

	@After
	public void stop() {
		s.server.stop();
	}

	@Test
	public void aPageAdOpensItsPageWithWorkingButtonsAndReportsTheClick() throws Exception {
		JSONObject ad = new JSONObject(opened.getStringExtra("WebUrl"));
		assertEquals("101", ad.getString("AdTID"));
		WebView web = page.get().webView.content.webView;
		ShadowWebView shadow = shadowOf(web);
		assertEquals("http://ads.stub/page/101.html", shadow.getLastLoadedUrl());

		// Two history entries give back and then forward somewhere to go, so the three buttons
		// each count one call.
		shadow.pushEntryToHistory("http://ads.stub/page/101.html");
		shadow.pushEntryToHistory("http://ads.stub/page/102.html");
		for (int id = 1; id <= 3; id++) {
			page.get().webView.header.findViewById(id).performClick();
		}
		assertEquals(1, shadow.getGoBackInvocations());
		assertEquals(1, shadow.getGoForwardInvocations());
		assertEquals(1, shadow.getReloadInvocations());
		// Button 4 hands the page's address to an outside ACTION_VIEW activity, and button 5
		// finishes the page.
		page.get().webView.header.findViewById(4).performClick();
		Intent browser = shadowOf(page.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://ads.stub/page/101.html", browser.getDataString());

		// The click report is sent only after the ad's PostTime seconds, and its so field must
		// match the server's token for its time t.
		s.idleFor(Duration.ofSeconds(ad.getInt("PostTime")));
		assertTrue(s.received("click {code=demo"));
		assertTrue(s.server.reports().stream().anyMatch(r -> r.startsWith("click") && r.contains("cid=101") && r.endsWith("token ok")));

		page.get().webView.header.findViewById(5).performClick();
		assertTrue(page.get().isFinishing());
	}

	@Test
	public void anAddressWithoutASchemeOpensOverHttpAndASecureOneStaysSecure() throws Exception {
		String ad = new JSONObject(opened.getStringExtra("WebUrl")).put("Url", "ads.stub/page/101.html").toString();
		// An ad Url without a scheme is loaded with http prepended.
		GMAdActivity plain = Robolectric.buildActivity(GMAdActivity.class, new Intent(opened).putExtra("WebUrl", ad)).setup().get();
		assertEquals("http://ads.stub/page/101.html", shadowOf(plain.webView.content.webView).getLastLoadedUrl());

		// the click's way to the browser, taken when the page's button assets are missing
		ReflectionHelpers.callInstanceMethod(s.view, "openUrl", ClassParameter.from(String.class, "https://ads.stub/page/101.html"));
		assertEquals("https://ads.stub/page/101.html", shadowOf(s.app.getApplication()).getNextStartedActivity().getDataString());
	}

	@Test
	public void closingThePageBeforePostTimeReportsNoClick() throws Exception {
		page.get().webView.header.findViewById(5).performClick();
		assertTrue(GMAdActivity.exitRequested);
		// Closing sets the static exitRequested flag. After idling 5 seconds, plus a short real
		// sleep for any report still in flight, no click report may have arrived.
		s.idleFor(Duration.ofSeconds(5));
		Thread.sleep(500);
		assertFalse(s.server.reports().stream().anyMatch(r -> r.startsWith("click")));
	}
}
