package com.dorvivia.snaillib.apkRun.utils;

/**
 * A component of a plug-in: its class and kind.
 */
public class ComponentInfo {
	public String className;
	public ComponentType type;

	public ComponentInfo(String className, ComponentType type) {
		this.className = className;
		this.type = type;
	}
}
