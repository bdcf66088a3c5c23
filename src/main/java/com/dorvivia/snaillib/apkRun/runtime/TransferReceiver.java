package com.dorvivia.snaillib.apkRun.runtime;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dorvivia.snail.util.AppUtils;
import com.dorvivia.snaillib.apkRun.utils.ComponentType;

public class TransferReceiver extends BroadcastReceiver {
    private Intent pendingIntent = null;
    private PluginRuntime runtime;

    public TransferReceiver(PluginRuntime runtime) {
        this.runtime = runtime;
    }

    public final void bindReceiver(String receiverName) {
        String packageName = this.runtime.getPackageInfo().packageName;
        Intent intent = new Intent();
        intent.setClassName(packageName, receiverName);
        this.pendingIntent = this.runtime.resolveIntent(intent, ComponentType.RECEIVER);
        if (this.pendingIntent != null) {
            this.runtime.startComponent(this.pendingIntent.getStringExtra(AppUtils.getString("", "")), this.pendingIntent, null);
        }
    }

    // Forwards the received broadcast to the plugin receiver wrapped in the pending intent.
    @Override
    public void onReceive(Context context, Intent intent) {
        if (this.pendingIntent != null) {
            this.pendingIntent.putExtra(AppUtils.getString("", ""), intent);
            context.sendBroadcast(this.pendingIntent);
        }
    }
}
