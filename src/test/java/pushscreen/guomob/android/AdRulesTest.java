/*
 * Checks two rules through private or static entry points: how PushAdView's applyFilter accepts or
 * rejects a pipe-separated server reply, and how ScheduleTimer counts down to the day's H:m slots.
 */
package pushscreen.guomob.android;

import static org.junit.Assert.*;

import android.os.Handler;
import android.os.Looper;
import java.text.SimpleDateFormat;
import java.util.Date;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class AdRulesTest {
	/**
	 * A reply is this config followed by comma-separated items. The item's sixth field, here 7,
	 * becomes the ad's code.
	 */
	static final String CONFIG = "http://c|http://s|1|200_100|0|1|0|x|0|http://d";
	static final String ITEM = "name|http://p|1|1|2|7|http://i.png|15|2|3|1|0|1_5|1_5";

	boolean filter(PushAdView view, String reply) {
		return ReflectionHelpers.callInstanceMethod(view, "applyFilter", ClassParameter.from(String.class, reply));
	}

	@Test
	public void aReplyNeedsAFullConfigAndWellFormedItems() {
		device.Device.setUp(RuntimeEnvironment.getApplication());
		PushAdView view = new PushAdView(RuntimeEnvironment.getApplication(), new Handler(Looper.getMainLooper()), "demo");
		// Rejected in turn: a config with no items, a config with too few fields, and an item
		// whose third field is 3. None of them adds anything to adList.
		assertFalse(filter(view, CONFIG));
		assertFalse(filter(view, "a|b|c," + ITEM));
		assertFalse(filter(view, CONFIG + "," + ITEM.replace("|1|1|2|", "|3|1|2|")));
		assertTrue(view.adList.isEmpty());
		// An item missing its last field is rejected as well.
		assertFalse(filter(view, CONFIG + "," + ITEM.substring(0, ITEM.lastIndexOf('|'))));

		// Two good items give two ads, in order. The config's 200_100 field sets adWidth to 200
		// scaled by screen density, and other config fields turn logging on and set the click
		// report address.
		assertTrue(filter(view, CONFIG + "," + ITEM + "," + ITEM.replace("|7|", "|8|")));
		assertEquals(2, view.adList.size());
		assertEquals("8", view.adList.get(1).getCode());
		float density = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density;
		assertEquals((int) (200 * density), view.adWidth);
		assertTrue(ParamBuilder.logEnabled);
		assertEquals("http://c", ParamBuilder.clickReportUrl);
	}

	@Test
	public void theScheduleCountsDownToEachComingSlotInTurn() {
		// Slots are formatted H:m without padding, as the server's schedule is: one an hour past,
		// then two at 2 and 4 minutes ahead.
		long now = System.currentTimeMillis();
		SimpleDateFormat hm = new SimpleDateFormat("H:m");
		String past = hm.format(new Date(now - 3600_000L));
		String soon = hm.format(new Date(now + 120_000L));
		String later = hm.format(new Date(now + 240_000L));
		ScheduleTimer.getInstance();
		ScheduleTimer.setSchedule(past + "_" + soon + "_" + later, 0);
		// Each call counts to the next slot still ahead and then moves past it. That gives about
		// 120 seconds, then about 240, then 0 once none is left.
		int first = ScheduleTimer.getRemainingSeconds();
		assertTrue(first > 0 && first <= 120);
		assertEquals(first + 120, ScheduleTimer.getRemainingSeconds(), 1);
		assertEquals(0, ScheduleTimer.getRemainingSeconds());
		// the next day's reply brings a new schedule, counted from its first slot
		ScheduleTimer.setSchedule(soon + "_" + later, 0);
		assertEquals(first, ScheduleTimer.getRemainingSeconds(), 1);
		// a day whose only slot has passed has nothing left to count down
		ScheduleTimer.setSchedule("0:0", 0);
		assertEquals(0, ScheduleTimer.getRemainingSeconds());
	}
}
