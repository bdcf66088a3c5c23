package com.dorvivia.snaillib.apkRun.runtime.core;

import android.content.ContentProvider;
import android.content.Context;
import android.content.pm.ProviderInfo;


/**
 * Makes a plug-in's content providers from its class loader and attaches each to its
 * application, as the framework does at start.
 */
public class ProviderInstaller {
	private final ClassLoader loader;

	public ProviderInstaller(ClassLoader loader) {
		this.loader = loader;
	}

	public void install(Context context, ProviderInfo[] infos) {
		if (context == null || infos == null) {
			return;
		}
		for (ProviderInfo info : infos) {
			try {
				ContentProvider provider = (ContentProvider) Class.forName(info.name, true, loader)
						.getDeclaredConstructor().newInstance();
				provider.attachInfo(context, info);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(info.name, e);
			}
		}
	}
}
