package pushscreen.guomob.android;

/**
 * Runnable wrapper that calls reset on the owning controller.
 */
public class CallBRunnable implements Runnable {
	final PushAdView owner;
	CallBRunnable(PushAdView owner){
		this.owner = owner;
	}
	public void run() {
		owner.reset();
	}

}
