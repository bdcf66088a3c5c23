package pushscreen.guomob.android;

import android.view.View;

class SecondButtonClickListener implements View.OnClickListener{
	final GMAdActivity activity; 

	SecondButtonClickListener(GMAdActivity activity) {
    	this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Moves the embedded page one step forward in its history.
		activity.webView.content.goForward();
	}
}
