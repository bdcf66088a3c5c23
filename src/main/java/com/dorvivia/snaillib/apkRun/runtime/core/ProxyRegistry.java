package com.dorvivia.snaillib.apkRun.runtime.core;

import android.content.Context;

import com.dorvivia.snaillib.apkRun.runtime.PluginRuntime;

/**
 * What a plug-in gets by name from its host: an object the host shares, else the host's system
 * service of that name.
 */
public class ProxyRegistry {
	private final PluginRuntime runtime;
	private final Context context;

	public ProxyRegistry(PluginRuntime runtime, Context context) {
		this.runtime = runtime;
		this.context = context;
	}

	public Object getProxy(String name) {
		Object shared = runtime.getObject(name);
		return shared != null ? shared : context.getSystemService(name);
	}
}
