/*
 * Forward-button handler that moves the push screen's web content one page forward in its history.
 */
package pushscreen.guomob.android;

import android.view.View;

class GoForwardClickListener implements View.OnClickListener{
	final GMAdActivity activity; 

	GoForwardClickListener(GMAdActivity activity) {
    	this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.webView.content.goForward();
	}
}
