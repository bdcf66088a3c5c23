package com.dorvivia.snaillib.apkRun.runtime.wrapper;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;

import com.dorvivia.snaillib.apkRun.runtime.PluginRuntime;
import com.dorvivia.snaillib.apkRun.utils.ComponentType;

/**
 * The activity manager of a plug-in's activity group: the children it starts are the plug-in's,
 * so each is started through the runtime's proxy.
 */
public class LocalActivityManagerHolder extends LocalActivityManager {
	private final PluginRuntime runtime;

	public LocalActivityManagerHolder(Activity parent, boolean singleMode, PluginRuntime runtime) {
		super(parent, singleMode);
		this.runtime = runtime;
	}

	@Override
	public Window startActivity(String id, Intent intent) {
		Intent proxyIntent = runtime.resolveIntent(intent, ComponentType.ACTIVITY);
		return super.startActivity(id, proxyIntent != null ? proxyIntent : intent);
	}
}
