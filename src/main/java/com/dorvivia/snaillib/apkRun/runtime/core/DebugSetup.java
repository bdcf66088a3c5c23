package com.dorvivia.snaillib.apkRun.runtime.core;

import android.os.StrictMode;

/**
 * The action that starts RunAppActivity, and the debug switch of a runtime.
 */
public final class DebugSetup {
	private DebugSetup() {
	}

	public static String getRunAction() {
		return "com.dorvivia.snaillib.apkRun.RUN_APP";
	}

	/** In debug mode the thread and VM policies report their violations to the log. */
	public static void setup(boolean debugMode) {
		if (debugMode) {
			StrictMode.enableDefaults();
		}
	}
}
