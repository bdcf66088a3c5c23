/*
 * init makes the application from applicationInfo.className through the plug-in's class loader, or
 * the host's loader when that is null, attaches it to an ActivityWindowHolder over the host's base
 * context, then calls onCreate. With no class name a plain Application is used. get returns null
 * until init has run.
 */
package com.dorvivia.snaillib.apkRun.runtime;

import android.app.Application;
import android.content.Context;

import com.dorvivia.snaillib.apkRun.runtime.wrapper.ActivityContextHolder;
import com.dorvivia.snaillib.apkRun.runtime.wrapper.ActivityWindowHolder;

import java.lang.reflect.Method;

/**
 * A plug-in's Application: the class its manifest names (else Application), attached to the
 * plug-in's context over the host application and created.
 */
final class AppHolder {
	private final PluginRuntime runtime;
	private final Application hostApp;
	private Application application;

	AppHolder(PluginRuntime runtime, Application hostApp) {
		this.runtime = runtime;
		this.hostApp = hostApp;
	}

	void init() {
		String className = runtime.getPackageInfo().applicationInfo.className;
		ClassLoader loader = PluginRuntime.getClassLoader() != null ? PluginRuntime.getClassLoader() : hostApp.getClassLoader();
		try {
			application = className == null ? new Application()
					: (Application) Class.forName(className, true, loader).getDeclaredConstructor().newInstance();
			Context context = new ActivityWindowHolder(hostApp.getBaseContext(), application, runtime, new ActivityContextHolder());
			// Application.attach is not public, so it is made accessible; it runs before onCreate
			// so the application has its base context.
			Method attach = Application.class.getDeclaredMethod("attach", Context.class);
			attach.setAccessible(true);
			attach.invoke(application, context);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(className, e);
		}
		// onCreate sits outside the try, so its exceptions reach the caller unwrapped.
		application.onCreate();
	}

	Application get() {
		return application;
	}
}
