package pushscreen.guomob.android;

/**
 * Runnable wrapper that calls checkResults on the owning controller.
 */
public class CallCRunnable implements Runnable {
	final PushScreenController owner;
	CallCRunnable(PushScreenController owner){
		this.owner = owner;
	}
	public void run() {
		owner.checkResults();
	}

}
