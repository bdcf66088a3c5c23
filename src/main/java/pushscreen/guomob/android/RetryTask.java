/*
 * With the network ready, it decrements notNetCount and shows the next ad; otherwise it posts
 * another retry after 120000 ms.
 */
package pushscreen.guomob.android;

public class RetryTask implements Runnable {
	final PushAdView owner;
	RetryTask(PushAdView owner){
		this.owner = owner;
	}
	public void run() {
		// 再次尝试显示广告
		if (owner.isNetworkReady(owner.context)) {
			owner.notNetCount--;
			owner.showNextAd();
		}
		else {
			owner.postNotNetShowAd(120000L);
		}
	}
}
