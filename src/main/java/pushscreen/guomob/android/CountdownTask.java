/*
 * When the network is ready, shows the next ad; otherwise it increments notNetCount and posts a
 * retry after 120000 ms. It then posts the next show after ScheduleTimer's remaining seconds,
 * converted to milliseconds, if that time is positive.
 */
package pushscreen.guomob.android;

public class CountdownTask implements Runnable {
	final PushAdView owner;
	CountdownTask(PushAdView owner){
		this.owner = owner;
	}
	public void run() {
		// 显示广告
		if (owner.isNetworkReady(owner.context)) {
			owner.showNextAd();
		} else {
			owner.notNetCount++;
			owner.postNotNetShowAd(120000L);
		}
		long sec = ScheduleTimer.getRemainingSeconds() * 1000;
		if(sec > 0){
			owner.postShowAd(sec);
		}
	}
}
