/*
 * Runnable that invokes checkResults on the owning PushAdView each time it runs.
 */
package pushscreen.guomob.android;

public class CheckResultsRunnable implements Runnable {
	final PushAdView owner;
	CheckResultsRunnable(PushAdView owner){
		this.owner = owner;
	}
	public void run() {
		owner.checkResults();
	}

}
