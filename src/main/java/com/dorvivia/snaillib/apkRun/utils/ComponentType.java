package com.dorvivia.snaillib.apkRun.utils;

/**
 * The kinds of plug-in component the runner hosts; typeName is the manifest's tag.
 */
public enum ComponentType {
	ACTIVITY("activity"), SERVICE("service"), RECEIVER("receiver");

	public final String typeName;

	ComponentType(String typeName) {
		this.typeName = typeName;
	}
}
