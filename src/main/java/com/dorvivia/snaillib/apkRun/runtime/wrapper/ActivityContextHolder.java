package com.dorvivia.snaillib.apkRun.runtime.wrapper;

/**
 * The theme a plug-in's context is given.
 */
public class ActivityContextHolder {
	public int themeId;
}
