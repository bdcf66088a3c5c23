package com.dorvivia.snaillib.apkRun.runtime;

import android.content.Context;

/**
 * The parent of a plug-in's class loader: the host's loader, which also lends the host's own
 * classes only when shareHostClasses is set.
 */
final class HostClassLoader extends ClassLoader {
	private final String hostPrefix;
	private final boolean shareHostClasses;

	HostClassLoader(Context context, boolean shareHostClasses) {
		super(context.getClassLoader());
		this.hostPrefix = context.getPackageName() + ".";
		this.shareHostClasses = shareHostClasses;
	}

	@Override
	protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
		if (!shareHostClasses && name.startsWith(hostPrefix)) {
			throw new ClassNotFoundException(name);
		}
		return super.loadClass(name, resolve);
	}
}
