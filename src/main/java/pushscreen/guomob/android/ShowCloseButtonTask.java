/*
 * Makes the owner's close button visible and moves it to the front of its parent so it is drawn
 * above its siblings.
 */
package pushscreen.guomob.android;

import android.view.View;

public class ShowCloseButtonTask implements Runnable {
	final PushAdView owner;
	ShowCloseButtonTask(PushAdView owner){
		this.owner = owner;
	}
	public void run() {
		PushAdView.logger.debug("m_btnClose.setVisibility(View.VISIBLE)");
		owner.closeButton.setVisibility(View.VISIBLE);
		owner.closeButton.bringToFront();
	}

	
	
}
