package com.dorvivia.snaillib.apkRun.reflect;

import java.io.File;

/**
 * Turns the path a plug-in is given by into the absolute, canonical path of its APK.
 */
public class PathMapper {
	public String map(String path) {
		File file = new File(path);
		try {
			return file.getCanonicalPath();
		} catch (java.io.IOException e) {
			return file.getAbsolutePath();
		}
	}
}
