package com.dorvivia.snaillib.apkRun.runtime.wrapper;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ApplicationInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.view.LayoutInflater;

import com.dorvivia.snaillib.apkRun.runtime.PluginRuntime;

/**
 * The context a plug-in's component (or a host asking for one) runs in: the host's base context
 * with the plug-in's resources, theme, class loader and package.
 */
public class ActivityWindowHolder extends ContextWrapper {
	private final PluginRuntime runtime;
	private final ActivityContextHolder themeInfo;
	private Object owner;
	private Resources.Theme theme;
	private LayoutInflater inflater;

	public ActivityWindowHolder(Context base, Object owner, PluginRuntime runtime, ActivityContextHolder themeInfo) {
		super(base);
		this.owner = owner;
		this.runtime = runtime;
		this.themeInfo = themeInfo;
	}

	/** Nothing is kept between holders, so a new runtime starts clean. */
	public static void reset() {
	}

	public void setOwner(Object owner) {
		this.owner = owner;
	}

	public void destroy() {
		owner = null;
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
			theme = getResources().newTheme();
			theme.applyStyle(themeInfo.themeId != 0 ? themeInfo.themeId : android.R.style.Theme, true);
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
