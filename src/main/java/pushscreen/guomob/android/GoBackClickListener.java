/*
 * Back-button handler that steps the push screen's web content one page back in its history.
 */
package pushscreen.guomob.android;

import android.view.View;

class GoBackClickListener implements View.OnClickListener {
	final GMAdActivity activity; 

	GoBackClickListener(GMAdActivity activity) {
    	this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.webView.content.goBack();
	}
	
}
