/*
 * Appends a line to the shared MainActivity.log on each start and returns START_NOT_STICKY, so the
 * system does not recreate it once killed.
 */
package example.plugin;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** The example plug-in's service: notes each start. */
public class EchoService extends Service {
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		MainActivity.log.append("EchoService started\n");
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
