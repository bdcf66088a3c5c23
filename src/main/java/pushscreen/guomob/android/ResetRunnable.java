/*
 * Runnable that calls reset on the owning PushAdView when run.
 */
package pushscreen.guomob.android;

public class ResetRunnable implements Runnable {
	final PushAdView owner;
	ResetRunnable(PushAdView owner){
		this.owner = owner;
	}
	public void run() {
		owner.reset();
	}

}
