package pushscreen.guomob.android;

import android.view.View;

class FirstButtonClickListener implements View.OnClickListener {
	final GMAdActivity activity; 

	FirstButtonClickListener(GMAdActivity activity) {
    	this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Moves the embedded page one step back in its history.
		activity.webView.content.goBack();
	}
	
}
