/*
 * Dialog button handler that sets the activity's result to RESULT_OK before finishing it, so the
 * caller sees a normal return.
 */
package pushscreen.guomob.android;

import android.app.Activity;
import android.content.DialogInterface;

class ExitDialogClickListener implements DialogInterface.OnClickListener {
	final GMAdActivity activity; 

	ExitDialogClickListener(GMAdActivity activity) {
    	this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

		activity.setResult(Activity.RESULT_OK);
		activity.finish();
	}
}
