/*
 * Reload-button handler that reloads the current page of the push screen's web content.
 */
package pushscreen.guomob.android;

import android.view.View;

class ReloadClickListener implements View.OnClickListener{
	final GMAdActivity activity; 

	ReloadClickListener(GMAdActivity activity) {
    	this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.webView.content.reload();
	}
}
