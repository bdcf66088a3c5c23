package com.dorvivia.snaillib.apkRun.runtime.core;

import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.content.res.XmlResourceParser;

import com.dorvivia.snaillib.apkRun.reflect.ResourcesLoader;
import com.dorvivia.snaillib.apkRun.utils.ComponentInfo;
import com.dorvivia.snaillib.apkRun.utils.ComponentType;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The activities, services and receivers that a plug-in's manifest declares, with the actions
 * and categories of their intent filters.
 */
public class ComponentResolver {
	private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

	static final class Component {
		final String name;
		final ComponentType type;
		final List<String> actions = new ArrayList<String>();
		final List<String> categories = new ArrayList<String>();

		Component(String name, ComponentType type) {
			this.name = name;
			this.type = type;
		}
	}

	private final Map<String, Component> components = new LinkedHashMap<String, Component>();

	public ComponentResolver(String apkPath, PackageInfo packageInfo) {
		AssetManager assets = ResourcesLoader.newAssets(apkPath);
		try {
			XmlResourceParser parser = assets.openXmlResourceParser("AndroidManifest.xml");
			Component current = null;
			for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event != XmlPullParser.START_TAG) {
					continue;
				}
				String tag = parser.getName();
				ComponentType type = typeOf(tag);
				if (type != null) {
					String name = parser.getAttributeValue(ANDROID_NS, "name");
					if (name.startsWith(".")) {
						name = packageInfo.packageName + name;
					} else if (name.indexOf('.') < 0) {
						name = packageInfo.packageName + "." + name;
					}
					current = new Component(name, type);
					components.put(name, current);
				} else if (current != null && "action".equals(tag)) {
					current.actions.add(parser.getAttributeValue(ANDROID_NS, "name"));
				} else if (current != null && "category".equals(tag)) {
					current.categories.add(parser.getAttributeValue(ANDROID_NS, "name"));
				}
			}
			parser.close();
		} catch (Exception e) {
			throw new IllegalStateException("cannot read the manifest of " + apkPath, e);
		} finally {
			assets.close();
		}
	}

	private static ComponentType typeOf(String tag) {
		for (ComponentType type : ComponentType.values()) {
			if (type.typeName.equals(tag)) {
				return type;
			}
		}
		return null;
	}

	/**
	 * The first component of that kind (by manifest tag) whose filter has the action and, when
	 * given, the category; null when none has.
	 */
	public ComponentInfo resolve(String typeName, String action, String category) {
		for (Component c : components.values()) {
			if (c.type.typeName.equals(typeName) && c.actions.contains(action)
					&& (category == null || c.categories.contains(category))) {
				return new ComponentInfo(c.name, c.type);
			}
		}
		return null;
	}

	/** The kind of a declared component, or null when the manifest has no such class. */
	public ComponentType getType(String className) {
		Component c = components.get(className);
		return c == null ? null : c.type;
	}

	/** The components whose filters take the action. */
	public List<String> findByAction(String action) {
		List<String> names = new ArrayList<String>();
		for (Component c : components.values()) {
			if (c.actions.contains(action)) {
				names.add(c.name);
			}
		}
		return names;
	}

	public Collection<String> getReceivers() {
		List<String> names = new ArrayList<String>();
		for (Component c : components.values()) {
			if (c.type == ComponentType.RECEIVER) {
				names.add(c.name);
			}
		}
		return names;
	}

	public Collection<String> getFilterActions(String receiverName) {
		Component c = components.get(receiverName);
		return c == null ? new ArrayList<String>() : c.actions;
	}
}
