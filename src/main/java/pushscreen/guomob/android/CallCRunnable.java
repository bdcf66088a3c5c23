package pushscreen.guomob.android;

/**
 * Runnable wrapper that calls checkResults on the owning controller.
 */
public class CallCRunnable implements Runnable {
	final PushAdView owner;
	CallCRunnable(PushAdView owner){
		this.owner = owner;
	}
	public void run() {
		owner.checkResults();
	}

}
