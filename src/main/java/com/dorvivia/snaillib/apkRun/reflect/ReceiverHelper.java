package com.dorvivia.snaillib.apkRun.reflect;

import android.content.BroadcastReceiver;

/**
 * A BroadcastReceiver seen through reflection: the host's RuntimeReceiver, or a plug-in's
 * receiver that it makes.
 */
public class ReceiverHelper extends Reflector {
	public ReceiverHelper(BroadcastReceiver receiver) {
		super(receiver, BroadcastReceiver.class);
	}

	public ReceiverHelper(ClassLoader loader) {
		super(loader, BroadcastReceiver.class);
	}

	public BroadcastReceiver getInstance() {
		return (BroadcastReceiver) target;
	}
}
