/*
 * Runnable that calls requestAd on the owning PushAdView when run.
 */
package pushscreen.guomob.android;

public class RequestAdRunnable implements Runnable {
	final PushAdView owner;
	RequestAdRunnable(PushAdView owner){
		this.owner = owner;
	}
	public void run() {
		owner.requestAd();
	}

}
