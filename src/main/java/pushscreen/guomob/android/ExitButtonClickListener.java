/*
 * Close-button handler that dismisses the push screen's web content, then finishes the activity.
 */
package pushscreen.guomob.android;

import android.view.View;

class ExitButtonClickListener implements View.OnClickListener {
	final GMAdActivity activity; 

	ExitButtonClickListener(GMAdActivity activity) {
    	this.activity = activity;
	}

	@Override
	public void onClick(View v) {

		activity.webView.content.dismiss();
		activity.finish();
	}
}
