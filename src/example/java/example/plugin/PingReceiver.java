/*
 * Appends the action of each broadcast it receives to MainActivity.log, the record the host prints
 * at the end.
 */
package example.plugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** The example plug-in's receiver: notes each broadcast. */
public class PingReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		MainActivity.log.append("PingReceiver got ").append(intent.getAction()).append('\n');
	}
}
