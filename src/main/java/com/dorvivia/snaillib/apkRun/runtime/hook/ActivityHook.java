package com.dorvivia.snaillib.apkRun.runtime.hook;

import com.dorvivia.snaillib.apkRun.reflect.ApkLoader;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * The activity manager a plug-in's service is given: every call goes on to the host service's
 * own.
 */
public class ActivityHook implements InvocationHandler {
	private final Object activityManager;

	/** host is the host service whose activity manager this is. */
	public ActivityHook(Object activityManager, ApkLoader host) {
		this.activityManager = activityManager;
	}

	/** The proxy handed to Service.attach; null when the host service has no activity manager. */
	public Object asProxy() {
		if (activityManager == null) {
			return null;
		}
		Class<?>[] interfaces = activityManager.getClass().getInterfaces();
		return Proxy.newProxyInstance(activityManager.getClass().getClassLoader(), interfaces, this);
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		try {
			return method.invoke(activityManager, args);
		} catch (InvocationTargetException e) {
			throw e.getCause();
		}
	}
}
