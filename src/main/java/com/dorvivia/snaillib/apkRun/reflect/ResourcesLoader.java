package com.dorvivia.snaillib.apkRun.reflect;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;

/**
 * Builds a plug-in's Resources from its APK, with the host's display and configuration.
 */
public class ResourcesLoader {
	private final Context context;

	public ResourcesLoader(Context context) {
		this.context = context;
	}

	/** A new AssetManager holding the APK at path (AssetManager.addAssetPath is hidden). */
	public static AssetManager newAssets(String path) {
		try {
			AssetManager assets = AssetManager.class.getDeclaredConstructor().newInstance();
			Reflector.findMethod(AssetManager.class, "addAssetPath", String.class).invoke(assets, path);
			return assets;
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(path, e);
		}
	}

	public Resources load(String path, PackageInfo packageInfo) {
		Resources host = context.getResources();
		return new Resources(newAssets(path), host.getDisplayMetrics(), host.getConfiguration());
	}
}
