package com.dorvivia.snaillib.apkRun.reflect;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;

import com.dorvivia.snaillib.apkRun.runtime.PluginRuntime;
import com.dorvivia.snaillib.apkRun.runtime.wrapper.ActivityWindowHolder;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * An Activity seen through reflection: the host's RuntimeActivity, or a plug-in's activity that
 * it makes and drives through the lifecycle calls the framework would make.
 */
public class ActivityHelper extends Reflector {
	private static final String TITLE_KEY = ActivityHelper.class.getName() + ".title";

	public ActivityHelper(Activity activity) {
		super(activity, Activity.class);
	}

	public ActivityHelper(ClassLoader loader) {
		super(loader, Activity.class);
	}

	public Activity getInstance() {
		return (Activity) target;
	}

	public boolean getBooleanField(String name) {
		return getBoolean(name);
	}

	/**
	 * Gives the plug-in's activity the host activity's framework state (every field that
	 * Activity declares) and the plug-in's context as its base.
	 */
	public void attach(PluginRuntime runtime, ActivityHelper host, ActivityHelper self, ActivityWindowHolder context) {
		try {
			for (Field field : Activity.class.getDeclaredFields()) {
				if (!Modifier.isStatic(field.getModifiers())) {
					field.setAccessible(true);
					field.set(self.target, field.get(host.target));
				}
			}
			findField(ContextWrapper.class, "mBase").set(self.target, null);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		invoke("attachBaseContext", new Class<?>[] {Context.class}, context);
	}

	/** The window the plug-in's activity shares inflates its layouts from the plug-in's context. */
	public void configureWindow(ActivityWindowHolder window) {
		new WindowFieldHelper(getInstance().getWindow()).setField("mLayoutInflater", LayoutInflater.from(window));
	}

	public void invokeLifecycle(String name) {
		invoke(name, new Class<?>[0]);
	}

	public void dispatchCreate(Bundle state) {
		invoke("onCreate", new Class<?>[] {Bundle.class}, state);
	}

	public void dispatchPostCreate(Bundle state) {
		invoke("onPostCreate", new Class<?>[] {Bundle.class}, state);
	}

	public void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
		invoke("onActivityResult", new Class<?>[] {int.class, int.class, Intent.class}, requestCode, resultCode, data);
	}

	public void dispatchChildTitleChanged(Activity child, CharSequence title) {
		invoke("onChildTitleChanged", new Class<?>[] {Activity.class, CharSequence.class}, child, title);
	}

	public void dispatchNewIntent(Intent intent) {
		invoke("onNewIntent", new Class<?>[] {Intent.class}, intent);
	}

	public void dispatchSaveInstanceState(Bundle state) {
		invoke("onSaveInstanceState", new Class<?>[] {Bundle.class}, state);
	}

	public void dispatchRestoreInstanceState(Bundle state) {
		invoke("onRestoreInstanceState", new Class<?>[] {Bundle.class}, state);
	}

	/** The title, which the proxy's framework state does not keep. */
	public void saveExtraState(Bundle state) {
		state.putCharSequence(TITLE_KEY, getInstance().getTitle());
	}

	public void restoreExtraState(Bundle state) {
		CharSequence title = state.getCharSequence(TITLE_KEY);
		if (title != null) {
			getInstance().setTitle(title);
		}
	}
}
