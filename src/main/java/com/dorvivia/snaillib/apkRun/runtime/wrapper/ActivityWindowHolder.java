package com.dorvivia.snaillib.apkRun.runtime.wrapper;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ApplicationInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.view.LayoutInflater;

import java.util.HashMap;
import java.util.Map;

import com.dorvivia.snaillib.apkRun.runtime.PluginRuntime;

/**
 * The context a plug-in's component (or a host asking for one) runs in: the host's base context
 * with the plug-in's resources, theme, class loader and package.
 */
public class ActivityWindowHolder extends ContextWrapper {
	private final PluginRuntime runtime;
	private final ActivityContextHolder themeInfo;
	private Resources.Theme theme;
	private LayoutInflater inflater;

	public ActivityWindowHolder(Context base, Object owner, PluginRuntime runtime, ActivityContextHolder themeInfo) {
		super(base);
		this.runtime = runtime;
		this.themeInfo = themeInfo;
	}

	/** The plug-in's themes, shared by its contexts as the framework shares an app's. */
	private static final Map<Integer, Resources.Theme> themes = new HashMap<Integer, Resources.Theme>();

	/** A new runtime brings new resources, so the themes made from the old ones go. */
	public static void reset() {
		synchronized (themes) {
			themes.clear();
		}
	}

	public void destroy() {
		theme = null;
		inflater = null;
	}

	@Override
	public Resources getResources() {
		return runtime.getResources();
	}

	@Override
	public AssetManager getAssets() {
		return runtime.getResources().getAssets();
	}

	@Override
	public Resources.Theme getTheme() {
		if (theme == null) {
			int id = themeInfo.themeId != 0 ? themeInfo.themeId : android.R.style.Theme;
			synchronized (themes) {
				theme = themes.get(id);
				if (theme == null) {
					theme = getResources().newTheme();
					theme.applyStyle(id, true);
					themes.put(id, theme);
				}
			}
		}
		return theme;
	}

	@Override
	public ClassLoader getClassLoader() {
		ClassLoader loader = PluginRuntime.getClassLoader();
		return loader != null ? loader : super.getClassLoader();
	}

	@Override
	public String getPackageName() {
		return runtime.getPackageInfo().packageName;
	}

	@Override
	public ApplicationInfo getApplicationInfo() {
		return runtime.getPackageInfo().applicationInfo;
	}

	@Override
	public Object getSystemService(String name) {
		if (LAYOUT_INFLATER_SERVICE.equals(name)) {
			if (inflater == null) {
				inflater = LayoutInflater.from(getBaseContext()).cloneInContext(this);
			}
			return inflater;
		}
		return super.getSystemService(name);
	}
}
