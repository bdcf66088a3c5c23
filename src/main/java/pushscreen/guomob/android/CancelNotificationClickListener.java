/*
 * Dialog button handler that, when the activity has a notification id of 0 or more, pauses the
 * matching download and removes its notification, then finishes the activity in every case.
 */
package pushscreen.guomob.android;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;

class CancelNotificationClickListener implements DialogInterface.OnClickListener {
	final GMAdActivity activity; 

    CancelNotificationClickListener(GMAdActivity activity) {
    	this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

		// A negative id means no download notification is attached, so the only action is closing
		// the activity.
		if(activity.notificationId>=0){
			activity.manager.pauseTask(activity.notificationId);
			NotificationManager notificationManager = (NotificationManager) activity.getSystemService(
					Context.NOTIFICATION_SERVICE);
			notificationManager.cancel(activity.notificationId);
		}
		activity.finish();
	}
}
