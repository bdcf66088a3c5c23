package com.dorvivia.snaillib.apkRun.runtime.core;

import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * What a plug-in's manifest says of each activity (theme, orientation, input mode, label), and
 * the state each activity saved.
 */
public class PackageMetadata {
	private final Resources resources;
	private final PackageInfo packageInfo;
	private final Map<String, Bundle> savedStates = new HashMap<String, Bundle>();

	public PackageMetadata(Resources resources, PackageInfo packageInfo) {
		this.resources = resources;
		this.packageInfo = packageInfo;
	}

	public ActivityInfo getActivityInfo(String name) {
		if (packageInfo.activities != null) {
			for (ActivityInfo info : packageInfo.activities) {
				if (info.name.equals(name)) {
					return info;
				}
			}
		}
		return null;
	}

	/** The activity's theme, else the application's. */
	public int getThemeId(String name) {
		ActivityInfo info = getActivityInfo(name);
		return info == null ? packageInfo.applicationInfo.theme : info.getThemeResource();
	}

	/** The activity's screen orientation. */
	public int getScreenOrientation(String name) {
		ActivityInfo info = getActivityInfo(name);
		return info == null ? ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED : info.screenOrientation;
	}

	/** The activity's soft input mode. */
	public int getSoftInputMode(String name) {
		ActivityInfo info = getActivityInfo(name);
		return info == null ? 0 : info.softInputMode;
	}

	/** The activity's label, else its class name. */
	public String getLabel(String name) {
		ActivityInfo info = getActivityInfo(name);
		if (info != null && info.labelRes != 0) {
			return resources.getString(info.labelRes);
		}
		if (info != null && info.nonLocalizedLabel != null) {
			return info.nonLocalizedLabel.toString();
		}
		return name;
	}

	public void saveState(String name, Bundle state) {
		savedStates.put(name, state);
	}

	public Bundle getSavedState(String name) {
		return savedStates.get(name);
	}
}
