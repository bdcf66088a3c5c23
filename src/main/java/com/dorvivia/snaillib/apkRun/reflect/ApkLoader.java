package com.dorvivia.snaillib.apkRun.reflect;

import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.os.IBinder;

import com.dorvivia.snaillib.apkRun.runtime.PluginRuntime;
import com.dorvivia.snaillib.apkRun.runtime.hook.ActivityHook;
import com.dorvivia.snaillib.apkRun.runtime.wrapper.ActivityWindowHolder;

/**
 * A Service seen through reflection: the host's RuntimeService, or a plug-in's service that it
 * makes and attaches as the framework would.
 */
public class ApkLoader extends Reflector {
	public ApkLoader(Service service) {
		super(service, Service.class);
	}

	public ApkLoader(ClassLoader loader) {
		super(loader, Service.class);
	}

	public void setPluginName(String className) {
		setClassName(className);
	}

	public void load() {
		newInstance();
	}

	public Service getService() {
		return (Service) target;
	}

	/** Service.attach, which the framework calls before onCreate. */
	public void attach(Context context, Object thread, String className, IBinder token,
			Application application, ActivityHook activityManager) {
		Class<?> threadClass;
		try {
			threadClass = Class.forName("android.app.ActivityThread");
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		invoke("attach", new Class<?>[] {Context.class, threadClass, String.class, IBinder.class,
				Application.class, Object.class},
				context, thread, className, token, application, activityManager.asProxy());
	}

	/** The plug-in's service answers to its own class name. */
	public void inject(PluginRuntime runtime, ApkLoader host, ActivityWindowHolder context) {
		setField("mClassName", className);
	}
}
