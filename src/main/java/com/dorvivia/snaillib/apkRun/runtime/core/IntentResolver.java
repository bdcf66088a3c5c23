package com.dorvivia.snaillib.apkRun.runtime.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.dorvivia.snail.util.AppUtils;
import com.dorvivia.snaillib.apkRun.runtime.RuntimeActivity;
import com.dorvivia.snaillib.apkRun.runtime.RuntimeReceiver;
import com.dorvivia.snaillib.apkRun.runtime.RuntimeService;
import com.dorvivia.snaillib.apkRun.utils.ComponentType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Maps intents between a plug-in and its host: an intent for a plug-in's component becomes one
 * for the host's proxy of that kind (RuntimeActivity, RuntimeService, RuntimeReceiver) carrying
 * the component's class name and the original intent; it also counts the running components.
 */
public class IntentResolver {
	private final ComponentResolver components;
	private final Context context;
	private final Map<String, Integer> running = new HashMap<String, Integer>();

	public IntentResolver(ComponentResolver components, PackageMetadata metadata, Context context) {
		this.components = components;
		this.context = context;
	}

	private String targetOf(Intent intent) {
		ComponentName component = intent.getComponent();
		if (component != null) {
			return components.getType(component.getClassName()) == null ? null : component.getClassName();
		}
		List<String> names = intent.getAction() == null ? new ArrayList<String>() : components.findByAction(intent.getAction());
		return names.isEmpty() ? null : names.get(0);
	}

	private static Class<?> proxyOf(ComponentType type) {
		if (type == ComponentType.ACTIVITY) {
			return RuntimeActivity.class;
		}
		return type == ComponentType.SERVICE ? RuntimeService.class : RuntimeReceiver.class;
	}

	/** The host intent for the plug-in's component of that kind, or null when it has none. */
	public Intent resolve(Intent intent, ComponentType type) {
		String className = targetOf(intent);
		if (className == null || components.getType(className) != type) {
			return null;
		}
		Intent hostIntent = new Intent(context, proxyOf(type));
		hostIntent.setAction(intent.getAction());
		hostIntent.putExtra(AppUtils.getString("", ""), className);
		hostIntent.putExtra(AppUtils.getString("", ""), new Intent(intent));
		return hostIntent;
	}

	public void start(String className, Intent intent, Context parent) {
		Integer count = running.get(className);
		running.put(className, count == null ? 1 : count + 1);
	}

	public void destroy(String className, Context parent) {
		Integer count = running.get(className);
		if (count != null && count > 1) {
			running.put(className, count - 1);
		} else {
			running.remove(className);
		}
	}

	/** The plug-in's activities whose filters take the intent's action. */
	public List<String> queryNames(Intent intent) {
		List<String> names = new ArrayList<String>();
		String target = targetOf(intent);
		if (target != null && components.getType(target) == ComponentType.ACTIVITY) {
			names.add(target);
		}
		return names;
	}

	/** The plug-in's own intent inside a host intent; the host intent when it wraps none. */
	public Intent toPlugin(Intent hostIntent) {
		Intent inner = hostIntent.getParcelableExtra(AppUtils.getString("", ""));
		return inner != null ? inner : hostIntent;
	}

	/** The host intent for a plug-in's intent; one for another app passes as it is. */
	public Intent fromPlugin(Intent pluginIntent) {
		String target = targetOf(pluginIntent);
		if (target == null) {
			return pluginIntent;
		}
		return resolve(pluginIntent, components.getType(target));
	}

	/** The host proxy that runs the plug-in's class, or null when the plug-in has no such class. */
	public String resolveName(String className) {
		ComponentType type = components.getType(className);
		return type == null ? null : proxyOf(type).getName();
	}

	public void clear() {
		running.clear();
	}
}
