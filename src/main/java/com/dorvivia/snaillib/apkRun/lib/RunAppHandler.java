package com.dorvivia.snaillib.apkRun.lib;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Takes AppTimeoutTask's message (what 1, a RunAppNotifyStatus) on the main thread: the launch
 * failed, so it is reported and the activity finishes.
 */
final class RunAppHandler extends Handler {
	private final RunAppActivity activity;

	RunAppHandler(RunAppActivity activity) {
		super(Looper.getMainLooper());
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 1) {
			activity.onNotifyStatus((RunAppNotifyStatus) msg.obj);
			activity.finish();
		}
	}
}
