package pushscreen.guomob.android;

/**
 * Runnable wrapper that calls requestAd on the owning controller.
 */
public class CallHRunnable implements Runnable {
	final PushAdView owner;
	CallHRunnable(PushAdView owner){
		this.owner = owner;
	}
	public void run() {
		owner.requestAd();
	}

}
